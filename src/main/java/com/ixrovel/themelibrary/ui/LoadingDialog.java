/*
 * A dialog without a title that shows a message line; the message may be set before or after the
 * dialog is shown.
 */
package com.ixrovel.themelibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.ggmxp.media.videoplayer.R;

/**
 * A small progress dialog shown while a task runs.
 */
public class LoadingDialog extends Dialog {
    private String message;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        if (message != null) {
            ((TextView) findViewById(R.id.loading_message)).setText(message);
        }
    }

    public void setLoadingMessage(String message) {
        this.message = message;
        // Before onCreate the view doesn't exist yet and this returns null, so onCreate applies
        // the stored message instead.
        TextView text = findViewById(R.id.loading_message);
        if (text != null) {
            text.setText(message);
        }
    }
}
