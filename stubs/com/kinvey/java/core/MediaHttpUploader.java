// Stand-in for Kinvey's upload progress holder (not served by any registry): the local store copies at once.
package com.kinvey.java.core;

public class MediaHttpUploader {
}
