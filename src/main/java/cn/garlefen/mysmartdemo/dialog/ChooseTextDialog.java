/*
 * Shows two tappable text rows and reports which one the user picked. Callers set both strings and
 * the listener before the dialog is shown, because init copies the strings into the views only
 * once and later setText calls do not change a visible dialog.
 */
package cn.garlefen.mysmartdemo.dialog;

import android.view.View;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;

public class ChooseTextDialog extends BaseDialogFragment {
    TextView tv_1;
    TextView tv_2;
    private OnChooseTextDialogListener mListener;
    /**
     * Both strings are empty by default, so a row whose text was never set appears blank.
     */
    String tv1 = "";
    String tv2 = "";

    public void setOnChooseTextClickListener(OnChooseTextDialogListener l) {
        this.mListener = l;
    }

    public void setText1(String tv1) {
        this.tv1 = tv1;
    }

    public void setText2(String tv2) {
        this.tv2 = tv2;
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_choose_text;
    }

    @Override
    protected void init(View view) {
        tv_1 = (TextView) view.findViewById(R.id.tv_1);
        tv_2 = (TextView) view.findViewById(R.id.tv_2);
        tv_1.setText(tv1);
        tv_2.setText(tv2);
        // Tapping either row reports its position, 1 or 2, together with the text currently shown,
        // then dismisses the dialog even when no listener is set.
        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onItemClick(1, tv_1.getText().toString());
                dismiss();
            }
        });
        tv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onItemClick(2, tv_2.getText().toString());
                dismiss();
            }
        });
    }

    public interface OnChooseTextDialogListener {
        void onItemClick(int position, String text);
    }
}
