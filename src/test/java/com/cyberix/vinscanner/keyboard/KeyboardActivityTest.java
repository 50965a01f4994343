/*
 * Drives KeyboardActivity through its on-screen keys. key finds a Button by label among the rows
 * under vin_keyboard, type clicks one key per character, and title and vinField read the status
 * text and the entry field. Each test types or pastes input, then checks the title state, whether
 * GO and search are enabled, or the result handed back. A final test checks that the field and
 * title survive recreation.
 */
package com.cyberix.vinscanner.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyberix.vinscanner.MainActivity;
import com.cyberix.vinscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KeyboardActivityTest {

    /**
     * JUnit makes a new instance per test, so each test starts with a freshly set-up activity and
     * an empty field; helpers call controller.get() each time because recreate swaps in a new
     * activity.
     */
    private final ActivityController<KeyboardActivity> controller = Robolectric.buildActivity(KeyboardActivity.class).setup();

    private Button key(String label) {
        ViewGroup keyboard = controller.get().findViewById(R.id.vin_keyboard);
        // Every child of vin_keyboard must be a ViewGroup row whose children are all Buttons, or
        // the casts throw ClassCastException.
        for (int row = 0; row < keyboard.getChildCount(); row++) {
            ViewGroup keys = (ViewGroup) keyboard.getChildAt(row);
            for (int i = 0; i < keys.getChildCount(); i++) {
                Button key = (Button) keys.getChildAt(i);
                if (key.getText().toString().equals(label)) {
                    return key;
                }
            }
        }
        // An unknown label fails the test here instead of returning null into a later click.
        throw new AssertionError("no key " + label);
    }

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            // Each character must equal a key label exactly, so lowercase input finds no key.
            key(String.valueOf(c)).performClick();
        }
    }

    private String title() {
        return ((TextView) controller.get().findViewById(R.id.landscape_vin_icon_text)).getText().toString();
    }

    private String vinField() {
        return ((TextView) controller.get().findViewById(R.id.landscape_enter_vin_edit_text)).getText().toString();
    }

    @Test
    public void typedVinComesBackWithGo() {
        type("1HGCM82633A00435X");
        // 17 characters with a wrong check digit are refused
        assertEquals(controller.get().getString(R.string.invalid_vin_text), title());
        assertFalse(key("GO").isEnabled());
        key("DEL").performClick();
        // DEL drops the trailing X and 2 completes 1HGCM82633A004352, which passes the check
        // digit.
        type("2");
        assertEquals(controller.get().getString(R.string.vinkey_title_valid), title());

        key("GO").performClick();

        KeyboardActivity activity = controller.get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The VIN is checked under both the literal key and the MainActivity.VIN constant.
        assertEquals("1HGCM82633A004352", result.getStringExtra("VIN"));
        assertEquals("1HGCM82633A004352", result.getStringExtra(MainActivity.VIN));
    }

    @Test
    public void partialVinComesBackWithSearch() {
        // Five characters still show the enter title; ten characters show the partial title.
        type("1HGCM");
        assertEquals(controller.get().getString(R.string.vinkey_title_enter), title());
        type("82633");
        assertEquals(controller.get().getString(R.string.vinkey_title_partial), title());

        // Search returns whatever partial VIN is typed, here ten characters.
        controller.get().findViewById(R.id.landscape_btn_search).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals("1HGCM82633", shadowOf(controller.get()).getResultIntent().getStringExtra(MainActivity.VIN));
    }

    @Test
    public void invalidCharacterDisablesSearchAndGo() {
        // The letter O is not a VIN character, so the title turns invalid and both search and GO
        // are disabled.
        type("1HGCM8263O");

        assertEquals(controller.get().getString(R.string.invalid_vin_text), title());
        View search = controller.get().findViewById(R.id.landscape_btn_search);
        assertFalse(search.isEnabled());
        assertFalse(key("GO").isEnabled());
        // A click on the disabled GO must not finish the activity.
        key("GO").performClick();
        assertFalse(controller.get().isFinishing());

        // Once the typo is gone, the whole VIN is checked and handed back
        key("DEL").performClick();
        // DEL removed the O; 1HGCM8263 plus 3A004352 gives the 17-character valid VIN.
        type("3A004352");
        key("GO").performClick();
        assertEquals("1HGCM82633A004352", shadowOf(controller.get()).getResultIntent().getStringExtra(MainActivity.VIN));
    }

    @Test
    public void cancelHandsBackNothing() {
        // The back button finishes with RESULT_CANCELED.
        controller.get().findViewById(R.id.keyboard_back_button).performClick();

        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void pasteKeepsOnlyTheVin() {
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip wraps the VIN in a label and trailing words, so the paste has to filter the
        // text.
        clipboard.setPrimaryClip(ClipData.newPlainText("VIN", "VIN: 1HGCM82633A004352, blue"));

        VinEditText editText = controller.get().findViewById(R.id.landscape_enter_vin_edit_text);
        // Triggers the same paste path as the text context menu on VinEditText.
        editText.onTextContextMenuItem(android.R.id.paste);

        assertEquals("1HGCM82633A004352", vinField());
    }

    @Test
    public void typedVinSurvivesRecreation() {
        type("1HGCM82633");

        // Recreate destroys the activity and rebuilds it from saved state; both the field and the
        // title must be restored.
        controller.recreate();

        assertEquals("1HGCM82633", vinField());
        assertEquals(controller.get().getString(R.string.vinkey_title_partial), title());
    }
}
