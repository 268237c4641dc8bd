/*
 * A single-field text input dialog. The caller sets the hint, the initial content and an optional
 * length limit, and init applies them to the EditText once. Confirm trims the input and hands it
 * to the listener given through setOnDialogListener, while cancel only closes the dialog.
 */
package cn.garlefen.mysmartdemo.dialog;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.util.TextFilter;

public class CommonEditDialog extends BaseDialogFragment {

    private OnDialogListener mListener;
    private String content;
    private String textError;
    EditText et_content;
    TextView tv_cancel;
    TextView tv_confirm;

    private String mHintContent = "";
    /**
     * Zero is the default and means no filter is installed.
     */
    private int mInputMaxLen;

    public void setInputMaxLen(int maxLen) {
        this.mInputMaxLen = maxLen;
    }

    public int getInputMaxLen() {
        return mInputMaxLen;
    }

    @Override
    protected void setOnDialogListener(OnDialogListener l) {
        this.mListener = l;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    protected void init(View view) {
        super.init(view);
        et_content = (EditText) view.findViewById(R.id.et_content);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        et_content.setHint(getHintContent());
        // Existing content is written only when it is non-empty, so a null or empty value leaves
        // the hint visible.
        if (!TextUtils.isEmpty(getContent()))
            et_content.setText(getContent());
        // setFilters replaces any filters from the layout with a single TextFilter built from the
        // limit.
        if(getInputMaxLen()!=0){
            et_content.setFilters(new InputFilter[]{new TextFilter(mInputMaxLen)});
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming happens before the empty check, so input made only of spaces counts as
                // empty: it shows the error and the listener is not called. The trimmed value is
                // also stored in content, so getContent returns it afterwards.
                content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    et_content.setError(getString(R.string.input_no_null));
                } else {
                    // Confirm does not dismiss the dialog here.
                    if (mListener != null) {
                        mListener.onConfirm(content);
                    }
                }
            }
        });
    }

    public void setHintContent(String content) {
        this.mHintContent = content;
    }

    public String getHintContent() {
        return mHintContent;
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_common_edit;
    }


}
