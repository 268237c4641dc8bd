// Stand-in for the LarkSmart EMTMF SDK's EMTMFOptions (com.larksmart.emtmf.jni), which no registry
// here serves: only the external-storage check the app calls.
package com.larksmart.emtmf.jni;

import android.os.Environment;

public class EMTMFOptions {

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
