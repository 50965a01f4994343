/*
 * Checks the camera screen end to end under Robolectric. A granted permission and one back camera
 * listing a single 1920x1080 size are registered. The texture is then made available by hand. The
 * test confirms the preview size, the capture session and the portrait aspect ratio. It then
 * checks that a library pick comes back as this screen's RESULT_OK result carrying the same image
 * path.
 */
package com.cyberix.vinscanner.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import com.cyberix.vinscanner.R;
import com.cyberix.vinscanner.gallery.ImageGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void previewStartsAndLibraryPickIsHandedOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup so onCreate skips the permission request and openCamera can
        // proceed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowCharacteristics = Shadow.extract(characteristics);
        shadowCharacteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowCharacteristics.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1920, 1080)).build());
        // ID "0" is the only camera, so openCamera must select it as the first back-facing one.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);

        CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
        // Robolectric never makes the texture available: hand it over as the device would
        SurfaceTexture texture = new SurfaceTexture(0);
        // Setting the texture makes isAvailable and getSurfaceTexture return it, as startPreview
        // requires.
        camera.textureView.setSurfaceTexture(texture);
        camera.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1920);
        // Runs the queued camera and session callbacks so captureSession is set.
        ShadowLooper.idleMainLooper();

        assertEquals(new Size(1920, 1080), camera.previewSize);
        assertNotNull(camera.captureSession);
        // The portrait preview keeps the camera's 16:9 shape
        assertEquals(1080.0 / 1920, (double) camera.textureView.getMeasuredWidth() / camera.textureView.getMeasuredHeight(), 0.01);

        camera.findViewById(R.id.camera_library_button).performClick();
        ShadowActivity.IntentForResult library = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(ImageGallery.class.getName(), library.intent.getComponent().getClassName());
        shadowOf(camera).receiveResult(library.intent, Activity.RESULT_OK,
                new Intent().putExtra(CameraActivity.IMAGE_URI, "/sdcard/DCIM/Camera/IMG_2.jpg"));

        // Finishing with RESULT_OK is what lets MainActivity start the upload.
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals("/sdcard/DCIM/Camera/IMG_2.jpg", shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.IMAGE_URI));
    }
}
