/*
 * Exercises MainActivity's fingerprint sign-in under Robolectric. Before each test, enrollFinger
 * makes the device report fingerprint hardware, the permission and one enrolled finger.
 * startWithStoredLogin then saves credentials through a first activity and starts a second, which
 * shows the fingerprint sheet. The tests fire success, failure or cancel through the shadow
 * manager, idle the main looper so posted callbacks run, and check the sheet's texts, its
 * visibility and the last JavaScript evaluated in the activity's webView.
 */
package com.cyberix.vinscanner.fingerPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.cyberix.vinscanner.MainActivity;
import com.cyberix.vinscanner.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {

    /**
     * Shadow behind the real system FingerprintManager; authenticationSucceeds and
     * authenticationFails on it reach the callback the activity registered.
     */
    private ShadowFingerprintManager fingerprints;

    @Before
    public void enrollFinger() {
        Application app = RuntimeEnvironment.getApplication();
        // Feature flag, permission, detected hardware and one enrolled fingerprint are all set, so
        // every fingerprint precondition holds before each test.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        // Registers a launcher icon for the app's own package, so icon lookups through the shadow
        // package manager resolve.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.ic_launcher));
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // Shadow.extract returns the shadow of the same service instance the activity gets, so
        // events triggered here reach it.
        fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
    }

    // The page hands the login over to a first start; the next start asks for the finger
    private MainActivity startWithStoredLogin() {
        // The password holds both a single and a double quote, so the later script checks prove
        // the credentials are escaped rather than pasted raw.
        Robolectric.setupActivity(MainActivity.class).saveLogin("dealer1", "pa'ss\"word");
        assertNull(ShadowDialog.getLatestDialog());
        return Robolectric.setupActivity(MainActivity.class);
    }

    private String text(Dialog sheet, int id) {
        // Every id read here must be a TextView or subclass; btn_cancel qualifies because Button
        // extends TextView.
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    @Test
    public void goodTouchLogsIntoThePage() {
        MainActivity activity = startWithStoredLogin();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(activity.getString(R.string.fingerprint_title_text), text(sheet, R.id.item_title));
        // The subtitle embeds the stored user name, here dealer1.
        assertEquals("Hello dealer1 Please Login To Your Dealer Tools Account", text(sheet, R.id.item_subtitle));
        assertEquals(activity.getString(R.string.fingerprint_message), text(sheet, R.id.item_description));
        assertEquals(activity.getString(R.string.fingerprint_cancel), text(sheet, R.id.btn_cancel));

        fingerprints.authenticationSucceeds();
        // Runs callbacks posted to the main thread by the success handler; without this the script
        // and the dismissal would not have happened yet.
        ShadowLooper.idleMainLooper();

        // Only the most recent script is kept, so the login must be in the last evaluate call.
        String script = shadowOf(activity.webView).getLastEvaluatedJavascript();
        // JSONObject.quote wraps in double quotes and escapes inner ones, e.g. pa'ss"word becomes
        // "pa'ss\"word" with the single quote left as is.
        assertTrue(script.contains(JSONObject.quote("dealer1")));
        assertTrue(script.contains(JSONObject.quote("pa'ss\"word")));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void failedTouchShowsInTheStatusLine() {
        MainActivity activity = startWithStoredLogin();

        fingerprints.authenticationFails();
        ShadowLooper.idleMainLooper();

        Dialog sheet = ShadowDialog.getLatestDialog();
        // A failed touch leaves the sheet open and writes biometric_failed into its status line.
        assertEquals(activity.getString(R.string.biometric_failed), text(sheet, R.id.item_status));
        assertTrue(sheet.isShowing());
    }

    @Test
    public void cancelClosesTheSheetAndStopsListening() {
        startWithStoredLogin();
        Dialog sheet = ShadowDialog.getLatestDialog();

        sheet.findViewById(R.id.btn_cancel).performClick();

        assertFalse(sheet.isShowing());
        // The shadow throws IllegalStateException when no authentication is pending, so this
        // proves cancel also stopped listening, not just hid the sheet.
        assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds);
    }

    @Test
    public void noStoredLoginOpensNoSheet() {
        // Robolectric gives each test a fresh application, so nothing saved by other tests is
        // stored here.
        Robolectric.setupActivity(MainActivity.class);

        assertNull(ShadowDialog.getLatestDialog());
    }
}
