/*
 * Callback receiving a dialog's confirmed result as an untyped Object.
 */
package cn.garlefen.mysmartdemo.dialog;

public interface OnDialogListener {
    void onConfirm(Object data);
}
