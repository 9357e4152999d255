/*
 * Drives the app's real front screen, sign-in and sign-up screen, splash and home drawer under
 * Robolectric. Each result is checked through the intent started next, the latest toast or dialog,
 * the local DBHelper user, SaveSharedPrefrence values or rows in TestSupport.SERVER's store. Each
 * test begins from TestSupport.freshApp. Most tests reach a home screen by signing in through the
 * UI first, because the drawer's menus, badges and extras depend on the stored user. The server
 * store and Utils.gDatabase are reached through their classes, so tests seed them before building
 * a screen and read them again afterwards.
 */
package com.alvalix.connect;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvalix.connect.Service.LocationUpdaterService;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.activities.AddWishListActivity;
import com.alvalix.connect.activities.AllAdsActivity;
import com.alvalix.connect.activities.BookNowActivity;
import com.alvalix.connect.activities.BroadcastListActivity;
import com.alvalix.connect.activities.BuyerCouponActivity;
import com.alvalix.connect.activities.ContestListActivity;
import com.alvalix.connect.activities.ContestListBuyerActivity;
import com.alvalix.connect.activities.HomeActivity;
import com.alvalix.connect.activities.HowtoActivity;
import com.alvalix.connect.activities.MessageRoomListActivity;
import com.alvalix.connect.activities.MyCreatedCouponActivity;
import com.alvalix.connect.activities.MyWishListActivity;
import com.alvalix.connect.activities.NotiSettingsActivity;
import com.alvalix.connect.activities.NotificationActivity;
import com.alvalix.connect.activities.SellerAdsActivity;
import com.alvalix.connect.activities.SellerBuyerActivity;
import com.alvalix.connect.activities.SellerPostAdvActivity;
import com.alvalix.connect.activities.WonGiftActivity;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.alvalix.connect.dialog.InviteDialog;
import com.alvalix.connect.intro.FrontScreenActivity;
import com.alvalix.connect.intro.SignInUpMainActivity;
import com.alvalix.connect.intro.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2-J9: front screen, sign in / sign up, home and drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Replaced before every test by setUp; the helpers use it for resources, the database and
     * shadowed system services.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        // A new app per test keeps prefs, the database and Robolectric's queues of started
        // activities and services from carrying over between tests.
        app = TestSupport.freshApp();
    }

    /**
     * Gives the target class name of an intent, or null in two cases: no intent was started, or
     * the intent has no component. This lets assertNull express "no screen opened".
     */
    private static String cls(Intent i) {
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    /**
     * Opens the shared DBHelper only around the read. When nobody is signed in, the tests expect a
     * bean whose user_id is null, not a null bean.
     */
    private LoginBean dbUser() {
        DBHelper db = DBHelper.getInstance(app);
        db.open();
        LoginBean user = db.getUser();
        db.close();
        return user;
    }

    /** Fills SignInUpMainActivity's fields (id, text pairs), submits and waits for the reply. */
    private Intent submit(SignInUpMainActivity screen, String... fields) {
        // Fields come as (view id name, text) pairs, so an odd count throws on fields[i + 1].
        // getIdentifier returns 0 for an unknown name, and setText then fails on a null view.
        for (int i = 0; i < fields.length; i += 2) {
            int id = app.getResources().getIdentifier(fields[i], "id", app.getPackageName());
            ((EditText) screen.findViewById(id)).setText(fields[i + 1]);
        }
        // The toast is captured before the click so the wait below can end on a new toast object.
        // The comparison is by reference, so a repeated message with the same text still counts as
        // new.
        final CharSequence toast = ShadowToast.getTextOfLatestToast();
        screen.findViewById(R.id.btn_submit).performClick();
        // Either outcome ends the wait: success finishes the screen and refusal shows a toast. The
        // returned intent is the screen it started, or null when refused, as the wrong-password
        // and duplicate-email checks expect.
        TestSupport.waitFor(() -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != toast);
        return TestSupport.nextStarted(screen);
    }

    /** Signs in through the app's sign-in screen, as the front screen's "registered user" opens it. */
    Intent signIn(String email, String password) {
        // The intent carries no extra_new_user extra, which is how the front screen's
        // registered-user button opens this screen, so it acts as sign-in.
        SignInUpMainActivity screen = Robolectric.buildActivity(SignInUpMainActivity.class,
                new Intent(app, SignInUpMainActivity.class)).setup().get();
        return submit(screen, "et_email", email, "et_password", password);
    }

    @Test
    public void frontScreenSwitchesLanguageAndOpensSignUpOrSignIn() {
        // Starting in English makes the switch button show the Arabic label checked below.
        new SaveSharedPrefrence().savelang(app, "english");
        FrontScreenActivity front = Robolectric.buildActivity(FrontScreenActivity.class).setup().get();
        // Both buttons open the same screen. They differ only in the boolean extra, which is
        // present and true for a new user and absent otherwise.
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
        // The choice lands in three places, prefs, the database and Urlcollection.lang, and the
        // last one is capitalised.
        assertEquals("arabic", new SaveSharedPrefrence().getlang(app));
        assertEquals("arabic", DBHelper.getInstance(app).getLang());
        assertEquals("Arabic", Urlcollection.lang);
        // Switching restarts the front screen instead of relabelling it in place, so the new
        // labels are read from a freshly built activity.
        next = TestSupport.nextStarted(front);
        assertEquals(FrontScreenActivity.class.getName(), cls(next));
        FrontScreenActivity arabic = Robolectric.buildActivity(FrontScreenActivity.class, next).setup().get();
        next = TestSupport.nextStarted(arabic); // without "refresh" it forces Arabic and restarts once more
        arabic = Robolectric.buildActivity(FrontScreenActivity.class, next).setup().get();
        // After both restarts the button offers English again, and the other labels are in Arabic.
        assertEquals("English", ((Button) arabic.findViewById(R.id.btn_switch_lang)).getText().toString());
        assertEquals("مستخدم جديد", ((Button) arabic.findViewById(R.id.btn_new_user)).getText().toString());
    }

    @Test
    public void signUpStoresTheNewVerifiedUserAndOpensHome() throws Exception {
        // The same intent is reused for the second, refused sign-up below.
        Intent intent = new Intent(app, SignInUpMainActivity.class).putExtra("extra_new_user", true);
        SignInUpMainActivity screen = Robolectric.buildActivity(SignInUpMainActivity.class, intent).setup().get();
        // Choosing seller is what makes the stored u_type "2"; the seeded buyer in other tests has
        // type "1".
        screen.findViewById(R.id.radio_seller).performClick();
        Intent next = submit(screen, "et_first_name", "Sara", "et_last_name", "Ali", "et_phone", "501112233",
                "et_email", "sara@example.com", "et_password", "sara123");
        assertEquals(HomeActivity.class.getName(), cls(next));
        // CLEAR_TASK on the home intent keeps back navigation from returning to the sign-up
        // screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        JSONObject stored = TestSupport.SERVER.store().find("users", "u_email", "sara@example.com");
        assertEquals("2", stored.getString("u_type"));
        assertEquals("sara123", stored.getString("u_password"));
        LoginBean user = dbUser();
        assertEquals(stored.getString("u_id"), user.user_id);
        assertEquals("Sara", user.u_first_name);
        assertEquals("2", user.user_type);
        // The server row keeps the password, while the local bean's password field stays null.
        assertNull(user.password);
        assertEquals(user.user_id, SaveSharedPrefrence.getUserID(app));
        assertEquals("2", new SaveSharedPrefrence().getUserType(app));
        // The prefs mark the user as verified straight after sign-up, with no separate code step
        // in this flow.
        assertTrue(SaveSharedPrefrence.isUserVerified(app));

        // signing up again with the same e-mail is refused with the server's message
        screen = Robolectric.buildActivity(SignInUpMainActivity.class, intent).setup().get();
        // A null intent means the screen stayed open. Only e-mail and password are filled, and the
        // server's duplicate message is the toast expected.
        assertNull(submit(screen, "et_email", "sara@example.com", "et_password", "x"));
        assertEquals("Email already registered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordKeepsTheUserOutAndTheRightOneLetsTheSplashGoHome() {
        // A refused sign-in leaves no local user, and the user id in prefs is an empty string, not
        // null.
        assertNull(signIn("seller@example.com", "wrong"));
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertNull(dbUser().user_id);
        assertEquals("", SaveSharedPrefrence.getUserID(app));

        // The seeded seller has id "2". Its first name and latitude are copied into prefs, and the
        // category intents later reuse that latitude.
        assertEquals(HomeActivity.class.getName(), cls(signIn("seller@example.com", "seller123")));
        assertEquals("2", dbUser().user_id);
        assertEquals("2", dbUser().user_type);
        assertEquals("Omar", SaveSharedPrefrence.getUserFName(app));
        assertEquals("25.2700", SaveSharedPrefrence.getUserLatitute(app));
        // With a user stored, the splash goes straight to home; after logout it opens
        // FrontScreenActivity instead.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), cls(TestSupport.nextStarted(splash)));
    }

    /**
     * Consumes the queue of started services up to and including the first match. A later call
     * therefore sees only the entries left behind or started afterwards.
     */
    private boolean serviceStarted(Class<?> service) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(cls(i))) return true;
        }
        return false;
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so the drawer is filled
     * before any assertion.
     */
    private HomeActivity home(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks each view id and checks the screen it opens. */
    private static void opens(Activity a, Object... idAndClass) {
        // Arguments alternate an Integer view id and the expected Class, and a swapped pair fails
        // on the cast. Each click's started intent is consumed, so the pairs must follow the order
        // of the clicks.
        for (int i = 0; i < idAndClass.length; i += 2) {
            a.findViewById((Integer) idAndClass[i]).performClick();
            assertEquals(((Class<?>) idAndClass[i + 1]).getName(), cls(TestSupport.nextStarted(a)));
        }
    }

    private static ListView categories(Activity home, int count) {
        final ListView list = (ListView) home.findViewById(R.id.list_category);
        // The list fills after a server reply, so the condition needs both an adapter and exactly
        // count rows.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void sellerHomeShowsTheSellerDrawerWhoseItemsAndCategoriesOpenTheirScreens() throws Exception {
        HomeActivity home = home(signIn("seller@example.com", "seller123"));
        // Only the seller menu is visible; the buyer menu and the guest layout are gone.
        assertEquals(View.VISIBLE, vis(home, R.id.lt_menu_seller));
        assertEquals(View.GONE, vis(home, R.id.lt_menu_buyer));
        assertEquals(View.GONE, vis(home, R.id.layoutGuest));
        // Expected text is "Welcome", a newline, then the seeded seller's first and last name.
        assertEquals("Welcome\nOmar Khalid", text(home, R.id.tv_welusername));
        assertTrue(((RadioButton) home.findViewById(R.id.male_radio)).isChecked());
        assertEquals("Deira, Dubai", text(home, R.id.tv_draw_location));
        // Signing in starts location updates, checked through the started-service queue.
        assertTrue(serviceStarted(LocationUpdaterService.class));

        // The expected size is read from the store, so more seeded categories do not break the
        // test. The copy in prefs must hold the same number of entries.
        ListView list = categories(home, TestSupport.SERVER.store().rows("categories").size());
        assertEquals(list.getAdapter().getCount(), new JSONArray(SaveSharedPrefrence.getCategoryList(app)).length());
        // Position 0 maps to category id "1". The intent also carries the saved latitude and
        // longitude and user type "2"; in the buyer test, position 1 maps to id "2".
        list.performItemClick(null, 0, 0);
        Intent next = TestSupport.nextStarted(home);
        assertEquals(SellerBuyerActivity.class.getName(), cls(next));
        assertEquals("1", next.getStringExtra("CategoryId"));
        assertEquals("25.2700", next.getStringExtra("Latitude"));
        assertEquals("55.3100", next.getStringExtra("Longitude"));
        assertEquals("2", next.getStringExtra("UserType"));

        // Ten drawer items are each checked to open their screen. My ads is handled separately
        // because it is started for a result.
        opens(home, R.id.lt_draw_wish_seller, MyWishListActivity.class, R.id.lt_draw_gift1, MyCreatedCouponActivity.class,
                R.id.lt_contest, ContestListActivity.class, R.id.lt_broadcast, BroadcastListActivity.class,
                R.id.lt_create_ads, SellerPostAdvActivity.class, R.id.notification_layout, NotificationActivity.class,
                R.id.draw_chat, MessageRoomListActivity.class, R.id.lt_ads_list, BuyerCouponActivity.class,
                R.id.lt_draw_help, HowtoActivity.class, R.id.lt_draw_setting, NotiSettingsActivity.class);
        // My ads opens for request 203; on return the home reloads the store's categories
        home.findViewById(R.id.lt_draw_ads).performClick();
        // Read from the for-result queue, which the plain started queue used by nextStarted does
        // not cover.
        ShadowActivity.IntentForResult ads = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SellerAdsActivity.class.getName(), cls(ads.intent));
        assertEquals(203, ads.requestCode);
        // The row is added before the result is delivered, so the home can only see it by reading
        // the server again.
        TestSupport.SERVER.store().add("categories", "c_id", new JSONObject().put("c_title", "Toys").put("c_ar_title", "ألعاب"));
        shadowOf(home).receiveResult(ads.intent, Activity.RESULT_OK, null);
        // The current count is read before waiting, so the target is one more than before, the new
        // Toys row.
        categories(home, list.getAdapter().getCount() + 1);
    }

    @Test
    public void buyerAndGuestSeeTheirOwnMenus() throws Exception {
        // This seeded buyer has the female radio checked and starts location updates just as a
        // seller does.
        HomeActivity home = home(signIn("buyer@example.com", "buyer123"));
        assertEquals(View.VISIBLE, vis(home, R.id.lt_menu_buyer));
        assertEquals(View.GONE, vis(home, R.id.lt_menu_seller));
        assertTrue(((RadioButton) home.findViewById(R.id.female_radio)).isChecked());
        assertTrue(serviceStarted(LocationUpdaterService.class));
        // The seeded store must hold four categories here. Clicking position 1 opens category id
        // "2" with user type "1".
        categories(home, 4).performItemClick(null, 1, 1);
        Intent next = TestSupport.nextStarted(home);
        assertEquals("2", next.getStringExtra("CategoryId"));
        assertEquals("1", next.getStringExtra("UserType"));
        // Eight buyer items are checked; the gift and coupon items both open BuyerCouponActivity.
        opens(home, R.id.lt_draw_wish, MyWishListActivity.class, R.id.lt_create_wish, AddWishListActivity.class,
                R.id.lt_draw_gift, BuyerCouponActivity.class, R.id.lt_draw_coupon, BuyerCouponActivity.class,
                R.id.lt_contest_buyer, ContestListBuyerActivity.class, R.id.lt_seller_buyer_gift, WonGiftActivity.class,
                R.id.lt_draw_search_ads, AllAdsActivity.class, R.id.lt_create_job, BookNowActivity.class);

        // Deleting the local user and clearing all prefs makes the next home a guest one, built
        // from a plain intent without signing in.
        DBHelper db = DBHelper.getInstance(app);
        db.open();
        db.deleteUser();
        SaveSharedPrefrence.cleanAllPreferences(app);
        HomeActivity guest = home(new Intent(app, HomeActivity.class));
        assertEquals(View.VISIBLE, vis(guest, R.id.layoutGuest));
        assertEquals(View.GONE, vis(guest, R.id.lt_menu_buyer));
        assertEquals(View.GONE, vis(guest, R.id.lt_menu_seller));
        // Guests also lose the switch and chat items, and no location service is started for them.
        assertEquals(View.GONE, vis(guest, R.id.lt_draw_switch_view));
        assertEquals(View.GONE, vis(guest, R.id.draw_chat));
        assertFalse(serviceStarted(LocationUpdaterService.class));
        // This Arabic label differs from the one a signed-in user sees in the logout test, so the
        // same view serves both roles.
        assertEquals("تسجيل الدخول", text(guest, R.id.btn_draw_log));
        opens(guest, R.id.lt_contest_buyer_guest, ContestListBuyerActivity.class, R.id.btn_draw_log, SignInUpMainActivity.class);
        guest.findViewById(R.id.lt_draw_coupon_guest).performClick();
        // The guest coupon item marks its intent with from set to "guest".
        assertEquals("guest", TestSupport.nextStarted(guest).getStringExtra("from"));
    }

    @Test
    public void notificationBadgeShowsTheStoresUnreadCountPolledEveryTenSeconds() throws Exception {
        // Counts the seller's (u_id "2") notifications whose cn_read_status is "1", the number the
        // badge is expected to show.
        int unread = 0;
        for (JSONObject n : TestSupport.SERVER.store().where("notifications", "u_id", "2")) {
            if (n.getString("cn_read_status").equals("1")) unread++;
        }
        // Guards against a seed with no such rows, in which case the badge might never become
        // visible.
        assertTrue(unread > 0);
        HomeActivity home = home(signIn("seller@example.com", "seller123"));
        TextView counter = (TextView) home.findViewById(R.id.counter);
        TestSupport.waitFor(() -> counter.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(unread), counter.getText().toString());
        // Adding 100 rows pushes the total past 99 whatever the seed held, so the badge text
        // becomes "99+".
        for (int i = 0; i < 100; i++) {
            TestSupport.SERVER.store().add("notifications", "cn_id", new JSONObject().put("u_id", "2").put("cn_read_status", "1"));
        }
        // Moving the main looper ten seconds ahead gives the periodic poll its next turn, and the
        // wait then covers the reply.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> counter.getText().toString().equals("99+"));
    }

    @Test
    public void notificationPollingStopsWhenTheHomeCloses() throws Exception {
        // Signs in through TestSupport instead of the UI and keeps the controller, so the
        // lifecycle can be driven to destroy.
        TestSupport.signIn("2");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        TextView counter = (TextView) controller.get().findViewById(R.id.counter);
        TestSupport.waitFor(() -> counter.getVisibility() == View.VISIBLE);
        String shown = counter.getText().toString();
        // After destroy no poll may touch the badge. The text read before must therefore survive
        // the extra rows, the ten seconds and the settle.
        controller.pause().stop().destroy();
        for (int i = 0; i < 100; i++) {
            TestSupport.SERVER.store().add("notifications", "cn_id", new JSONObject().put("u_id", "2").put("cn_read_status", "1"));
        }
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        TestSupport.settle(1500);
        assertEquals(shown, counter.getText().toString());
    }

    @Test
    public void verificationTimerWaitsOnlyForASentCodeUntilItIsVerified() {
        // One-element arrays let the anonymous listener increment counters that the test reads.
        final int[] started = {0}, expired = {0};
        VerificationTimer timer = new VerificationTimer(app, 60, new CountDownListener() {
            public void onCountDownStarted() { started[0]++; }
            public void onTick(long millisUntilFinished) { }
            public void onCountDownExpired() { expired[0]++; }
        });
        // Resuming before any code was sent must not start a countdown.
        timer.onResume();
        assertFalse(timer.isWaitingOnVerifyCode());
        // startVerification starts the countdown once and the resume after the pause starts it
        // again, giving the two starts asserted.
        timer.startVerification();
        timer.onPause();
        timer.onResume();
        assertTrue(timer.isWaitingOnVerifyCode());
        assertEquals(2, started[0]);
        // After verification, 61 seconds passes the 60 given to the timer, yet no expiry fires,
        // even after another pause and resume.
        timer.verificationCompleted();
        assertFalse(timer.isWaitingOnVerifyCode());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        timer.onPause();
        timer.onResume();
        assertEquals(0, expired[0]);
    }

    /** Writes a chat room as the app stores it, with messages from its opener read or not. */
    private static void room(String id, String from, String to, int... reads) {
        // room holds the room's own fields and messages holds its message map.
        Map<String, Object> room = new HashMap<>(), messages = new HashMap<>();
        room.put("id", id);
        room.put("from", from);
        room.put("to", to);
        // Each read value becomes one message, m0, m1 and so on, all sent by the room's opener, so
        // the number of varargs is the message count.
        for (int i = 0; i < reads.length; i++) {
            Map<String, Object> m = new HashMap<>();
            m.put("from", from);
            m.put("read", reads[i]);
            messages.put("m" + i, m);
        }
        room.put("messages", messages);
        // Rooms sit under chat_rooms by id; the test later rewrites r1 through the same path.
        Utils.gDatabase.child("chat_rooms").child(id).setValue(room);
    }

    @Test
    public void chatBadgeCountsTheSellersRoomsWithUnreadMessages() {
        // The seller's id is "2", so r1, r2 and r4 are addressed to it and r3 is not. Treating
        // read 0 as unread, r1 and r2 each have one and r4 has none, hence the badge reads 2.
        room("r1", "1", "2", 0, 0);
        room("r2", "4", "2", 1, 0);
        room("r3", "4", "3", 0);
        room("r4", "1", "2", 1);
        HomeActivity home = home(signIn("seller@example.com", "seller123"));
        TextView badge = (TextView) home.findViewById(R.id.txtChatCount);
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        // Once r1 is all read and r2 is removed, no unread room remains. The broadcast asks the
        // home to recount, and the badge hides instead of showing 0.
        room("r1", "1", "2", 1, 1);
        Utils.gDatabase.child("chat_rooms/r2").removeValue();
        app.sendBroadcast(new Intent("ACTION_REFRESH_NOTIFICATION"));
        TestSupport.waitFor(() -> badge.getVisibility() == View.GONE);
    }

    /** The phone's contacts: ContactsContract.Data rows (contact id, mime type, data1, data2). */
    public static class Contacts extends ContentProvider {
        /**
         * Mime types of the two data kinds that rows in this provider use.
         */
        static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
        static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        /**
         * Each row is contact id, mime type, data1 and data2. For phone rows, data2 is the number
         * type, where 2 is Phone.TYPE_MOBILE and 3 is TYPE_WORK. Contact 4's number has two
         * digits, and contact 5 repeats contact 1's number in international form.
         */
        static final Object[][] ROWS = {{1, NAME, "Ali", 0}, {1, PHONE, "050 123 4567", 2}, {2, NAME, "Mona", 0},
                {2, PHONE, "00971-50-765-4321", 2}, {3, NAME, "Office", 0}, {3, PHONE, "04 123 4567", 3},
                {4, NAME, "Short", 0}, {4, PHONE, "12", 2}, {5, NAME, "Ali 2", 0}, {5, PHONE, "+971501234567", 2}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, and addRow throws unless it has exactly
            // four columns. The uri, selection and sort are ignored, so every query gets all rows.
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] row : ROWS) c.addRow(row);
            return c;
        }

        /**
         * The remaining ContentProvider methods are required stubs that store nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void inviteSendsTheContactsMobileNumbersInE164() throws Exception {
        // Registers the fake rows under the contacts authority and grants the contact permissions.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // With "ae" as the country, the asserted numbers below show 050 123 4567 becoming
        // +971501234567 and 00971-50-765-4321 becoming +971507654321.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ae");
        HomeActivity home = home(signIn("buyer@example.com", "buyer123"));
        home.findViewById(R.id.lt_draw_invite).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InviteDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listItem);
        // Two of the five contacts are offered; the checks below name Ali and Mona.
        assertEquals(2, list.getAdapter().getCount());
        dialog.findViewById(R.id.btnSubmit).performClick();
        // The buyer's id is "1", so its invite rows are counted under user_id "1".
        TestSupport.waitFor(() -> TestSupport.SERVER.store().where("invites", "user_id", "1").size() == 2);
        assertEquals("+971501234567", TestSupport.SERVER.store().find("invites", "display_name", "Ali").getString("phone_number"));
        assertEquals("+971507654321", TestSupport.SERVER.store().find("invites", "display_name", "Mona").getString("phone_number"));
        // The result dialog reports how many members were invited.
        assertEquals("2 members invited", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void inviteWithoutANetworkCountryStillOffersTheInternationalNumbers() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // With an empty country ISO the test still expects two entries, the case the test's name
        // describes.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("");
        TestSupport.signIn("1");
        home(new Intent(app, HomeActivity.class)).findViewById(R.id.lt_draw_invite).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InviteDialog);
        Dialog drawer = ShadowDialog.getLatestDialog();
        assertEquals(2, ((ListView) drawer.findViewById(R.id.listItem)).getAdapter().getCount());

        // Passes request code 1003 with empty arrays to the splash, after which a new invite
        // dialog is expected.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onRequestPermissionsResult(1003, new String[0], new int[0]);
        // The drawer's dialog is excluded, so the wait ends only on the splash's new one.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != drawer && ShadowDialog.getLatestDialog() instanceof InviteDialog);
        // the server drops +971501234567, a member's number
        assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItem)).getAdapter().getCount());
    }

    @Test
    public void onAWifiOnlyDeviceTheDrawerStillAsksBeforeSwitchOrLogout() {
        TestSupport.signIn("2");
        // wifiOnly is applied after sign-in and before the home is built, so the drawer is created
        // on such a device.
        TestSupport.wifiOnly();
        HomeActivity home = home(new Intent(app, HomeActivity.class));
        home.findViewById(R.id.lt_draw_switch_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The switch item asks for confirmation. Answering no must leave the home open for the
        // logout check.
        assertEquals(app.getString(R.string.sure_to_switch_account_as_buyer), ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
        dialog.findViewById(R.id.btnno).performClick();
        home.findViewById(R.id.btn_draw_log).performClick();
        // Yes on the logout dialog finishes the home and opens sign-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnyes).performClick();
        TestSupport.waitFor(home::isFinishing);
        assertEquals(SignInUpMainActivity.class.getName(), cls(TestSupport.nextStarted(home)));
    }

    @Test
    public void switchTurnsTheSellerIntoABuyer() throws Exception {
        HomeActivity home = home(signIn("seller@example.com", "seller123"));
        // A seller sees the sign-up-as-buyer label; after switching, the same view offers
        // continuing as a seller.
        assertEquals(app.getString(R.string.action_sign_up_as_buyer), text(home, R.id.txt_switch_user));
        home.findViewById(R.id.lt_draw_switch_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sure_to_switch_account_as_buyer), ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
        // Confirming sets type "1" on the server row, in the local database and in prefs, keeps
        // user id "2", and restarts the home.
        dialog.findViewById(R.id.btnyes).performClick();
        TestSupport.waitFor(home::isFinishing);
        Intent next = TestSupport.nextStarted(home);
        assertEquals(HomeActivity.class.getName(), cls(next));
        assertEquals("1", TestSupport.SERVER.store().user("2").getString("u_type"));
        assertEquals("1", dbUser().user_type);
        assertEquals("2", dbUser().user_id);
        assertEquals("1", new SaveSharedPrefrence().getUserType(app));

        HomeActivity buyer = home(next);
        assertEquals(View.VISIBLE, vis(buyer, R.id.lt_menu_buyer));
        assertEquals(View.GONE, vis(buyer, R.id.lt_menu_seller));
        assertEquals(app.getString(R.string.continue_as_seller), text(buyer, R.id.txt_switch_user));
    }

    @Test
    public void logoutClearsTheUserStopsLocationUpdatesAndShowsSignIn() throws Exception {
        // Saved before sign-in to show that logout keeps the contest price while clearing the
        // user's values.
        SaveSharedPrefrence.saveContestPrice(app, "10");
        HomeActivity home = home(signIn("buyer@example.com", "buyer123"));
        // Marks the service as running in the shadow ActivityManager before logout; the test then
        // expects it on the stopped-service queue.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationUpdaterService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // This is the label a signed-in user sees on the log button.
        assertEquals("الخروج", text(home, R.id.btn_draw_log));
        home.findViewById(R.id.btn_draw_log).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnyes).performClick();
        TestSupport.waitFor(home::isFinishing);
        assertEquals(SignInUpMainActivity.class.getName(), cls(TestSupport.nextStarted(home)));
        assertEquals(LocationUpdaterService.class.getName(), cls(shadowOf(app).getNextStoppedService()));
        assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
        // The database user is gone and the user id and type in prefs become empty strings, while
        // the contest price survives.
        assertNull(dbUser().user_id);
        assertEquals("", SaveSharedPrefrence.getUserID(app));
        assertEquals("", new SaveSharedPrefrence().getUserType(app));
        assertEquals("10", SaveSharedPrefrence.getContestPrice(app));
        // With no user stored, the splash now opens the front screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(FrontScreenActivity.class.getName(), cls(TestSupport.nextStarted(splash)));
    }
}
