// Stand-in for Kinvey's query base (not served by any registry): the sort orders.
package com.kinvey.java.query;

public abstract class AbstractQuery {
    public enum SortOrder {
        ASC, DESC
    }
}
