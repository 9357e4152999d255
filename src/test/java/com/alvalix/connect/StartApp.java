package com.alvalix.connect;

import android.app.Activity;
import android.content.Intent;

import com.alvalix.connect.intro.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches SplashActivity as Android would, follows each activity the
 * app starts, prints each screen's class and writes a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int n = 1; activity != null && n <= 10; n++) {
            TestSupport.settle(2000);
            String name = n + "-" + activity.getClass().getSimpleName();
            System.out.println("screen " + name + " (" + activity.getClass().getName() + ")");
            TestSupport.shot(activity, name);
            Intent next = TestSupport.nextStarted(activity);
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
