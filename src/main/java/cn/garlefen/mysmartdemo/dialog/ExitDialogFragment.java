/*
 * Shows a message with a single confirm button; tapping it notifies the listener, if one is set,
 * and then closes the dialog. The message is read from mHintContent once in init, so
 * setHintContent must be called before the dialog is shown.
 */
package cn.garlefen.mysmartdemo.dialog;

import android.view.View;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;

public class ExitDialogFragment extends BaseDialogFragment {


    private OnExitDialogListener mListener;
    /**
     * Empty by default, so if no message is set the content view is blank.
     */
    private String mHintContent = "";
    TextView tv_content;
    TextView tv_confirm;

    public String getHintContent() {
        return mHintContent;
    }

    public void setHintContent(String mHintContent) {
        this.mHintContent = mHintContent;
    }

    public void setOnExitDialogListener(OnExitDialogListener l) {
        this.mListener = l;
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_exit;
    }

    @Override
    protected void init(View view) {
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_content.setText(getHintContent());
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.confirm();
                }
                dismiss();
            }
        });
    }

    public interface OnExitDialogListener {
        void confirm();
    }
}
