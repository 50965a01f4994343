/*
 * Shows device photos in a three-column grid and returns the one the user taps to the calling
 * activity. onCreate builds the toolbar and grid, then loads images at once if storage read
 * permission is held; otherwise it requests the permission and onRequestPermissionsResult loads
 * them once granted. The galleryItems field is the list handed to the adapter, and onItemSelected
 * indexes it by adapter position to put the chosen path in the result. Cancel and back both finish
 * with RESULT_CANCELED and the same slide-down transition.
 */
package com.cyberix.vinscanner.gallery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyberix.vinscanner.R;
import com.cyberix.vinscanner.camera.CameraActivity;

import java.util.List;
import java.util.Objects;

/**
 * Activity Class that is to show the library
 */
public class ImageGallery extends AppCompatActivity implements GalleryAdapter.GalleryAdapterCallBacks, View.OnClickListener {

    public static final int ACTIVITY_CODE = 7;

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int RC_READ_STORAGE = 5;


    Toolbar mToolbar;
    Button cancelButton;
    /**
     * Stays null until images load, so it is filled before the adapter has any item to select.
     */
    public List<GalleryItem> galleryItems;
    GalleryAdapter mGalleryAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gallery);

        mToolbar = findViewById(R.id.gallery_toolbar);
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        cancelButton = mToolbar.findViewById(R.id.gallery_back_button);
        cancelButton.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerViewGallery);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(mGalleryAdapter = new GalleryAdapter(this));


        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            galleryItems = GalleryUtils.getImages(this);
            mGalleryAdapter.addGalleryItems(galleryItems);
        } else {
            // The answer arrives asynchronously in onRequestPermissionsResult; until then the grid
            // stays empty.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RC_READ_STORAGE);
        }
    }

    @Override
    public void onItemSelected(int position) {
        Intent intent = new Intent();
        // Below Lollipop no path is added, so the caller receives RESULT_OK with an intent
        // carrying no IMAGE_URI extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.putExtra(CameraActivity.IMAGE_URI, galleryItems.get(position).imageUri);
        }
        // The result must be set before finish so it is delivered to the caller.
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_down);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == RC_READ_STORAGE) {

            // grantResults is empty when the request is interrupted, so the length check keeps
            // index 0 from failing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                galleryItems = GalleryUtils.getImages(this);
                mGalleryAdapter.addGalleryItems(galleryItems);
            } else {
                // Permission was denied.
                Toast.makeText(this, "Storage Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_down);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gallery_back_button) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.no_animation, R.anim.slide_down);
            Log.d("Gallery", "Pressed Cancel");
        }
    }
}
