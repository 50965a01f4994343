/*
 * Runs a fingerprint check and, on success, logs the user into the web page shown in the
 * activity's WebView, using credentials kept in shared preferences. startAuth shows a
 * BiometricDialog and starts authentication with a cancellation signal shared with the dialog's
 * Cancel button. The callback methods then route error, help and failure messages into the
 * dialog's status line. On success a script fills in and submits the login form, and the dialog is
 * dismissed.
 */
package com.cyberix.vinscanner.fingerPrint;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.cyberix.vinscanner.MainActivity;
import com.cyberix.vinscanner.R;

import org.json.JSONObject;

public class FingerPrintHandler extends FingerprintManagerCompat.AuthenticationCallback {

    private BiometricDialog biometricDialog;
    private MainActivity activity;

    public FingerPrintHandler(MainActivity activity) {
        this.activity = activity;
    }

    public void startAuth(FingerprintManagerCompat manager,
                          FingerprintManagerCompat.CryptoObject cryptoObject) {

        CancellationSignal cancellationSignal = new CancellationSignal();
        // Without the fingerprint permission it returns silently: no dialog appears and no
        // callback fires.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        displayBiometricDialog();
        biometricDialog.cancellationSignal = cancellationSignal;

        // The dialog must hold the signal before authenticate starts so that Cancel can stop the
        // scan; flags are 0 and no handler is passed.
        manager.authenticate(cryptoObject, 0, cancellationSignal, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        Log.d("Authentication","Fingerprint Authentication error");
        updateStatus(String.valueOf(errString));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Log.d("Authentication","Fingerprint Authentication help");
        updateStatus(String.valueOf(helpString));
    }

    /**
     * Called for a finger that does not match; scanning continues, so only the status line
     * changes.
     */
    @Override
    public void onAuthenticationFailed() {
        Log.d("Authentication","Fingerprint Authentication failed");
        updateStatus(activity.getString(R.string.biometric_failed));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        Log.d("Authentication","Fingerprint Authentication successful");
        onAuthSuccess();
    }

    private void onAuthSuccess() {
        Log.d("FingerPrint Handler", "Success!! Should Login");

        // Missing keys give empty strings, so the form is still filled in and submitted with empty
        // values.
        SharedPreferences prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        String userName = prefs.getString("userName", "");
        String password = prefs.getString("password", "");

        // Fills the stored credentials into the login form and submits it;
        // values are quoted as JS string literals so any character is safe.
        String jsLogin = "if (!event) { var event = new Event('input', { bubbles: true }); }" +
                "var username = document.getElementById('input-username-app');" +
                "var password = document.getElementById('input-password-app');" +

                "if (username && password) {" +
                "var nativeInputValueSetter = Object.getOwnPropertyDescriptor(window.HTMLInputElement.prototype, \"value\").set;" +
                "nativeInputValueSetter.call(username, " + JSONObject.quote(userName) + ");" +
                "nativeInputValueSetter.call(password, " + JSONObject.quote(password) + ");" +

                "username.dispatchEvent(event);" +
                "password.dispatchEvent(event);" +

                "document.getElementById('login-button-app').disabled = false;" +
                "document.getElementById('login-button-app').click();" +
                "}";

        // The script calls the value setter from the HTMLInputElement prototype rather than
        // assigning value, and dispatches one bubbling input event on each field so page listeners
        // see the new values. It enables the login button before clicking it, since a click on a
        // disabled button does nothing, and does nothing at all if either input is absent. The
        // result callback is null.
        activity.webView.evaluateJavascript(jsLogin, null);
        dismissDialog();
    }

    private void displayBiometricDialog() {
        SharedPreferences prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        String userName = prefs.getString("userName", "");

        biometricDialog = new BiometricDialog(activity);
        this.biometricDialog.setTitle();
        // An empty stored name still produces the greeting, with nothing between the two words.
        this.biometricDialog.setSubtitle("Hello " + userName + " Please Login To Your Dealer Tools Account");
        this.biometricDialog.setDescription();
        this.biometricDialog.setButtonText();
        this.biometricDialog.show();
    }

    private void dismissDialog() {
        if(this.biometricDialog != null) {
            this.biometricDialog.dismiss();
        }
    }

    private void updateStatus(String status) {
        if(this.biometricDialog != null) {
            this.biometricDialog.updateStatus(status);
        }
    }

}
