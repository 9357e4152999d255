package com.alvalix.connect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.EditText;

import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.activities.HomeActivity;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.alvalix.connect.intro.FrontScreenActivity;
import com.alvalix.connect.intro.SignInUpMainActivity;
import com.alvalix.connect.intro.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2-J9: front screen, sign in / sign up, home and drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        app = RuntimeEnvironment.getApplication();
        Field f = DBHelper.class.getDeclaredField("dbHelper"); // the singleton outlives each test's app
        f.setAccessible(true);
        f.set(null, null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int t : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, t, 0, true, NetworkInfo.State.CONNECTED));
        }
    }

    private static String cls(Intent i) {
        return i == null ? null : i.getComponent().getClassName();
    }

    private LoginBean dbUser() {
        DBHelper db = DBHelper.getInstance(app);
        db.open();
        LoginBean user = db.getUser();
        db.close();
        return user;
    }

    /** Fills SignInUpMainActivity's fields (id, text pairs), submits and waits for the reply. */
    private Intent submit(SignInUpMainActivity screen, String... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            int id = app.getResources().getIdentifier(fields[i], "id", app.getPackageName());
            ((EditText) screen.findViewById(id)).setText(fields[i + 1]);
        }
        final CharSequence toast = ShadowToast.getTextOfLatestToast();
        screen.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(() -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != toast);
        return TestSupport.nextStarted(screen);
    }

    /** Signs in through the app's sign-in screen, as the front screen's "registered user" opens it. */
    Intent signIn(String email, String password) {
        SignInUpMainActivity screen = Robolectric.buildActivity(SignInUpMainActivity.class,
                new Intent(app, SignInUpMainActivity.class)).setup().get();
        return submit(screen, "et_email", email, "et_password", password);
    }

    @Test
    public void frontScreenSwitchesLanguageAndOpensSignUpOrSignIn() {
        new SaveSharedPrefrence().savelang(app, "english");
        FrontScreenActivity front = Robolectric.buildActivity(FrontScreenActivity.class).setup().get();
        front.findViewById(R.id.btn_new_user).performClick();
        Intent next = TestSupport.nextStarted(front);
        assertEquals(SignInUpMainActivity.class.getName(), cls(next));
        assertTrue(next.getBooleanExtra("extra_new_user", false));
        front.findViewById(R.id.btn_register_user).performClick();
        next = TestSupport.nextStarted(front);
        assertEquals(SignInUpMainActivity.class.getName(), cls(next));
        assertFalse(next.hasExtra("extra_new_user"));

        Button lang = (Button) front.findViewById(R.id.btn_switch_lang);
        assertEquals("العربية", lang.getText().toString());
        lang.performClick();
        assertEquals("arabic", new SaveSharedPrefrence().getlang(app));
        assertEquals("arabic", DBHelper.getInstance(app).getLang());
        assertEquals("Arabic", Urlcollection.lang);
        next = TestSupport.nextStarted(front);
        assertEquals(FrontScreenActivity.class.getName(), cls(next));
        FrontScreenActivity arabic = Robolectric.buildActivity(FrontScreenActivity.class, next).setup().get();
        next = TestSupport.nextStarted(arabic); // without "refresh" it forces Arabic and restarts once more
        arabic = Robolectric.buildActivity(FrontScreenActivity.class, next).setup().get();
        assertEquals("English", ((Button) arabic.findViewById(R.id.btn_switch_lang)).getText().toString());
        assertEquals("مستخدم جديد", ((Button) arabic.findViewById(R.id.btn_new_user)).getText().toString());
    }

    @Test
    public void signUpStoresTheNewVerifiedUserAndOpensHome() throws Exception {
        Intent intent = new Intent(app, SignInUpMainActivity.class).putExtra("extra_new_user", true);
        SignInUpMainActivity screen = Robolectric.buildActivity(SignInUpMainActivity.class, intent).setup().get();
        screen.findViewById(R.id.radio_seller).performClick();
        Intent next = submit(screen, "et_first_name", "Sara", "et_last_name", "Ali", "et_phone", "501112233",
                "et_email", "sara@example.com", "et_password", "sara123");
        assertEquals(HomeActivity.class.getName(), cls(next));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        JSONObject stored = TestSupport.SERVER.store().find("users", "u_email", "sara@example.com");
        assertEquals("2", stored.getString("u_type"));
        assertEquals("sara123", stored.getString("u_password"));
        LoginBean user = dbUser();
        assertEquals(stored.getString("u_id"), user.user_id);
        assertEquals("Sara", user.u_first_name);
        assertEquals("2", user.user_type);
        assertEquals(user.user_id, SaveSharedPrefrence.getUserID(app));
        assertEquals("2", new SaveSharedPrefrence().getUserType(app));
        assertTrue(SaveSharedPrefrence.isUserVerified(app));

        // signing up again with the same e-mail is refused with the server's message
        screen = Robolectric.buildActivity(SignInUpMainActivity.class, intent).setup().get();
        assertNull(submit(screen, "et_email", "sara@example.com", "et_password", "x"));
        assertEquals("Email already registered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordKeepsTheUserOutAndTheRightOneLetsTheSplashGoHome() {
        assertNull(signIn("seller@example.com", "wrong"));
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertNull(dbUser().user_id);
        assertEquals("", SaveSharedPrefrence.getUserID(app));

        assertEquals(HomeActivity.class.getName(), cls(signIn("seller@example.com", "seller123")));
        assertEquals("2", dbUser().user_id);
        assertEquals("2", dbUser().user_type);
        assertEquals("Omar", SaveSharedPrefrence.getUserFName(app));
        assertEquals("25.2700", SaveSharedPrefrence.getUserLatitute(app));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), cls(TestSupport.nextStarted(splash)));
    }
}
