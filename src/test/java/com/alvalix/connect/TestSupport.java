package com.alvalix.connect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.facebook.FacebookSdk;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once, points the app at it, and waits for the app's replies.
 */
public final class TestSupport {

    public static final BackendServer SERVER = startServer();

    private TestSupport() {
    }

    private static BackendServer startServer() {
        BackendServer server = BackendServer.start(0);
        System.setProperty("connect.server", server.url());
        return server;
    }

    /** Starts a case from the seed data. */
    public static void resetStore() {
        SERVER.reset();
    }

    /**
     * Starts a case as on a fresh install: the seed data, no singletons or chat listeners left over
     * from an earlier case's app (they outlive it in this JVM), and both networks up.
     */
    public static Application freshApp() throws Exception {
        resetStore();
        Application app = RuntimeEnvironment.getApplication();
        setStatic(DBHelper.class, "dbHelper", null);
        setStatic(FacebookSdk.class, "applicationContext", app);
        Class<?> tree = Class.forName("com.google.firebase.database.MemoryTree");
        Field instance = tree.getDeclaredField("INSTANCE");
        Field registrations = tree.getDeclaredField("registrations");
        instance.setAccessible(true);
        registrations.setAccessible(true);
        ((List<?>) registrations.get(instance.get(null))).clear();
        Utils.gDatabase.setValue(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        }
        return app;
    }

    /** A Wi-Fi-only device: the system has no mobile network at all. */
    public static void wifiOnly() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Signs a seed user in the way the drawer's account switch stores one: DB user row and prefs. */
    public static void signIn(String id) {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject u = SERVER.store().user(id);
        LoginBean bean = new LoginBean();
        bean.user_id = id;
        bean.email = u.optString("u_email");
        bean.user_type = u.optString("u_type");
        bean.u_first_name = u.optString("u_first_name");
        bean.u_last_name = u.optString("u_last_name");
        bean.u_image = u.optString("u_img");
        DBHelper db = DBHelper.getInstance(app);
        db.open();
        db.deleteUser();
        db.addUser(bean);
        db.setLang("english");
        db.close();
        SaveSharedPrefrence prefs = new SaveSharedPrefrence();
        SaveSharedPrefrence.saveUserID(app, id);
        prefs.saveUserType(app, bean.user_type);
        prefs.saveUserFName(app, bean.u_first_name);
        prefs.saveUserEmail(app, bean.email);
        prefs.saveUserLatitute(app, u.optString("u_latitute"));
        prefs.saveUserLongitute(app, u.optString("u_longitute"));
        prefs.savelang(app, "english");
    }

    /** Runs the main looper until the condition holds (the app's network replies arrive on it). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper for a while, for screens that have nothing to wait for. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The next activity the app asked to start, from any context. */
    public static Intent nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static void shot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
