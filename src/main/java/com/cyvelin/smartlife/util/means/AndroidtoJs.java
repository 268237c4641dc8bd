/*
 * Bridge whose annotated methods JavaScript in a WebView can call: closeActivity finishes the
 * help-center activity given to the constructor, and hello only prints to standard output.
 */
package com.cyvelin.smartlife.util.means;

import android.webkit.JavascriptInterface;

import com.cyvelin.smartlife.view.activity.HelpCenterActivity;

public class AndroidtoJs {
    private HelpCenterActivity context;

    public AndroidtoJs(HelpCenterActivity context) {
        this.context = context;
    }

    // 定义JS需要调用的方法
    // 被JS调用的方法必须加入@JavascriptInterface注解
    @JavascriptInterface
    public void hello(String msg) {
        System.out.println("JS调用了Android的hello方法");
    }

    @JavascriptInterface
    public void closeActivity(){
        if(context!=null){
            context.finish();
        }
    }


}
