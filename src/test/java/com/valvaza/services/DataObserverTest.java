/*
 * Checks that a data-change notification reaches only the listener registered for the same class
 * and id. Listeners registered with an activity stop hearing notifications once that activity is
 * destroyed. The recorded names show exactly which listeners fired, in order.
 */
package com.valvaza.services;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.valvaza.AppTestCase;
import com.valvaza.model.Place;
import com.valvaza.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class DataObserverTest extends AppTestCase {

    @Test
    public void listenersHearChangesOfTheirClassAndIdUntilTheirActivityIsDestroyed() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        List<String> heard = new ArrayList<>();
        DataObserver.OnDataChangedListener place1 = (clazz, id) -> heard.add("place1");
        DataObserver.OnDataChangedListener place2 = (clazz, id) -> heard.add("place2");
        DataObserver.OnDataChangedListener user1 = (clazz, id) -> heard.add("user1");
        DataObserver.register(Place.class, "1", place1, controller.get());
        DataObserver.register(Place.class, "2", place2, controller.get());
        DataObserver.register(User.class, "1", user1, controller.get());
        // place2 differs only by id and user1 only by class, so neither may fire.
        DataObserver.notifyDataChanged(Place.class, "1");
        assertEquals("[place1]", heard.toString());
        // After destroy, matching notifications must reach nobody, including place1, which matched
        // before.
        controller.destroy();
        DataObserver.notifyDataChanged(Place.class, "1");
        DataObserver.notifyDataChanged(User.class, "1");
        assertEquals("[place1]", heard.toString());
    }
}
