/*
 * Small helpers for formatting device time and for keyboard and string access through the
 * application instance held in MyApplication.app.
 */
package com.cyvelin.smartlife.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyvelin.smartlife.view.MyApplication;

/**
 * Description : 工具类
 */
public class Utils {

    /**
     * The device year is an offset from 2000 and other fields are zero-padded, e.g. (24, 3, 5, 9,
     * 7) gives "2024-03-05 09:07".
     */
    public String convertDeviceTime(int year, int month, int day, int hour, int minute) {
        StringBuilder sb = new StringBuilder();
        sb.append(2000+year+"-");
        if (month < 10 ){
            sb.append("0"+month+"-");
        }else {
            sb.append(month+"-");
        }
        if (day < 10 ){
            sb.append("0"+day+" ");
        }else {
            sb.append(day+" ");
        }
        if (hour < 10 ){
            sb.append("0"+hour+":");
        }else {
            sb.append(hour+":");
        }
        if (minute < 10 ){
            sb.append("0"+minute);
        }else {
            sb.append(minute+"");
        }
        return sb.toString();
    }

    /**
     * 关闭键盘
     *
     * @param view
     */
    public static void hindKeyBoard(View view) {

        // Uses the application context, so only the view's window token ties this to a screen.
        InputMethodManager imm = (InputMethodManager) MyApplication.app
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * get string
     *
     * @param id
     * @return
     */
    public static String getStringForId(int id) {
        // Resolves the resource through the application instance, so it needs no Context argument.
        return MyApplication.app.getResources().getString(id);
    }
}
