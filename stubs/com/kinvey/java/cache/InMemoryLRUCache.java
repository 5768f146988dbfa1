// Stand-in for Kinvey's in-memory cache (not served by any registry): holds nothing.
package com.kinvey.java.cache;

public class InMemoryLRUCache implements Cache {
}
