package cn.garlefen.mysmartdemo.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the doorbell dialogs: shows getLayoutId() without a title and hands the view to init.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Activity mActivity;

    abstract int getLayoutId();

    protected void init(View view) {
    }

    /**
     * Dialogs that report a value override this.
     */
    protected void setOnDialogListener(OnDialogListener l) {
    }

    /**
     * Dialogs that change a password override this.
     */
    protected void setOnChangePwdDialogListener(OnChangePwdDialogListener l) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }
}
