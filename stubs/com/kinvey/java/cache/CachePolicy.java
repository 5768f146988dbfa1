// Stand-in for Kinvey's cache policies (not served by any registry).
package com.kinvey.java.cache;

public enum CachePolicy {
    CACHEFIRST, NETWORKFIRST
}
