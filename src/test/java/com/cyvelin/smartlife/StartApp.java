package com.cyvelin.smartlife;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelin.smartlife.view.activity.OneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test suite): starts the stand-ins, then the app under
 * Robolectric as Android starts it, follows the screens it opens, and prints the screen it reaches.
 * With -Dstart.login=phone:password it logs in on the login screen (the stand-in's demo account is
 * 13800000000:123456) and prints the main screen.
 * mvn -B -q test -Dtest=StartApp [-Dstart.login=13800000000:123456]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.start();
        try {
            print(open());
        } finally {
            StandIns.stop();
        }
    }

    private static Activity open() throws Exception {
        String login = System.getProperty("start.login");
        if (login != null && login.contains(":")) {
            return StandIns.loginToMain(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
        }
        Activity screen = Robolectric.buildActivity(OneActivity.class).setup().get();
        while (true) {
            Intent next;
            try {
                next = StandIns.nextStarted(5000);
            } catch (AssertionError noMore) {
                break;
            }
            System.out.println("opened " + next.getComponent().getClassName());
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        return screen;
    }

    private static void print(Activity screen) throws Exception {
        StandIns.idle(3000);
        System.out.println("=== screen reached: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
