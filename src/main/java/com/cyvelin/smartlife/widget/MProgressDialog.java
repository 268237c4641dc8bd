package com.cyvelin.smartlife.widget;

import android.content.Context;

import com.cyvelin.smartlife.R;

/**
 * The "loading" dialog shown while a camera's recording list is fetched.
 */
public class MProgressDialog extends LoadingDialog {

    public MProgressDialog(Context context) {
        super(context, context.getText(R.string.loading));
        setCanceledOnTouchOutside(false);
    }
}
