package cn.garlefen.mysmartdemo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One option row of the doorbell parameter dialogs: its name (android:text) and a check box.
 * The row's own click listener decides the new state through setCheck; while not checkable the
 * box is greyed and taps on the row are ignored.
 */
public class MyDeviceParam extends LinearLayout {
    private final CheckBox mCheckBox;
    private boolean mCheckable = true;

    public MyDeviceParam(Context context) {
        this(context, null);
    }

    public MyDeviceParam(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence name = a.getText(0);
        a.recycle();
        TextView tv_name = new TextView(context);
        tv_name.setText(name);
        addView(tv_name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mCheckBox = new CheckBox(context);
        // The row handles the taps, the box only shows the state.
        mCheckBox.setClickable(false);
        mCheckBox.setFocusable(false);
        addView(mCheckBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void setCheck(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
        mCheckBox.setEnabled(checkable);
    }

    public void setCheckBoxVisible(boolean visible) {
        mCheckBox.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean performClick() {
        return mCheckable && super.performClick();
    }
}
