/*
 * Robolectric tests for chat rooms and the notification list. They drive real activities and then
 * check what reached the Firebase chat_rooms node, TestSupport.SERVER's store, the notification
 * manager and the app's broadcasts. Each test starts from TestSupport.freshApp() and signs a seed
 * user in through signIn, then opens screens with openRoom, advertChat and send. rooms and
 * onlyMessage read the database back synchronously by waiting on a single-value listener, and
 * shows searches a view tree for visible text. The app answers asynchronously, so each check after
 * an action polls with TestSupport.waitFor or lets time pass with TestSupport.settle.
 */
package com.alvalix.connect;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalix.connect.activities.ContestDetailUserActivity;
import com.alvalix.connect.activities.MessageRoomActivity;
import com.alvalix.connect.activities.MessageRoomListActivity;
import com.alvalix.connect.activities.NotificationActivity;
import com.alvalix.connect.activities.SellerBroadcastDetailActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Replaced before each test; the broadcasts checked later with shadowOf(app) are the ones sent
     * through this instance.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshApp();
    }

    /** Stores a seed user the way the drawer's account switch does, and tells the app. */
    void signIn(String id) {
        TestSupport.signIn(id);
        // Signing in only stores the user; this broadcast makes screens that are already running
        // reload it, and settle(100) gives them time to do so before the next step.
        app.sendBroadcast(new Intent("ACTION_REFRESH_USER"));
        TestSupport.settle(100);
    }

    /** The advert screen's chat button: buyer "from" asks seller "to" about an advert. */
    MessageRoomActivity openRoom(Intent intent) {
        // setup() takes the activity through create, start and resume. The room counts as ready
        // only once the chat list has an adapter, and the short settle lets the messages loaded
        // with it bind.
        final MessageRoomActivity room = Robolectric.buildActivity(MessageRoomActivity.class, intent).setup().get();
        final StickyListHeadersListView list = (StickyListHeadersListView) room.findViewById(R.id.list_chat);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        TestSupport.settle(50);
        return room;
    }

    /**
     * The extras a room is found by: buyer, seller, advert id and the fixed product type Ads. The
     * second test shows that another buyer or another product_id gives a new room.
     */
    Intent advertChat(String from, String to, String advert) {
        return new Intent(app, MessageRoomActivity.class).putExtra("from", from).putExtra("to", to)
                .putExtra("product_id", advert).putExtra("product_type", "Ads");
    }

    /**
     * Nothing waits here, so callers poll for the outcome themselves.
     */
    void send(MessageRoomActivity room, String text) {
        ((EditText) room.findViewById(R.id.edit_message)).setText(text);
        room.findViewById(R.id.btn_send).performClick();
    }

    /** chat_rooms as the app stores it (plain maps). */
    @SuppressWarnings("unchecked")
    Map<String, Object> rooms() {
        // value[0] receives the snapshot and value[1] marks that the callback ran; an array lets
        // the anonymous listener write to them.
        final Object[] value = {null, false};
        // A single-value listener is removed after its first callback, so repeated calls do not
        // leave listeners behind.
        Utils.gDatabase.child("chat_rooms").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                value[0] = s.getValue();
                value[1] = true;
            }

            public void onCancelled(DatabaseError e) {
            }
        });
        TestSupport.waitFor(() -> (Boolean) value[1]);
        // A missing node reads as null; returning an empty map lets callers count rooms without a
        // null check.
        return value[0] == null ? new HashMap<String, Object>() : (Map<String, Object>) value[0];
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> onlyMessage() {
        // Assumes one room holding one message, since it takes the first of each; with no rooms at
        // all, iterator().next() throws NoSuchElementException.
        Map<String, Object> room = (Map<String, Object>) rooms().values().iterator().next();
        return (Map<String, Object>) ((Map<String, Object>) room.get("messages")).values().iterator().next();
    }

    /**
     * Depth-first walk that needs a TextView whose whole text equals text and which isShown, so it
     * and its ancestors are visible. "Hello" therefore does not match "Hello there", and a
     * matching but hidden view does not count.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void messageSentInRoomShowsAndNotifiesTheSellerWhoseOpeningMarksItRead() {
        signIn("1");
        // Buyer 1 opens a chat with seller 2 about advert 1.
        final MessageRoomActivity buyerRoom = openRoom(advertChat("1", "2", "1"));
        // The seller is signed in on the other side while the buyer's room stays open.
        signIn("2");
        // The message goes out from the buyer's still open room while the signed-in user is the
        // seller, so the device's user is the recipient.
        send(buyerRoom, "Is the speaker still available?");
        TestSupport.waitFor(() -> shows(buyerRoom.getWindow().getDecorView(), "Is the speaker still available?"));

        // The stored message keeps the sender in from, starts with read 0 and has a numeric
        // time_stamp.
        Map<String, Object> message = onlyMessage();
        assertEquals("1", message.get("from"));
        assertEquals(0L, message.get("read"));
        assertTrue(message.get("time_stamp") instanceof Long);
        // The drawer reloads its unread badge on this broadcast.
        boolean refreshed = false;
        // Every broadcast sent on the app is checked; |= makes a single
        // ACTION_REFRESH_NOTIFICATION among them enough.
        for (Intent i : shadowOf(app).getBroadcastIntents()) refreshed |= "ACTION_REFRESH_NOTIFICATION".equals(i.getAction());
        assertTrue(refreshed);

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting happens asynchronously, so waitFor polls until the notification with id 111131
        // exists.
        TestSupport.waitFor(() -> shadowOf(nm).getNotification(111131) != null);
        Notification n = shadowOf(nm).getNotification(111131);
        assertEquals("Is the speaker still available?", shadowOf(n).getContentText().toString());
        // The PendingIntent keeps the intent it will start. That intent carries the buyer room's
        // from, to and product_id, so a tap leads back to the same room.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageRoomActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("from"));
        assertEquals("2", open.getStringExtra("to"));
        assertEquals("1", open.getStringExtra("product_id"));

        final MessageRoomActivity sellerRoom = openRoom(open);
        // Opening the room as the seller changes the message's read from 0 to 1. The title shows
        // the buyer's name, and a room count still at 1 shows that no second room was made.
        TestSupport.waitFor(() -> Long.valueOf(1).equals(onlyMessage().get("read")));
        assertEquals("Sara Ahmed", sellerRoom.getTitle().toString());
        assertEquals(1, rooms().size());
    }

    @Test
    public void roomListOpensEachRoomAndRoomsAreFoundPerBuyerSellerAndProduct() {
        signIn("1");
        // Buyer 1 sends one message to seller 2 about advert 1, reopens that room and opens one
        // for advert 2; buyer 4 opens one for advert 1. Only the reopening repeats a room, so
        // three rooms are expected.
        send(openRoom(advertChat("1", "2", "1")), "Hello");
        openRoom(advertChat("1", "2", "1"));
        openRoom(advertChat("1", "2", "2"));
        signIn("4");
        openRoom(advertChat("4", "2", "1"));
        TestSupport.settle(100);
        assertEquals(3, rooms().size());
        // Each room is stored under a key equal to its own id field.
        for (Object r : rooms().entrySet()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) r;
            assertEquals(e.getKey(), ((Map<?, ?>) e.getValue()).get("id"));
        }

        signIn("2");
        final MessageRoomListActivity list = Robolectric.buildActivity(MessageRoomListActivity.class).setup().get();
        final ListView rooms = (ListView) list.findViewById(R.id.list_rooms);
        // Seller 2's list must show the three rooms, and the wait on the message and the buyer's
        // name means rows bind their last message and the other party.
        TestSupport.waitFor(() -> rooms.getAdapter().getCount() == 3);
        TestSupport.waitFor(() -> shows(rooms, "Hello") && shows(rooms, "Yusuf Nasser"));
        // Tapping the first row starts MessageRoomActivity with buyer 1 as from, seller 2 as to
        // and the product type.
        rooms.performItemClick(rooms.getChildAt(0), 0, 0);
        Intent next = TestSupport.nextStarted(list);
        assertEquals(MessageRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("from"));
        assertEquals("2", next.getStringExtra("to"));
        assertEquals("Ads", next.getStringExtra("product_type"));
    }

    @Test
    public void ownMessageRaisesNoNotification() {
        signIn("1");
        final MessageRoomActivity room = openRoom(advertChat("1", "2", "1"));
        send(room, "From me");
        TestSupport.waitFor(() -> shows(room.getWindow().getDecorView(), "From me"));
        // The extra 300 ms gives any listener time to post; a size of 0 means no notification of
        // any id was raised for the user's own message.
        TestSupport.settle(300);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void notificationListComesFromTheStoreAndATapMarksItReadAndOpensItsScreen() {
        signIn("1");
        final NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // User 1 has three notifications in the store, two of them with cn_read_status "1".
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals(2, unread("1"));
        assertTrue(shows(list, "Ramadan Draw is open near you"));

        // Newest first: cn_id 1, a contest notification.
        list.getChildAt(0).performClick();
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(ContestDetailUserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("contest_id"));
        assertEquals("Notification", next.getStringExtra("extra_from"));
        // The tap changes that notification's cn_read_status from "1" to "2", so the unread count
        // drops from 2 to 1.
        TestSupport.waitFor(() -> unread("1") == 1);
        assertEquals("2", TestSupport.SERVER.store().find("notifications", "cn_id", "1").optString("cn_read_status"));
    }

    @Test
    public void broadcastNotificationOpensTheBroadcastsDescriptionAndLocalTimes() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is shared by the whole JVM, so it is set here and restored in finally;
        // otherwise later tests would format times in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dubai"));
        try {
            signIn("3");
            final NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
            TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
            list.getChildAt(0).performClick();
            Intent next = TestSupport.nextStarted(activity);
            assertEquals(SellerBroadcastDetailActivity.class.getName(), next.getComponent().getClassName());
            // User 3's only notification is marked read by the tap.
            TestSupport.waitFor(() -> unread("3") == 0);

            SellerBroadcastDetailActivity detail = Robolectric.buildActivity(SellerBroadcastDetailActivity.class, next).setup().get();
            final TextView description = (TextView) detail.findViewById(R.id.txt_description);
            TestSupport.waitFor(() -> description.getText().length() > 0);
            JSONObject broadcast = TestSupport.SERVER.store().find("broadcasts", "id", "1");
            assertEquals("Weekend sale at Omar's shop", description.getText().toString());
            // The store keeps start and end as UTC text, and the screen shows them in the default
            // zone. At UTC+4, a start_time of 2030-01-05 08:00:00 would read "Start time: Jan 05
            // 2030 12:00PM".
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat dubai = new SimpleDateFormat("MMM dd yyyy h:mma", Locale.US);
            assertEquals("Start time: " + dubai.format(utc.parse(broadcast.getString("start_time"))),
                    ((TextView) detail.findViewById(R.id.txt_start_date)).getText().toString());
            assertEquals("End time: " + dubai.format(utc.parse(broadcast.getString("end_time"))),
                    ((TextView) detail.findViewById(R.id.txt_end_date)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Counts the user's notifications whose cn_read_status is "1"; optString gives "" for a
     * missing field, and such a notification is not counted.
     */
    int unread(String uId) {
        int n = 0;
        for (JSONObject o : TestSupport.SERVER.store().where("notifications", "u_id", uId)) {
            if (o.optString("cn_read_status").equals("1")) n++;
        }
        return n;
    }
}
