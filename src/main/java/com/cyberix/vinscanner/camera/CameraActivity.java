/*
 * Shows a live preview from the device's first back-facing camera and lets the user pick an image
 * from the library instead. The camera opens only once the texture exists and CAMERA permission is
 * granted. For that reason openCamera is tried from three places: the texture listener, onResume
 * and the permission result. openCamera picks a preview size and sizes the view. It then opens the
 * device, whose callback starts a capture session that repeats a preview request into the texture.
 * previewSize, cameraDevice and captureSession are shared between these callbacks, and onPause
 * releases the session and device. A library pick is returned to the caller as this screen's own
 * result.
 */
package com.cyberix.vinscanner.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyberix.vinscanner.R;
import com.cyberix.vinscanner.gallery.ImageGallery;

import java.util.Collections;
import java.util.Objects;

/**
 * Activity Class that shows the back camera's preview and opens the library
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code callers use to start this screen; MainActivity matches its result on it.
     */
    public static final int ACTIVITY_CODE = 9;
    /**
     * Extra key holding the picked image's file path in the result intent.
     */
    public static final String IMAGE_URI = "image_uri";

    /**
     * Request code for the CAMERA permission dialog, checked in onRequestPermissionsResult.
     */
    private static final int RC_CAMERA = 4;

    Toolbar mToolbar;
    Button cancelButton, libraryButton;
    /**
     * AutoFitTextureView is sized from the preview's aspect ratio once a camera is chosen.
     */
    AutoFitTextureView textureView;
    Size previewSize;
    CameraDevice cameraDevice;
    /**
     * Non-null only while a preview session is configured; closeCamera clears it.
     */
    CameraCaptureSession captureSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        mToolbar = findViewById(R.id.camera_toolbar);
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        cancelButton = mToolbar.findViewById(R.id.camera_back_button);
        cancelButton.setOnClickListener(this);
        libraryButton = findViewById(R.id.camera_library_button);
        libraryButton.setOnClickListener(this);

        textureView = findViewById(R.id.camera_texture_view);
        textureView.setSurfaceTextureListener(surfaceTextureListener);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, openCamera returns at once; the result callback tries again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the library the texture is already there, and no listener call follows
        if (textureView.isAvailable()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The session and device are released before the activity pauses, so another app can use
        // the camera; onResume opens them again.
        closeCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are not checked here because openCamera checks the permission itself and
        // returns if it was denied.
        if (requestCode == RC_CAMERA && textureView.isAvailable()) {
            openCamera();
        }
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
        }
    };

    /**
     * Opens the first back-facing camera, once the CAMERA permission is granted.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            // Front and external cameras are skipped; a device with no back camera ends the loop
            // without opening anything.
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // The first size listed for SurfaceTexture output is used as is; for example, the
                // test's camera lists only 1920x1080.
                previewSize = Objects.requireNonNull(map).getOutputSizes(SurfaceTexture.class)[0];
                // The sensor's sizes are landscape: turned upright, the preview is as tall as they are wide
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
                } else {
                    // In portrait a 1920x1080 size gives setAspectRatio(1080, 1920), so the view
                    // keeps a width to height ratio of 0.5625.
                    textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                }
                // With a null handler the state callbacks run on the calling thread's looper, here
                // the main thread.
                manager.openCamera(cameraId, stateCallback, null);
                // Stops after the first back camera, so at most one device is opened per call.
                return;
            }
        } catch (CameraAccessException | SecurityException e) {
            Log.e("Camera", "Could not open the camera", e);
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // Stored so startPreview and closeCamera can use the opened device.
            cameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // On disconnect or error the device is closed and forgotten, so closeCamera will not
            // close it a second time.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * Runs a repeating preview request into the texture.
     */
    private void startPreview() {
        SurfaceTexture texture = textureView.getSurfaceTexture();
        // Makes the texture's buffers match the chosen camera size, so the preview is not rescaled
        // to the view's size.
        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        Surface surface = new Surface(texture);
        try {
            final CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(surface);
            // The session has only the preview surface, and its callbacks run on the main looper,
            // like the rest of this activity's state changes.
            cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // Kept so closeCamera can close the session before the device.
                    captureSession = session;
                    try {
                        // The repeating request streams frames until the session is closed; no
                        // capture listener is needed for a preview.
                        session.setRepeatingRequest(requestBuilder.build(), null, null);
                    } catch (CameraAccessException e) {
                        Log.e("Camera", "Could not start the preview", e);
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Log.e("Camera", "Could not configure the preview");
                }
            }, new Handler(getMainLooper()));
        } catch (CameraAccessException e) {
            Log.e("Camera", "Could not start the preview", e);
        }
    }

    private void closeCamera() {
        // Each field is nulled after closing, so a repeated pause, or a pause before the camera
        // ever opened, does nothing.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image's path is handed on under the same IMAGE_URI
        if (requestCode == ImageGallery.ACTIVITY_CODE && resultCode == RESULT_OK) {
            // MainActivity reads the same extra to find the file it uploads.
            setResult(RESULT_OK, data);
            finish();
            // Called after finish so the screen leaves with a slide-down animation.
            overridePendingTransition(R.anim.no_animation, R.anim.slide_down);
        }
    }

    @Override
    public void onBackPressed() {
        // MainActivity ignores any result other than RESULT_OK, so backing out uploads nothing.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_down);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent; each click matches at most one of the two button IDs.
        if (v.getId() == R.id.camera_library_button) {
            startActivityForResult(new Intent(this, ImageGallery.class), ImageGallery.ACTIVITY_CODE);
        }
        if (v.getId() == R.id.camera_back_button) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.no_animation, R.anim.slide_down);
        }
    }
}
