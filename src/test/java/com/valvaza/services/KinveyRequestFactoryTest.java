/*
 * Checks request results against a seeded backend. Image URLs of a place or a user come newest
 * first. A user lookup gives its screen callback exactly one call, and that call is a failure for
 * a missing user or a failing backend. An empty id list gives an empty post array.
 */
package com.valvaza.services;

import static org.junit.Assert.assertEquals;

import com.valvaza.AppTestCase;
import com.valvaza.model.User;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class KinveyRequestFactoryTest extends AppTestCase {

    private static String post(String id, String author, String place, String image, int day) {
        // The day goes after a literal "0", so only days 1 to 9 form valid dates.
        return String.format("{'_id': '%s', 'author': '%s', 'placeId': '%s', 'images': ['%s'], '_kmd': {'ect': '2024-01-0%dT10:00:00.000Z'}},",
                id, author, place, image, day);
    }

    @Test
    public void imagesOfAPlaceAndOfAUserComeNewestFirst() throws Throwable {
        seed("{'posts': [" + post("a", "bob", "pl1", "a.jpg", 1) + post("b", "cy", "pl1", "b.jpg", 2)
                + post("c", "bob", "pl2", "c.jpg", 3) + "]}");
        // pl1 holds a (day 1) and b (day 2), hence b first. bob wrote a (day 1) and c (day 3),
        // hence c first.
        assertEquals("[b.jpg, a.jpg]", KinveyRequestFactory.getImages("place", "pl1").await().getImageUrls().toString());
        assertEquals("[c.jpg, a.jpg]", KinveyRequestFactory.getImages("user", "bob").await().getImageUrls().toString());
    }

    /** What a screen's callback gets for the user: its first name, or "failed". */
    private List<String> userCallbacks(String id) throws Exception {
        List<String> calls = new ArrayList<>();
        KinveyRequestFactory.getUser(id).withResultCallback(new ResultCallback<User>() {
            // A null user is recorded as null, so it cannot be mistaken for "failed".
            public void onSuccess(User user) { calls.add(user == null ? null : user.getFirstName()); }
            public void onFailure(Throwable error) { calls.add("failed"); }
        });
        // Waiting for the first call and then idling gives any second call a chance to arrive, so
        // a one-element list shows the callback ran once.
        waitFor(() -> !calls.isEmpty());
        idle();
        return calls;
    }

    @Test
    public void userThatCannotBeFetchedFailsOnce() throws Exception {
        seed("{'user': [{'_id': 'bob', 'first_name': 'Bob'}]}");
        assertEquals("[Bob]", userCallbacks("bob").toString());
        assertEquals("[failed]", userCallbacks("nobody").toString());
        backendFails("user");
        assertEquals("[failed]", userCallbacks("cy").toString());
    }

    @Test
    public void noPostIdsGiveNoPosts() throws Throwable {
        assertEquals(0, KinveyRequestFactory.getPosts().await().length);
    }
}
