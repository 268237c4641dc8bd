/*
 * Checks app start-up: the application object is MyApplication and also serves as IotApplication's
 * instance, the splash screen leads to login and closes, and login refuses empty fields one at a
 * time, the number before the password.
 */
package com.cyvelin.smartlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyvelin.smartlife.view.MyApplication;
import com.cyvelin.smartlife.view.activity.LoginActivity;
import com.cyvelin.smartlife.view.activity.OneActivity;
import com.gartalin.mesh.IotApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensLoginAndEmptyFieldsAreRefused() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // MyApplication.app and IotApplication.getInstance() must be the same object, so code on
        // either side reaches one application.
        assertSame(MyApplication.app, IotApplication.getInstance());

        // The splash screen moves on by itself; follow waits up to 6000 ms for LoginActivity.
        OneActivity splash = Robolectric.buildActivity(OneActivity.class).setup().get();
        LoginActivity login = StandIns.follow(LoginActivity.class, 6000);
        assertTrue(splash.isFinishing());

        EditText number = login.findViewById(R.id.edit_number);
        EditText password = login.findViewById(R.id.edit_pwd);
        // With both fields empty, only the number gets the not_null error.
        login.findViewById(R.id.buttom_login).performClick();
        assertEquals(login.getString(R.string.not_null), String.valueOf(number.getError()));

        // Once a number is entered, its error is cleared and the same check moves on to the
        // password.
        number.setText("13800000000");
        login.findViewById(R.id.buttom_login).performClick();
        assertNull(number.getError());
        assertEquals(login.getString(R.string.not_null), String.valueOf(password.getError()));
    }
}
