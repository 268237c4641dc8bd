/*
 * Shows short toasts, either directly or from any thread through the main looper, and a "no
 * family" alert dialog. The static toast methods need no instance. showNotFamilyDialog is reached
 * through getManager, so the dialog field persists between calls and no second dialog is built
 * while one is showing.
 */
package com.cyvelin.smartlife.util.means;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.widget.MAlertDialog;

public class ToastMessge {
    /**
     * volatile, so the double-checked locking in getManager sees a fully built instance.
     */
    private static volatile ToastMessge manager;
    private MAlertDialog dialog;

    public static ToastMessge getManager() {
        if (manager == null) {
            synchronized (ToastMessge.class) {
                if (manager == null) {
                    manager = new ToastMessge();
                }
            }
        }
        return manager;
    }

    /**
     * Lets a Toast be requested off the main thread by posting it to the main Looper.
     * The worker thread ends as soon as the Toast has been posted.
     */
    public static void showMessageOnThread(final Context context, final String mesg){
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, mesg,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Must be called on a thread that has a Looper, normally the main thread; showMessageOnThread
     * covers other threads.
     */
    public static void showMessage(Context context,String mesg){
        Toast.makeText(context, mesg,Toast.LENGTH_SHORT).show();
    }

    /**
     * 没有加入家庭的提示
     */
    public void showNotFamilyDialog(Context context){
        // A dialog that is still showing is left alone; a dismissed one is replaced by a new one
        // built on the given context, so each new dialog uses the caller's current context.
        if(dialog != null){
            if(!dialog.isShowing()){
                dialog = new MAlertDialog.Builder(context)
                        .setTitle(R.string.have_no_family)
                        .setMessage(R.string.create_or_join_family)
                        .setPositiveButton(R.string.btn_wait, null)
                        .create();
                dialog.show();
            }
        }else {
            dialog = new MAlertDialog.Builder(context)
                    .setTitle(R.string.have_no_family)
                    .setMessage(R.string.create_or_join_family)
                    .setPositiveButton(R.string.btn_wait, null)
                    .create();
            dialog.show();
        }
    }
}
