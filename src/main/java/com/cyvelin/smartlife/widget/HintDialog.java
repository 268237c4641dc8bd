package com.cyvelin.smartlife.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyvelin.smartlife.R;

/**
 * A title + message hint with a cancel button. Callers add buttons through the static
 * {@link #builder}, which holds the builder of the dialog constructed last until that dialog is
 * shown.
 */
public class HintDialog {
    public static AlertDialog.Builder builder;
    private final AlertDialog.Builder mBuilder;

    /** Receives the button of a dialog together with the tag given to setPositiveButton. */
    public interface IItemClickListener {
        void setItemClickListener(DialogInterface dialog, int which, String tag);
    }

    public HintDialog(Context context, String title, String message, boolean cancelable) {
        mBuilder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setNegativeButton(R.string.cancel, null);
        builder = mBuilder;
    }

    public void setPositiveButton(String text, final String tag, final IItemClickListener listener) {
        mBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.setItemClickListener(dialog, which, tag);
            }
        });
    }

    public void showDialog() {
        mBuilder.create().show();
        if (builder == mBuilder) {
            builder = null;
        }
    }
}
