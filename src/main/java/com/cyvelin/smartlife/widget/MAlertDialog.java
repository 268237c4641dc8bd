/*
 * The Builder only records settings. create inflates one layout and fills it: it makes visible
 * only the title, message and buttons that were given text, and it adds any content view to a
 * frame. Button clicks go through one shared handler that decides whether the dialog closes.
 */
package com.cyvelin.smartlife.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvelin.smartlife.R;

/**
 * The app's alert dialog: title, message or a content view, and up to two buttons.
 * A positive button with a listener leaves closing to the listener (so it can keep the dialog
 * open on bad input); a button without listener, and the negative button, close the dialog.
 */
public class MAlertDialog extends Dialog {

    /**
     * The layout must contain every id the Builder looks up: title, message, content frame,
     * buttons row and both buttons.
     */
    public MAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_malert_dialog);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private View contentView;
        private boolean cancelable = true;
        /**
         * This takes effect only while cancelable is true (see create).
         */
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            // The resource overloads resolve the text through the context at once, so later
            // resource changes do not reach an already configured Builder.
            return setTitle(context.getText(title));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getText(message));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(text), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(text), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public MAlertDialog create() {
            final MAlertDialog dialog = new MAlertDialog(context);
            show(dialog, R.id.widget_dialog_title, title);
            show(dialog, R.id.widget_dialog_message, message);
            // The content view is added next to any message, not in its place, so both can show at
            // once.
            if (contentView != null) {
                ((FrameLayout) dialog.findViewById(R.id.widget_dialog_content)).addView(contentView);
            }
            button(dialog, R.id.widget_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            button(dialog, R.id.widget_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setCancelable(cancelable);
            // Touch-outside cancel is tied to cancelable: after setCancelable(false) it is off,
            // whatever setCanceledOnTouchOutside said.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            return dialog;
        }

        /**
         * Builds and shows in one call; each call creates a new dialog from the same settings.
         */
        public MAlertDialog show() {
            MAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * A null text leaves its view as the layout has it, so the title and message appear only
         * when set.
         */
        private static void show(Dialog dialog, int id, CharSequence text) {
            if (text != null) {
                TextView view = (TextView) dialog.findViewById(id);
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            }
        }

        private static void button(final MAlertDialog dialog, int id, CharSequence text,
                                   final DialogInterface.OnClickListener listener, final int which) {
            // A button with no text is never shown; the buttons row becomes visible as soon as
            // either button has text.
            if (text == null) {
                return;
            }
            dialog.findViewById(R.id.widget_dialog_buttons).setVisibility(View.VISIBLE);
            Button button = (Button) dialog.findViewById(id);
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Positive with a listener runs the listener and stays open; either button
                    // without a listener just closes; negative with a listener runs the listener
                    // and then closes.
                    if (listener == null || which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
