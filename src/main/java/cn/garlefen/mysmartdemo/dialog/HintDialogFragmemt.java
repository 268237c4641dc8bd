/*
 * Shows a two-button question dialog built on BaseDialogFragment, filling its text from values set
 * before it is shown. The setters only store fields; init reads them once when the view is
 * created, so later calls to the setters do not change a dialog already on screen.
 */
package cn.garlefen.mysmartdemo.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;

/**
 * Asks a yes/no question; the listener gets true for confirm, false for cancel and closes the
 * dialog itself.
 */
public class HintDialogFragmemt extends BaseDialogFragment {
    /**
     * Put in the content text view as it stands; the caller sets it through setHintContent before
     * showing the dialog.
     */
    private String mHintContent = "";
    /**
     * Stays null unless set, and then the confirm button keeps the label from the layout.
     */
    private String mConfirmText;
    private OnHintDialogListener mListener;

    public interface OnHintDialogListener {
        void confirm(boolean confirm);
    }

    public void setHintContent(String hintContent) {
        mHintContent = hintContent;
    }

    public void setConfirmText(String confirmText) {
        mConfirmText = confirmText;
    }

    public void setOnHintDialogListener(OnHintDialogListener listener) {
        mListener = listener;
    }

    @Override
    int getLayoutId() {
        return R.layout.doorbell_dialog_hint;
    }

    @Override
    protected void init(View view) {
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_content.setText(mHintContent);
        // An empty or null label leaves the layout's own confirm text in place.
        if (!TextUtils.isEmpty(mConfirmText))
            tv_confirm.setText(mConfirmText);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, tapping here does not close the dialog: it stays open until
                // the listener dismisses it. Without one, the tap just closes it.
                if (mListener != null)
                    mListener.confirm(false);
                else
                    dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.confirm(true);
                else
                    dismiss();
            }
        });
    }
}
