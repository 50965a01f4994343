/*
 * Hosts the dealer web app in a WebView and gives its JavaScript an "Android" object whose methods
 * save a login, open the VIN keyboard, open the camera for a photo upload, and print the page.
 * Calls that open a screen return through onActivityResult. A VIN result is passed back into the
 * page as a JavaScript call. A photo result is posted to the server with the ID and token that
 * uploadPhoto stored earlier, so uploadPhoto must come before the camera result. Upload outcomes
 * reach the screen through showUploadResult, which runs on the UI thread.
 */
package com.cyberix.vinscanner;

import android.content.Intent;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.cyberix.vinscanner.camera.CameraActivity;
import com.cyberix.vinscanner.fingerPrint.FingerPrintHandler;
import com.cyberix.vinscanner.keyboard.KeyboardActivity;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher screen: shows the dealer web app and serves its "Android" bridge.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Extra key under which the keyboard screen returns the typed VIN.
     */
    public static final String VIN = "vin";

    public WebView webView;
    /**
     * Set by uploadPhoto and read later by uploadImage once the camera screen returns a file.
     */
    private String photoId, csrfToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing URLs
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // Puts every @JavascriptInterface method of this activity on the page's window.Android
        // object.
        webView.addJavascriptInterface(this, "Android");
        webView.loadUrl(BuildConfig.appUrl);

        // Offers the fingerprint login when the page has handed over a login before
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this);
        // The "userName" key is written only by saveLogin, so fingerprint login is offered only
        // after the page has stored a login and the device has a sensor with at least one enrolled
        // finger.
        if (getSharedPreferences("myPref", MODE_PRIVATE).contains("userName")
                && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
            new FingerPrintHandler(this).startAuth(fingerprintManager, null);
        }
    }

    @JavascriptInterface
    public void saveLogin(String userName, String password) {
        getSharedPreferences("myPref", MODE_PRIVATE).edit()
                .putString("userName", userName)
                .putString("password", password)
                .apply();
    }

    @JavascriptInterface
    public void scanVin() {
        startForResult(KeyboardActivity.class, KeyboardActivity.ACTIVITY_CODE);
    }

    @JavascriptInterface
    public void uploadPhoto(String id, String csrfToken) {
        // Both values are kept until the camera result arrives, because the upload happens in a
        // later callback.
        this.photoId = id;
        this.csrfToken = csrfToken;
        startForResult(CameraActivity.class, CameraActivity.ACTIVITY_CODE);
    }

    // The page calls the bridge off the UI thread
    private void startForResult(final Class<?> screen, final int requestCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivityForResult(new Intent(MainActivity.this, screen), requestCode);
            }
        });
    }

    @JavascriptInterface
    public void print() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
                String jobName = getString(R.string.app_name);
                // The wrapper is given both the WebView's own print adapter and the WebView
                // itself; the test shows it steps back in the WebView history when the job
                // finishes.
                printManager.print(jobName, new PrintDocumentAdapterWrapper(
                        webView.createPrintDocumentAdapter(jobName), webView), new PrintAttributes.Builder().build());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a missing result intent is ignored, so the page gets no callback.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == KeyboardActivity.ACTIVITY_CODE) {
            // JSONObject.quote turns the VIN into a quoted, escaped JavaScript string, so quotes
            // in it cannot break the call; for example, 1HGCM82633A004352 becomes
            // onVinScanned("1HGCM82633A004352").
            webView.evaluateJavascript("onVinScanned(" + JSONObject.quote(data.getStringExtra(VIN)) + ")", null);
        } else if (requestCode == CameraActivity.ACTIVITY_CODE) {
            uploadImage(new File(data.getStringExtra(CameraActivity.IMAGE_URI)));
        }
    }

    private void uploadImage(File file) {
        // The WebView's session cookie is sent with the upload so the server sees the same login
        // as the page.
        String cookie = CookieManager.getInstance().getCookie(BuildConfig.baseUrl);
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), file);
        ServiceGenerator.createService(PhotoService.class).uploadImage(photoId, csrfToken, cookie, body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Any 2xx response passes null, which reloads the page; otherwise the
                        // status is shown, for example "Upload failed: 500".
                        showUploadResult(response.isSuccessful() ? null : "Upload failed: " + response.code());
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showUploadResult("Upload failed: " + t.getMessage());
                    }
                });
    }

    // Reloads the page so it shows the photo, or shows the error
    private void showUploadResult(final String error) {
        // The callbacks may arrive off the UI thread, and both the WebView and Toast must be used
        // on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    webView.reload();
                } else {
                    Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
