/*
 * A single shared builder for dialog fragments. create begins a fragment transaction on the
 * activity and adds a new dialog chosen by type, the setters record listeners and cancelability,
 * and commit attaches the listeners and commits. The fragment and transaction are held in fields,
 * so each chain must start with create, and later calls act on the most recently created dialog.
 * Listener fields are never cleared, so a commit reuses listeners from an earlier chain unless
 * they are set again.
 */
package cn.garlefen.mysmartdemo.dialog;

import android.support.v4.app.FragmentTransaction;

import cn.garlefen.mysmartdemo.activity.BaseActivity;

public class DialogFactory {
    private static DialogFactory mDialogFactory;
    private BaseDialogFragment mDialogFragment;
    private FragmentTransaction mTransaction;
    private OnDialogListener mOnDialogListener;
    private OnChangePwdDialogListener mOnChangePwdDialogListener;
    public static final int DIALOG_EDIT = 1;
    public static final int DIALOG_CALLING = 2;
    public static final int DIALOG_COMMON_HINT = 3;
    public static final int DIALOG_CHANGE_PWD = 4;

    private DialogFactory() {

    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static DialogFactory getDialogFactory() {
        if (mDialogFactory == null) {
            synchronized (DialogFactory.class) {
                if (mDialogFactory == null) {
                    mDialogFactory = new DialogFactory();
                }
            }
        }
        return mDialogFactory;
    }

    /**
     * The transaction is begun before the type is checked. An unknown type returns null, so a call
     * chained on the result throws NullPointerException.
     */
    public DialogFactory create(BaseActivity mActivity, int type, String hintContent) {
        mTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        switch (type) {
            case DIALOG_EDIT:
                CommonEditDialog dialog = new CommonEditDialog();
                // A null hint keeps the dialog's own default hint, which is empty.
                if (hintContent != null)
                    dialog.setHintContent(hintContent);
                mDialogFragment = dialog;
                mTransaction.add(mDialogFragment, "CommonEditDialog");
                break;
            // Builds the same edit dialog as DIALOG_EDIT, but without a hint.
            case DIALOG_CALLING:
                mDialogFragment = new CommonEditDialog();
                mTransaction.add(mDialogFragment, "CommonEditDialog");
                break;
            case DIALOG_COMMON_HINT:
                mDialogFragment = new HintDialogFragmemt();
                mTransaction.add(mDialogFragment, "HintDialogFragmemt");
                break;
            case DIALOG_CHANGE_PWD:

                break;
            default:
                return null;
        }
        return this;
    }

    public DialogFactory create(BaseActivity mActivity, int type) {
        return create(mActivity, type, null);
    }

    public DialogFactory setOnDialogListener(OnDialogListener listener) {
        this.mOnDialogListener = listener;
        return this;
    }

    public DialogFactory setOnChangePwdDialogListener(OnChangePwdDialogListener listener) {
        this.mOnChangePwdDialogListener = listener;
        return this;
    }

    public DialogFactory setCancelable(boolean flag) {
        mDialogFragment.setCancelable(flag);
        return this;
    }

    public void dissmiss() {
        mDialogFragment.dismiss();
    }

    public void commit() {
        mDialogFragment.setOnDialogListener(mOnDialogListener);
        mDialogFragment.setOnChangePwdDialogListener(mOnChangePwdDialogListener);
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state.
        mTransaction.commitAllowingStateLoss();
    }
}
