/*
 * A bottom sheet that shows the app icon, title, subtitle, description, a status line and a Cancel
 * button during fingerprint authentication. The owner fills in the texts through the
 * package-private setters, assigns cancellationSignal, then shows the dialog; pressing Cancel
 * dismisses it and cancels that signal. Status text can arrive from any thread and is posted to
 * the main looper, while the other setters write the views directly.
 */
package com.cyberix.vinscanner.fingerPrint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.os.CancellationSignal;

import com.cyberix.vinscanner.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet dialog shown while waiting for fingerprint authentication.
 */
public class BiometricDialog extends BottomSheetDialog implements View.OnClickListener {
    private Context context;
    private final Handler handler;

    private Button btnCancel;
    private ImageView imgLogo;
    private TextView itemTitle;
    private TextView itemStatus;
    private TextView itemSubtitle;
    private TextView itemDescription;
    /**
     * Assigned by the owner before show; onClick calls cancel on it, so it must be set by the time
     * Cancel can be pressed.
     */
    CancellationSignal cancellationSignal;

    BiometricDialog(Context context) {
        super(context, R.style.BottomSheetDialogTheme);

        this.context = context.getApplicationContext();
        // Bound to the main looper so that updateStatus can be called from authentication
        // callbacks on any thread.
        this.handler = new Handler(context.getMainLooper());
        setDialogView();
    }

    private void setDialogView() {
        setContentView(getLayoutInflater().inflate(R.layout.view_bottom_dialog, null));

        btnCancel = findViewById(R.id.btn_cancel);

        if (btnCancel != null) {
            btnCancel.setOnClickListener(this);
        }

        imgLogo = findViewById(R.id.img_logo);
        itemTitle = findViewById(R.id.item_title);
        itemStatus = findViewById(R.id.item_status);
        itemSubtitle = findViewById(R.id.item_subtitle);
        itemDescription = findViewById(R.id.item_description);
        updateLogo();
    }

    void setTitle() {
        this.itemTitle.setText(R.string.fingerprint_title_text);
    }

    void updateStatus(final String status) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                itemStatus.setText(status);
            }
        });
    }

    void setSubtitle(String subtitle) {
        this.itemSubtitle.setText(subtitle);
    }

    void setDescription() {
        this.itemDescription.setText(R.string.fingerprint_message);
    }


    void setButtonText() {

        this.btnCancel.setText(R.string.fingerprint_cancel);
    }

    /**
     * Any failure, such as the package not being found, is printed, and the image view keeps
     * whatever the layout gave it.
     */
    private void updateLogo() {
        try {

            Drawable appIcon = getContext()
                    .getPackageManager()
                    .getApplicationIcon(context.getPackageName());

            imgLogo.setImageDrawable(appIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
        cancellationSignal.cancel();
    }
}
