/*
 * The Builder collects the message and the cancel flag. create then builds the dialog, inflates
 * the loading layout, writes the message into it and applies the flags.
 */
package com.cyvelin.smartlife.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.cyvelin.smartlife.R;

/**
 * A waiting dialog: a spinner with a message, built through its Builder.
 */
public class LoadingDialog extends Dialog {

    protected LoadingDialog(Context context, CharSequence message) {
        super(context);
        // Android requires the title feature to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_loading_dialog);
        ((TextView) findViewById(R.id.widget_loading_text)).setText(message);
    }

    public static class Builder {
        private final Context context;
        private CharSequence message;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
            // Defaults to the loading string, so a Builder that never calls setMessage still shows
            // text.
            message = context.getText(R.string.loading);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context, message);
            dialog.setCancelable(cancelable);
            // A touch outside never closes it, even when it is cancelable, so a cancelable dialog
            // can then only be cancelled with back.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
