package com.valvaza.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.google.common.base.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    public static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Longest side in pixels that an uploaded image may have.
     */
    public static final int MAX_DIMENSION = 1600;

    private ImageUtils() {
        // Util class
    }

    /**
     * Preps an image file for upload, scaling it down if necessary
     * Also copies over exif data
     * @param src source file
     * @param dest destination file
     */
    public static void prepForUpload(File src, File dest) {
        FileOutputStream out = null;

        // Decode image size without allocating memory
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getAbsolutePath(), o);

        // Scale from the full size, used only to choose the subsampling for decoding. For example,
        // a 4000x3000 photo gives 1600 / 4000 = 0.4.
        float scale = getScale(o.outWidth, o.outHeight, MAX_DIMENSION);

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inJustDecodeBounds = false;
        o2.inDither = false;
        o2.inSampleSize = BitmapUtils.computeSampleSizeLarger(scale);
        o2.inScaled = false;
        // ARGB_8888 with inScaled false keeps full colour depth and stops density scaling from
        // changing the decoded size.
        o2.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap srcBitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), o2);
        if (srcBitmap == null) {
            return;
        }
        // Recomputed from the decoded bitmap because subsampling already shrank it. For example, a
        // 2000-wide decode leaves 1600 / 2000 = 0.8 for the matrix.
        scale = getScale(srcBitmap.getWidth(), srcBitmap.getHeight(), MAX_DIMENSION);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Rotation follows scaling, which bakes the EXIF orientation into the pixels. That is why
        // copyExifDataOver writes orientation 1.
        matrix.postRotate(getImageOrientation(src));

        Bitmap scaledBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                srcBitmap.getHeight(), matrix, true);
        try {
            out = new FileOutputStream(dest);

            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

            // Width and height are taken after rotation, so a 90-degree source has them swapped
            // relative to the original.
            copyExifDataOver(src, dest, scaledBitmap.getWidth(), scaledBitmap.getHeight());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // out is still null if the destination stream could not be opened.
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // Ignore
            }

            // Both bitmaps are recycled on every path, including after a write failure.
            if (srcBitmap != null) {
                srcBitmap.recycle();
            }

            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
        }
    }

    /**
     * Calculates the scale of an image based off of it's max dimension and a given
     * max dimension
     * @param w image width
     * @param h image height
     * @param maxDimen max dimension to scale to
     * @return scale of image
     */
    private static float getScale(int w, int h, int maxDimen) {
        // Never enlarges. For example, 3200x2400 with 1600 gives 0.5, and 1200x800 gives 1.0.
        float maxSourceDimen = Math.max(w, h);

        return (maxSourceDimen > maxDimen ? (float) maxDimen / maxSourceDimen : 1.0f);
    }

    /**
     * Gets the image orientation from an image file
     * @param imageFile source image file
     * @return orientation value in degrees, i.e. 90, 180, etc
     */
    public static int getImageOrientation(File imageFile) {
        ExifInterface exif;
        // Any other orientation value, including mirrored ones, or a file that cannot be read,
        // yields 0.
        int rotate = 0;

        try {
            exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotate;
    }

    // EXIF attributes copied from the source image to the destination image.
    // Width, length and orientation are rewritten to match the new bitmap.
    public static final String[] EXIF_ATTRIBUTES = new String[] {
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_IMAGE_WIDTH,
            ExifInterface.TAG_IMAGE_LENGTH,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_APERTURE,
            ExifInterface.TAG_ISO,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_GPS_PROCESSING_METHOD
    };

    /**
     * Copies EXIF data from source file to destination file
     * @param src source file
     * @param dest destination file
     * @param w width of destination file
     * @param h height of destination file
     */
    private static void copyExifDataOver(File src, File dest, int w, int h) {
        try {
            ExifInterface exifSrc = new ExifInterface(src.getAbsolutePath());
            ExifInterface exifDest = new ExifInterface(dest.getAbsolutePath());
            String val;
            // saveAttributes rewrites the file, so it is skipped when the source had none of the
            // listed tags.
            boolean isAttributesCopied = false;
            for (String attr : EXIF_ATTRIBUTES) {
                val = exifSrc.getAttribute(attr);
                // Null or empty source values are skipped. As a result, width, length and
                // orientation are only written when the source had them.
                if (!Strings.isNullOrEmpty(val)) {
                    switch (attr) {
                        case ExifInterface.TAG_IMAGE_WIDTH:
                            exifDest.setAttribute(attr, Integer.toString(w));
                            break;

                        case ExifInterface.TAG_IMAGE_LENGTH:
                            exifDest.setAttribute(attr, Integer.toString(h));
                            break;

                        // We don't care what orientation the source file is in because the destination
                        // file will be created in normal orientation. Set attribute to 1, this is the
                        // defined constant for 0 in ExifInterface
                        case ExifInterface.TAG_ORIENTATION:
                            exifDest.setAttribute(attr, Integer.toString(ExifInterface.ORIENTATION_NORMAL));
                            break;

                        default:
                            exifDest.setAttribute(attr, val);
                            break;
                    }

                    isAttributesCopied = true;
                }
            }

            if (isAttributesCopied) {
                exifDest.saveAttributes();
            }
        } catch (IOException e) {
            Log.e(TAG, "Copying EXIF data:", e);
        }
    }
}
