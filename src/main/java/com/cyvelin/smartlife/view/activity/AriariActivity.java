/*
 * Has only a static launcher, and that launcher opens LinkageActivity rather than this class.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;

import com.cyvelin.smartlife.view.BaseActivity;

public class AriariActivity extends BaseActivity {

    public static void startIntent(Context context){
        Intent intent=new Intent(context,LinkageActivity.class);
        context.startActivity(intent);
    }
}
