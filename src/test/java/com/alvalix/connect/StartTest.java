/*
 * Checks the first launch path: SplashActivity must start FrontScreenActivity, and that screen's
 * WebView must load HTML embedding the video named in the store's home_video setting. The test
 * waits on the main looper until the WebView has received data, then looks for "embed/" followed
 * by the video id.
 */
package com.alvalix.connect;

import android.content.Intent;
import android.webkit.WebView;

import com.alvalix.connect.intro.FrontScreenActivity;
import com.alvalix.connect.intro.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartGoesToFrontScreenWhichPlaysTheStoredIntroVideo() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestSupport.nextStarted(splash);
        assertEquals(FrontScreenActivity.class.getName(), next.getComponent().getClassName());

        String video = TestSupport.SERVER.store().settings().optString("home_video");
        // The id is everything after "v="; if the setting has no "v=", indexOf gives -1, so
        // substring(1) drops only the first character.
        String id = video.substring(video.indexOf("v=") + 2);
        final FrontScreenActivity front = Robolectric.buildActivity(FrontScreenActivity.class, next).setup().get();
        final WebView web = (WebView) front.findViewById(R.id.web_video);
        TestSupport.waitFor(() -> shadowOf(web).getLastLoadData() != null);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("embed/" + id));
    }
}
