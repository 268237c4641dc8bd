// Stand-in for the LarkSmart SDK's ToastTools (com.lsemtmf.genersdk.tools.commen), which no
// registry here serves.
package com.lsemtmf.genersdk.tools.commen;

import android.content.Context;
import android.widget.Toast;

public class ToastTools {

    public static void short_Toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
