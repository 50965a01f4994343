/*
 * Checks ImageGallery against a content provider registered under MediaStore's authority that
 * answers from a three-row in-memory SQLite table. With read permission granted, the grid is laid
 * out by hand, its order and cursor handling checked, and a cell clicked; the picked path must
 * come back as an OK result under CameraActivity.IMAGE_URI. With permission denied, a toast
 * appears and the adapter stays empty.
 */
package com.cyberix.vinscanner.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.cyberix.vinscanner.R;
import com.cyberix.vinscanner.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryTest {

    /** The media store's stand-in: three images, ids 1 to 3, in an SQLite table. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created in onCreate; passing null to SQLiteDatabase.create gives an in-memory database
         * that lives only as long as this provider.
         */
        SQLiteDatabase db;
        /**
         * Static so the test can reach the cursor after the activity has used it; each query
         * overwrites it, so it holds only the last one.
         */
        static Cursor lastCursor;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT)");
            // Rows get ids 1 to 3, paths from path(id) and the same bucket name.
            for (int id = 1; id <= 3; id++) {
                db.execSQL("INSERT INTO images VALUES (?, ?, 'Camera')", new Object[]{id, path(id)});
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri is ignored and projection, selection, arguments and sort order go straight
            // to SQLite, so the columns the gallery asks for must be _id, _data or
            // bucket_display_name.
            return lastCursor = db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null and update and delete report zero
            // rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static String path(int id) {
        return "/sdcard/DCIM/Camera/IMG_" + id + ".jpg";
    }

    @Test
    public void pickedImagePathComesBackNewestFirst() {
        // Registered before the activity starts so its media query reaches this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ImageGallery gallery = Robolectric.setupActivity(ImageGallery.class);
        RecyclerView grid = gallery.findViewById(R.id.recyclerViewGallery);
        // Forces a measure and layout pass so the RecyclerView creates child views; without it
        // getChildCount would be 0.
        grid.measure(300, 900);
        grid.layout(0, 0, 300, 900);

        assertEquals(3, grid.getChildCount());
        assertTrue(grid.getChildAt(0) instanceof SquareLayout);
        // Newest first means descending id order: row 3 comes first.
        assertEquals(path(3), gallery.galleryItems.get(0).imageUri);
        assertTrue(MediaProvider.lastCursor.isClosed());
        // The second cell holds id 2, so path(2) is the expected result.
        grid.getChildAt(1).performClick();

        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(path(2), shadowOf(gallery).getResultIntent().getStringExtra(CameraActivity.IMAGE_URI));
    }

    @Test
    public void deniedStorageShowsMessageAndEmptyGrid() {
        ImageGallery gallery = Robolectric.setupActivity(ImageGallery.class);
        // Reuses the permissions the activity itself requested, so the simulated answer matches
        // its request.
        String[] permissions = shadowOf(gallery).getLastRequestedPermission().requestedPermissions;

        gallery.onRequestPermissionsResult(5, permissions, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("Storage Permission denied", ShadowToast.getTextOfLatestToast());
        // After the denial the adapter reports zero items.
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.recyclerViewGallery)).getAdapter().getItemCount());
    }
}
