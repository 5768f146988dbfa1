/*
 * Copies content behind a content URI into a local file and manages an image folder inside the app
 * cache directory. saveFile logs failures instead of throwing, and getImageCacheDir builds on
 * getCacheDir, which cleanImageCacheDir then empties.
 */
package com.valvaza.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    private static final String IMAGES = "imgs";

    private FileUtils() {
        // Util class
    }

    public static void saveFile(Context context, Uri fromFileUri, File toFile) {
        // A null URI does nothing: the target file is not created or touched.
        if (fromFileUri != null) {
            try {
                InputStream in = context.getContentResolver().openInputStream(fromFileUri);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(toFile);
                    ByteStreams.copy(in, out);
                } finally {
                    // Passing true logs and swallows close errors, so a failing close cannot hide
                    // a copy exception; the output closes before the input.
                    Closeables.close(out, true);
                    Closeables.close(in, true);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Error saving image", e);
            } catch (IOException e) {
                Log.e(TAG, "Error saving image", e);
            }
        }
    }

    public static File getCacheDir(Context c) {
        File cacheDir = c.getCacheDir();
        cacheDir.mkdir();
        return cacheDir;
    }

    public static File getImageCacheDir(Context c) {
        File cacheDir = getCacheDir(c);
        File imgCacheDir = new File(cacheDir, IMAGES);
        // mkdir runs whether or not the folder exists and its result is ignored, so the same File
        // is returned either way.
        imgCacheDir.mkdir();
        return imgCacheDir;
    }

    public static void cleanImageCacheDir(Context c) {
        File imgDir = getImageCacheDir(c);

        for (File f : imgDir.listFiles()) {
            f.delete();
        }
    }
}
