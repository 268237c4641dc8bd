/*
 * Shows a hint text with a cancel button and forwards the cancel tap to a listener. The hint must
 * be set before the dialog is shown, because init reads it only once.
 */
package cn.garlefen.mysmartdemo.dialog;

import android.view.View;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;

public class CommonProgressDialog extends BaseDialogFragment {
    private OnCommonProgressDialogListener mListener;
    /**
     * The hint is empty by default, so if setHintContent is never called the hint view is blank.
     */
    private String mHintContent = "";
    TextView tv_hint;
    TextView tv_cancel;

    public String getHintContent() {
        return mHintContent;
    }

    public void setHintContent(String mHintContent) {
        this.mHintContent = mHintContent;
    }

    public void setOnCommonProgressDialogListener(OnCommonProgressDialogListener l) {
        this.mListener = l;
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_common_progress;
    }

    @Override
    protected void init(View view) {
        tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_hint.setText(getHintContent());
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not dismiss itself here, and with no listener set a cancel tap
                // has no effect.
                if (mListener != null)
                    mListener.cancel();
            }
        });
    }

    public interface OnCommonProgressDialogListener {
        void cancel();
    }
}
