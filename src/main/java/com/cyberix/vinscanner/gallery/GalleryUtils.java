/*
 * Queries the external MediaStore images table for id, file path and bucket name, sorted by id
 * descending. It then turns each returned row's file path into a GalleryItem, in that order, for
 * the gallery screen.
 */
package com.cyberix.vinscanner.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Util class to retrieve photos to be shown in the library
 */
public class GalleryUtils {
    /**
     * Full path of the camera folder on primary external storage; getBucketId derives an id from
     * it.
     */
    private static final String CAMERA_IMAGE_BUCKET_NAME =
            Environment.getExternalStorageDirectory().toString()
                    + "/DCIM/Camera";

    private static String getBucketId() {
        // Lower-cases the path and returns its String.hashCode as decimal text, so paths differing
        // only in case give the same id.
        return String.valueOf((CAMERA_IMAGE_BUCKET_NAME.toLowerCase()).hashCode());
    }

    /**
     * Retrieve local photos
     *
     * @param c - Context
     * @return a list of gallery items
     */
    static List<GalleryItem> getImages(Context c) {

        // ArrayList to store images
        List<GalleryItem> galleryItems = new ArrayList<>();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        // Newest images first
        Cursor cursor = c.getContentResolver().query(uri, projection, null, null, MediaStore.Images.ImageColumns._ID + " desc");

        // DATA holds the image's file path; the index is looked up once and reused for every row,
        // and the call throws if the column is absent.
        int image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            String imagePath = cursor.getString(image_column_index);
            GalleryItem item = new GalleryItem(imagePath);
            galleryItems.add(item);
        }
        // The items keep only Strings from getString, so closing the cursor here leaves them
        // intact.
        cursor.close();

        return galleryItems;

    }

}
