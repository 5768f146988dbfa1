// Stand-in for Kinvey's blocking client requests (not served by any registry): the work runs in execute().
package com.kinvey.java.core;

import java.io.IOException;

public interface BlockingRequest<T> {
    T execute() throws IOException;
}
