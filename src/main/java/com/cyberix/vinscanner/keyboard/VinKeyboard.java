/*
 * Builds an on-screen keyboard of four rows of character buttons plus DEL and GO. Key presses are
 * written through whatever InputConnection the host sets, so setInputConnection must be called
 * before any key is pressed. Character keys commit their own label. DEL removes the selection or
 * one character. GO sends a search editor action, and setGoEnabled lets the host disable it.
 */
package com.cyberix.vinscanner.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The on-screen VIN keyboard: character keys, a delete key and a Go key that write through an
 * InputConnection.
 */
public class VinKeyboard extends LinearLayout implements View.OnClickListener {

    /**
     * One row of buttons per string; each character becomes a key whose label is the text it
     * types.
     */
    private static final String[] ROWS = {"1234567890", "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};

    private InputConnection inputConnection;
    private final Button deleteKey, goKey;

    public VinKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Declared outside the loop so it still points to the last row, "ZXCVBNM", afterwards.
        LinearLayout row = null;
        for (String keys : ROWS) {
            row = new LinearLayout(context);
            for (char key : keys.toCharArray()) {
                addKey(row, String.valueOf(key));
            }
            addView(row);
        }
        // DEL and GO join the last row after its 7 letters, so that row has 9 keys.
        deleteKey = addKey(row, "DEL");
        goKey = addKey(row, "GO");
    }

    private Button addKey(LinearLayout row, String text) {
        Button key = new Button(getContext());
        key.setText(text);
        key.setOnClickListener(this);
        // Zero width with weight 1 shares the row equally: each key takes a tenth of the digit row
        // and a ninth of the last row.
        row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return key;
    }

    /**
     * onClick uses this connection without a null check, so it has to be set first.
     */
    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }

    public void setGoEnabled(boolean enabled) {
        goKey.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        if (v == deleteKey) {
            // Deletes the selection, or else the character before the cursor
            if (TextUtils.isEmpty(inputConnection.getSelectedText(0))) {
                // Removes one character before the cursor and none after it.
                inputConnection.deleteSurroundingText(1, 0);
            } else {
                inputConnection.commitText("", 1);
            }
        } else if (v == goKey) {
            // What happens next is decided by the editor's action listener.
            inputConnection.performEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } else {
            // The label is committed with the cursor placed after it.
            inputConnection.commitText(((Button) v).getText(), 1);
        }
    }
}
