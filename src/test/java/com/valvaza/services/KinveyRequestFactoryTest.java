package com.valvaza.services;

import static org.junit.Assert.assertEquals;

import com.valvaza.AppTestCase;

import org.junit.Test;

public class KinveyRequestFactoryTest extends AppTestCase {

    private static String post(String id, String author, String place, String image, int day) {
        return String.format("{'_id': '%s', 'author': '%s', 'placeId': '%s', 'images': ['%s'], '_kmd': {'ect': '2024-01-0%dT10:00:00.000Z'}},",
                id, author, place, image, day);
    }

    @Test
    public void imagesOfAPlaceAndOfAUserComeNewestFirst() throws Throwable {
        seed("{'posts': [" + post("a", "bob", "pl1", "a.jpg", 1) + post("b", "cy", "pl1", "b.jpg", 2)
                + post("c", "bob", "pl2", "c.jpg", 3) + "]}");
        assertEquals("[b.jpg, a.jpg]", KinveyRequestFactory.getImages("place", "pl1").await().getImageUrls().toString());
        assertEquals("[c.jpg, a.jpg]", KinveyRequestFactory.getImages("user", "bob").await().getImageUrls().toString());
    }
}
