/*
 * Reads screen size and status bar height from the resources, and converts dp to pixels.
 */
package cn.garlefen.mysmartdemo.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion.
 */
public class ScreenUtil {

    public static int getSrceenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getSrceenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * dm.density + 0.5f);
    }

    /**
     * Height of the status bar, 0 when the system does not say.
     */
    public static int getStatusHeight(Context context) {
        // Looked up by name in the platform's resources; an id of 0 means there is no such
        // dimension.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
