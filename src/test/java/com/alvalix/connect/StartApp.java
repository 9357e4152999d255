package com.alvalix.connect;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;

import com.alvalix.connect.activities.HomeActivity;
import com.alvalix.connect.intro.FrontScreenActivity;
import com.alvalix.connect.intro.SignInUpMainActivity;
import com.alvalix.connect.intro.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches SplashActivity as Android would, follows each activity the
 * app starts, prints each screen's class and writes a PNG of it to target/screens/. With
 * -Dconnect.user=EMAIL:PASSWORD it taps "registered user" on the front screen and signs in there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("connect.user");
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int n = 1; activity != null && n <= 10; n++) {
            TestSupport.settle(2000);
            String name = n + "-" + activity.getClass().getSimpleName();
            System.out.println("screen " + name + " (" + activity.getClass().getName() + ")");
            TestSupport.shot(activity, name);
            if (activity instanceof HomeActivity) {
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
                TestSupport.settle(500);
                TestSupport.shot(activity, name + "-drawer");
            }
            Intent next = TestSupport.nextStarted(activity);
            if (next == null && user != null) {
                next = signIn(activity, user);
            }
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Drives the front screen and the sign-in screen the way a person would. */
    private static Intent signIn(Activity activity, String user) {
        if (activity instanceof FrontScreenActivity) {
            activity.findViewById(R.id.btn_register_user).performClick();
        } else if (activity instanceof SignInUpMainActivity) {
            ((EditText) activity.findViewById(R.id.et_email)).setText(user.substring(0, user.indexOf(':')));
            ((EditText) activity.findViewById(R.id.et_password)).setText(user.substring(user.indexOf(':') + 1));
            activity.findViewById(R.id.btn_submit).performClick();
            TestSupport.settle(2000);
        }
        return TestSupport.nextStarted(activity);
    }
}
