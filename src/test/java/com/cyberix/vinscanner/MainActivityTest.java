/*
 * Runs MainActivity under Robolectric and drives each bridge method as the page would. The VIN
 * test passes a real KeyboardActivity result back. The upload tests point ServiceGenerator at a
 * local MockWebServer and check the multipart request plus the reload or toast that follows. The
 * print test swaps in shadows that capture the adapter given to PrintManager and supply a
 * do-nothing WebView print adapter. awaitUiThread bridges the network thread and the paused main
 * looper.
 */
package com.cyberix.vinscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyberix.vinscanner.camera.CameraActivity;
import com.cyberix.vinscanner.keyboard.KeyboardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The print spooler's stand-in: it keeps the adapter it is handed. */
    @Implements(PrintManager.class)
    public static class ShadowPrintManager {
        /**
         * Static so the test can read it after print runs; it holds only the last adapter handed
         * over.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            // No PrintJob is needed because MainActivity ignores the return value.
            return null;
        }
    }

    /** The WebView's own print adapter, which the device's WebView would make. */
    @Implements(WebView.class)
    public static class ShadowPrintingWebView extends ShadowWebView {
        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            // A do-nothing adapter gives the wrapper something to wrap; layout and write are never
            // driven in the test.
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                }
            };
        }
    }

    /**
     * JUnit makes a new test instance per test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void startShowsTheDealerWebApp() {
        // setupActivity runs onCreate, onStart and onResume, so the page load has already been
        // requested.
        WebView webView = Robolectric.setupActivity(MainActivity.class).webView;

        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(BuildConfig.appUrl, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("Android"));
    }

    @Test
    public void scanVinHandsTheTypedVinToThePage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.scanVin();
        ShadowActivity.IntentForResult cancelled = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled keyboard result must leave the page untouched.
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity.webView).getLastEvaluatedJavascript());

        activity.scanVin();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KeyboardActivity.ACTIVITY_CODE, started.requestCode);
        // The keyboard is built from the exact intent MainActivity started, so it sees the same
        // extras.
        KeyboardActivity keyboard = Robolectric.buildActivity(KeyboardActivity.class, started.intent).setup().get();
        ((TextView) keyboard.findViewById(R.id.landscape_enter_vin_edit_text)).setText("1HGCM82633A004352");
        keyboard.findViewById(R.id.landscape_btn_search).performClick();
        // The keyboard's own result code and intent are fed back, so the real KEYBOARD-to-page
        // path is tested.
        shadowOf(activity).receiveResult(started.intent, shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent());

        assertEquals("onVinScanned(\"1HGCM82633A004352\")", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    private MainActivity uploadPickedPhoto(byte[] photo) throws Exception {
        // Must run before the upload so the photo service targets the mock server.
        ServiceGenerator.changeApiBaseUrl(server.url("/").toString());
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), photo);
        // Set before the upload because uploadImage reads the cookie for BuildConfig.baseUrl when
        // it sends.
        CookieManager.getInstance().setCookie(BuildConfig.baseUrl, "session=abc");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // ID "42" and token "tok" are checked later as the request path and csrf-token header.
        activity.uploadPhoto("42", "tok");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.ACTIVITY_CODE, camera.requestCode);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra(CameraActivity.IMAGE_URI, file.getPath()));
        return activity;
    }

    // The answer comes on OkHttp's thread and is handed to the UI thread
    private void awaitUiThread(BooleanSupplier done) throws InterruptedException {
        // Up to 250 tries of 20 ms, about 5 seconds. Each try idles the main looper so a posted
        // runOnUiThread task can run.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void uploadPhotoSendsThePickedFileAndReloads() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        MainActivity activity = uploadPickedPhoto(photo);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/api/photos/42", request.getPath());
        assertEquals("tok", request.getHeader("csrf-token"));
        assertEquals("session=abc", request.getHeader("Cookie"));
        // ISO_8859_1 maps each byte to one char, so the raw photo bytes can be compared as text.
        String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"file\"; filename=\"test.jpeg\""));
        assertTrue(body.contains("Content-Type: image/jpeg"));
        // The file's bytes must sit unchanged between the part headers' blank line and the next
        // boundary.
        assertTrue(body.contains("\r\n\r\n" + new String(photo, StandardCharsets.ISO_8859_1) + "\r\n--"));

        awaitUiThread(() -> shadowOf(activity.webView).getReloadInvocations() > 0);
        // Exactly one reload: a success must not reload twice.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void uploadPhotoErrorShowsToast() throws Exception {
        // A 500 status counts as unsuccessful, so the expected text is "Upload failed: 500".
        server.enqueue(new MockResponse().setResponseCode(500));
        MainActivity activity = uploadPickedPhoto(new byte[]{1});

        awaitUiThread(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Upload failed: 500", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    @Config(shadows = {ShadowPrintManager.class, ShadowPrintingWebView.class})
    public void printHandsThePageToTheSpoolerAndGoesBackWhenDone() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Two history entries give the WebView a page to go back to.
        shadowOf(activity.webView).pushEntryToHistory(BuildConfig.appUrl);
        shadowOf(activity.webView).pushEntryToHistory(BuildConfig.appUrl + "/invoice/42");

        activity.print();
        // print posts its work to the UI thread; idling the looper runs it.
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowPrintManager.adapter instanceof PrintDocumentAdapterWrapper);
        // Calls onFinish the way the spooler does when a job ends.
        ShadowPrintManager.adapter.onFinish();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
    }
}
