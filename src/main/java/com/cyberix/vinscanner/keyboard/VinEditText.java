/*
 * A TextInputEditText that, after a context-menu paste, replaces the whole field with the VIN that
 * VINValidator.extractVin pulls from the clipboard's first item; other menu actions behave as
 * usual.
 */
package com.cyberix.vinscanner.keyboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;

import com.cyberix.vinscanner.vinscanner.VINValidator;
import com.google.android.material.textfield.TextInputEditText;

/**
 * An EditText that replaces pasted text with the VIN extracted from it.
 */
public class VinEditText extends TextInputEditText {

    public VinEditText(final Context context) {
        super(context);
    }

    public VinEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public VinEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(final int id) {
        // The normal paste runs first and its result is returned unchanged; onTextPaste then
        // overwrites what it inserted.
        boolean result = super.onTextContextMenuItem(id);

        if (id == android.R.id.paste) {
            onTextPaste();
        }

        return result;
    }

    public void onTextPaste() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipboardData = clipboard.getPrimaryClip();

        // A missing clip, an empty one or a first item without text leaves the pasted text as it
        // is.
        if (clipboardData != null && clipboardData.getItemCount() > 0) {
            CharSequence clipText = clipboardData.getItemAt(0).getText();
            if (clipText == null) {
                return;
            }
            String pastedVin = clipText.toString();

            String extractedVin = VINValidator.extractVin(pastedVin);

            // setText replaces all of the field's text, not just the pasted part, and fires any
            // attached TextWatcher.
            setText(extractedVin);
        }
    }
}
