/*
 * Callback receiving the old and new password strings on confirm.
 */
package cn.garlefen.mysmartdemo.dialog;

public interface OnChangePwdDialogListener {
    void onConfirm(String oldPwd, String newPwd);
}
