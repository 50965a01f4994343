/*
 * Lets the user type a VIN on a custom on-screen keyboard and returns it to the calling activity.
 * Each text change runs the TextWatcher, which clears the flags and routes by length: up to 9
 * characters is not yet usable, 10 to 16 is a partial VIN, and 17 is checked with VINValidator.
 * These steps share validVin, isVinPartial, invalidChar, foundInvalidChar and tempVin, which the
 * search button and the keyboard's enter or search action read to decide whether to finish with
 * tempVin.
 */
package com.cyberix.vinscanner.keyboard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.cyberix.vinscanner.MainActivity;
import com.cyberix.vinscanner.R;
import com.cyberix.vinscanner.vinscanner.VINValidator;

import java.util.Objects;

/**
 * Activity Class that is to show the custom keyboard
 */
public class KeyboardActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int ACTIVITY_CODE = 3;
    LinearLayout landscapeLayout;
    CardView enterVinCard, indicatorCard;
    TextView vinHeader, title;
    ImageView indicator;
    VinKeyboard vinKeyboard;
    /**
     * validVin and isVinPartial are cleared on each text change and set again by validation;
     * invalidChar marks an I, O or Q in the current text.
     */
    boolean invalidChar = false, validVin, isVinPartial, foundInvalidChar;
    /**
     * tempVin is the value sent back and is assigned only when the text passes validation, so it
     * is not cleared by later edits; editTextVin mirrors the current text.
     */
    public String tempVin, editTextVin;
    Button searchButton, cancelButton;
    VinEditText editText;
    Toolbar mToolbar;
    InputConnection inputConnection;

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("editText", editText.onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this only when there is saved state, so the bundle holds the entry
        // written in onSaveInstanceState.
        editText.onRestoreInstanceState(savedInstanceState.getParcelable("editText"));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard);

        mToolbar = findViewById(R.id.keyboard_toolbar);
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        cancelButton = mToolbar.findViewById(R.id.keyboard_back_button);
        cancelButton.setOnClickListener(this);

        //Views
        indicatorCard = findViewById(R.id.landscape_icon_cardView);
        enterVinCard = findViewById(R.id.landscape_enter_vin_cardView);
        landscapeLayout = findViewById(R.id.landscape_main_layout);
        title = findViewById(R.id.landscape_vin_icon_text);
        vinHeader = findViewById(R.id.landscape_vin_header);
        indicator = findViewById(R.id.landscape_indicator_icon);

        searchButton = findViewById(R.id.landscape_btn_search);
        searchButton.setOnClickListener(this);

        //Text Editor
        editText = findViewById(R.id.landscape_enter_vin_edit_text);

        // Existing filters are copied into a longer array and AllCaps appended, so filters already
        // on the field keep working and typed letters arrive uppercase.
        InputFilter[] curInputFilter = editText.getFilters();
        InputFilter[] newInputFilter = new InputFilter[curInputFilter.length + 1];
        System.arraycopy(curInputFilter, 0, newInputFilter, 0, curInputFilter.length);
        newInputFilter[curInputFilter.length] = new InputFilter.AllCaps();
        editText.setFilters(newInputFilter);

        //Disable stock onscreen keyboard from showing on text editor
        editText.setShowSoftInputOnFocus(false);
        editText.addTextChangedListener(mTextEditorWatcher);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the IME search action, or to an enter key on its down event only, so
                // one press is not handled twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Only a clean 10 to 16 character VIN, or a 17 character one that passed
                    // VINValidator, leaves isVinPartial true; returning true consumes the action.
                    if (isVinPartial && !foundInvalidChar) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("VIN", tempVin);
                        returnIntent.putExtra(MainActivity.VIN, tempVin);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        overridePendingTransition(R.anim.no_animation, R.anim.slide_down);
                        return true;
                    }
                }
                return false;
            }
        });

        //Custom Vin Keyboard initialization
        vinKeyboard = findViewById(R.id.vin_keyboard);
        // The connection is built straight from the field with an empty EditorInfo and handed to
        // the keyboard view, since the system keyboard is turned off for this field.
        inputConnection = editText.onCreateInputConnection(new EditorInfo());
        vinKeyboard.setInputConnection(inputConnection);

        editText.requestFocus();
    }

    private void handleVinTextChanged(CharSequence s) {
        // Nine or more characters enable the button, but validatePartialVin still styles it
        // inactive at nine, and onClick returns nothing until a flag is set.
        if (s.length() > 8) {
            searchButton.setEnabled(true);
            searchButton.setClickable(true);
        } else {
            searchButton.setEnabled(false);
            searchButton.setClickable(false);
        }

        // Lengths above 17 match no case; afterTextChanged then replaces the text, which runs this
        // again with the extracted text.
        switch (s.length()) {
            //Partial VIN cases
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                validatePartialVin(s);
                break;

            //Full VIN cases
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                validateFullVin(s);
                break;
        }
    }

    private void validatePartialVin(CharSequence s) {
        // Lengths 0 to 9 are the only ones routed here, so this sets isVinPartial to false and
        // neither enter nor search returns a VIN.
        isVinPartial = s.length() > 9;

        indicator.setImageResource(R.drawable.dots_icon);
        searchButton.setTextColor(Color.parseColor("#999999"));
        searchButton.setBackgroundResource(R.drawable.search_button_inactive);
        title.setText(R.string.vinkey_title_enter);

        checkInvalidCharacters(s, editText);
    }

    private void validateFullVin(CharSequence s) {
        // Example: 12 characters containing an O make enableClick set isVinPartial, then its
        // character check calls disableClick and clears it again, so no tempVin is stored.
        enableClick(s);

        // enableClick has just set isVinPartial. It is false here only if checkInvalidCharacters
        // found I, O or Q, so clean text of 10 to 16 characters becomes tempVin.
        if (s.length() < 17 && isVinPartial)
            tempVin = s.toString();
        else if (s.length() == 17 && !invalidChar) {
            // A 17 character text with no I, O or Q reaches here; isVinValid alone decides whether
            // tempVin is updated and whether the VIN may be returned.
            validVin = VINValidator.isVinValid(s.toString());
            if (validVin) {
                tempVin = s.toString();
                Toast.makeText(getApplicationContext(), "Vin Is Valid Yay!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Vin is Not Valid, Try Again", Toast.LENGTH_SHORT).show();
                // disableClick clears the isVinPartial that enableClick just set, so a 17
                // character VIN that fails the check cannot be returned.
                disableClick();
            }
        }
    }

    //Marks the VIN invalid if it contains I, O or Q
    private void checkInvalidCharacters(CharSequence s, EditText editText) {
        invalidChar = false;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == 'i' || s.charAt(i) == 'I' || s.charAt(i) == 'o'
                    || s.charAt(i) == 'O' || s.charAt(i) == 'q' || s.charAt(i) == 'Q') {

                invalidChar = true;
                disableClick();
                if (s.length() == 17 && !invalidChar)
                    Objects.requireNonNull(editText.getText()).delete(s.length() - 1, s.length());
            }

        }
        foundInvalidChar = false;
    }

    private void enableClick(CharSequence s) {
        // isVinPartial is checked when enter or search is pressed to decide whether the VIN is returned
        isVinPartial = true;
        // Only exactly 17 characters get the valid title and green check; 10 to 16 get the partial
        // title and yellow check.
        title.setText(s.length() == 17 ? R.string.vinkey_title_valid : R.string.vinkey_title_partial);
        indicator.setImageResource(s.length() == 17 ? R.drawable.green_check : R.drawable.yellow_check);
        searchButton.setBackgroundResource(R.drawable.search_button_active);
        searchButton.setTextColor(Color.BLACK);
        vinKeyboard.setGoEnabled(true);
        // Runs last so any I, O or Q can undo the enabled state set above.
        checkInvalidCharacters(s, editText);
    }

    /**
     * Puts the screen in the invalid state and clears isVinPartial so neither return path sends
     * the VIN; foundInvalidChar stays set until the next character check resets it.
     */
    private void disableClick() {
        indicator.setImageResource(R.drawable.exclamation_point);
        searchButton.setEnabled(false);
        searchButton.setClickable(false);
        title.setText(R.string.invalid_vin_text);
        searchButton.setBackgroundResource(R.drawable.search_button_inactive);
        searchButton.setTextColor(Color.parseColor("#999999"));
        isVinPartial = false;
        foundInvalidChar = true;
        vinKeyboard.setGoEnabled(false);
    }

    /**
     * This text watcher is needed to monitor the EditText to display warnings or begin parsing the vin
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Flags are cleared before routing, so a VIN that was acceptable stops being
            // returnable as soon as the text changes until validation sets them again.
            validVin = false;
            isVinPartial = false;
            title.setText(R.string.vinkey_title_enter);
            handleVinTextChanged(s);


            editTextVin = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // s is the text after the edit. If it exceeds 17 characters, it is replaced with the
            // VIN extracted from it, and setText re-enters this watcher.
            String vin = s.toString();
            if (vin.length() > 17) {
                vin = VINValidator.extractVin(vin);
                editText.setText(vin);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.landscape_btn_search) {
            searchButton.setBackgroundResource(R.drawable.search_button_pressed);

            // validVin covers a checked 17 character VIN and isVinPartial a clean 10 to 16
            // character one; either sends tempVin.
            if (validVin || isVinPartial) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("VIN", tempVin);
                returnIntent.putExtra(MainActivity.VIN, tempVin);
                setResult(RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(R.anim.no_animation, R.anim.slide_down);
            }
        }
        if (v.getId() == R.id.keyboard_back_button) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.no_animation, R.anim.slide_down);
            Log.d("Keyboard2.0", "Pressed Cancel");
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_down);
        Log.d("Keyboard2.0", "Pressed Back");
        super.onBackPressed();
    }
}
