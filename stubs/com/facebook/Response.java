// Stand-in for the Facebook SDK 3 Response.
package com.facebook;

public class Response {
    private final Object mGraphObject;

    Response(Object graphObject) {
        mGraphObject = graphObject;
    }

    /** @return the answered object, or null when the request failed */
    public <T> T getGraphObjectAs(Class<T> graphObjectClass) {
        return graphObjectClass.cast(mGraphObject);
    }
}
