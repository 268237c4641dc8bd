/*
 * Empty class with no members and no callback methods declared.
 */
package cn.garlefen.mysmartdemo.dialog;

public class OnEditDialogListener {
}
