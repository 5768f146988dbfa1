// Stand-in for Kinvey's response cache (not served by any registry): the local store needs none.
package com.kinvey.java.cache;

public interface Cache {
}
