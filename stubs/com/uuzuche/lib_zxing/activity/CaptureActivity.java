/*
 * Stand-in for lib_zxing's com.uuzuche.lib_zxing.activity.CaptureActivity (the QR scanner the
 * doorbell part starts for a result). It is the app's own scan screen; a decoded code is returned
 * as RESULT_OK with the text in the extra "result_string", as AddDoorBellActivity reads it.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Intent;

import com.google.zxing.Result;

public class CaptureActivity extends com.cyvelin.smartlife.view.activity.CaptureActivity {

    @Override
    protected void handleResult(Result result) {
        Intent data = new Intent();
        data.putExtra("result_string", result.getText());
        setResult(RESULT_OK, data);
        finish();
    }
}
