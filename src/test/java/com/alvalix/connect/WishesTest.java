/*
 * Robolectric tests drive the wish and broadcast screens end to end: each test signs in a user
 * through TestSupport, builds activities, clicks views and answers dialogs, then checks both the
 * UI and the rows held by the backend Store. Screens are chained by hand: the intent a screen
 * starts is read from its shadow and used to build the next activity, and results are handed back
 * with receiveResult, because Robolectric neither runs a started activity nor returns its result
 * by itself. The main looper is advanced by ui() and by TestSupport.waitFor and settle, so
 * asynchronous loads and posted UI work finish before assertions run. The private helpers at the
 * end wrap card payment, date and time picking, form filling and UTC formatting.
 */
package com.alvalix.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvalix.connect.Adapter.CreateWishListAdapter;
import com.alvalix.connect.activities.AddWishListActivity;
import com.alvalix.connect.activities.BroadcastListActivity;
import com.alvalix.connect.activities.ImageSlideActivtiy;
import com.alvalix.connect.activities.MyWishListActivity;
import com.alvalix.connect.activities.SendBroadcastActivity;
import com.alvalix.connect.activities.StripePayment;
import com.alvalix.connect.activities.WishDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import backend.Store;
import billing.BillingStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WishesTest {

    /**
     * Application context, used to build intents and to read string resources so that assertions
     * follow the resource text rather than a copied literal.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before every test, so each test starts from whatever state
        // TestSupport.freshApp sets up rather than from rows an earlier test changed.
        TestSupport.freshApp();
    }

    // J22: a buyer's own wishes, newest first; only the unpaid one can be paid, and an approved card payment marks it paid.
    @Test
    public void buyerPaysForOwnUnpaidWish() {
        // User "1" is the buyer whose own wishes this list shows.
        TestSupport.signIn("1");
        MyWishListActivity list = Robolectric.buildActivity(MyWishListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // The list loads asynchronously, so the test waits for both rows before reading them.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Gaming laptop", text(row(rv, 0), R.id.txt_name));
        // Row 0 is the newest wish and the unpaid one, so it alone shows the Pay button.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.btnPay).getVisibility());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.btnPay).getVisibility());

        row(rv, 0).findViewById(R.id.btnPay).performClick();
        // Pay opens the payment dialog; payByCard checks that the card screen is asked for amount
        // "3" and queues charge "ch_w2" as approved.
        payByCard(list, "3", "ch_w2");
        // The wish in row 0 has id "2"; its status becomes "1" only once the approved card result
        // has reached the list.
        TestSupport.waitFor(() -> "1".equals(store().find("wishes", "id", "2").optString("status")));
        assertEquals("ch_w2", store().find("wishes", "id", "2").optString("transaction_id"));
        assertEquals("stripe", store().find("wishes", "id", "2").optString("payment_mode"));
        // After a successful payment the list closes itself.
        TestSupport.waitFor(list::isFinishing);
    }

    // J22: a seller sees the paid wishes near them (no pay button), opens one and pages through its images.
    @Test
    public void sellerOpensNearbyWishAndItsImages() {
        // User "2" is a seller, so the list shows paid wishes near them instead of their own.
        TestSupport.signIn("2");
        MyWishListActivity list = Robolectric.buildActivity(MyWishListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Used road bike", text(row(rv, 0), R.id.txt_name));
        assertEquals("Sofa set", text(row(rv, 1), R.id.txt_name));
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.btnPay).getVisibility());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.btnPay).getVisibility());

        row(rv, 0).performClick();
        // Tapping a row starts WishDetailActivity with the wish id as the "wishListId" extra; that
        // same intent is used to build the detail screen.
        Intent next = TestSupport.nextStarted(list);
        assertEquals("1", next.getStringExtra("wishListId"));
        WishDetailActivity detail = Robolectric.buildActivity(WishDetailActivity.class, next).setup().get();
        RecyclerView grid = detail.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // The offer methods of the wish are joined with ", " into one label.
        assertEquals("Best offer, Swap", text(detail.getWindow().getDecorView(), R.id.txtOfferMethod));

        // Tapping the second image of the grid opens the slideshow.
        row(grid, 1).performClick();
        Intent slide = TestSupport.nextStarted(detail);
        // The extra carries the whole image list, not just the tapped image.
        ArrayList<String> images = slide.getStringArrayListExtra("images");
        assertTrue(images.get(1).endsWith("img/wish1b.png"));
        ImageSlideActivtiy slides = Robolectric.buildActivity(ImageSlideActivtiy.class, slide).setup().get();
        ViewPager pager = slides.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on the tapped position: index 1 of 2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(app.getString(R.string.wishlist_detail), text(slides.getWindow().getDecorView(), R.id.tvTitle));
    }

    // J23: with the per-send price set to 0, a new broadcast is stored with its evenly spread slots, and the list reloads.
    @Test
    public void sellerCreatesFreeBroadcastWithComputedSlots() throws Exception {
        // A per-send price of 0 skips payment; the list passes it on as the "Price" int extra,
        // checked below.
        store().settings().put("broadcast_price", "0");
        TestSupport.signIn("2");
        BroadcastListActivity list = Robolectric.buildActivity(BroadcastListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        list.findViewById(R.id.add).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("Price", -1));

        SendBroadcastActivity send = Robolectric.buildActivity(SendBroadcastActivity.class, next).setup().get();
        // fill sets the start to tomorrow at 10:00AM and the count to 3.
        Calendar day = fill(send, "Opening night", 3);
        pick(send, R.id.img_end, day, 10, 30);
        send.findViewById(R.id.btn_submit).performClick();
        // Submitting finishes the form with RESULT_OK once the save has completed.
        TestSupport.waitFor(send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

        JSONObject b = store().find("broadcasts", "description", "Opening night");
        assertEquals("2", b.optString("user_id"));
        assertEquals("3", b.optString("no_of_times"));
        assertEquals("0", b.optString("amount"));
        assertEquals("0", b.optString("payment_status"));
        // Times are stored as UTC strings, so the expected values go through utc().
        assertEquals(utc(day, 10, 0), b.optString("start_time"));
        assertEquals(utc(day, 10, 30), b.optString("end_time"));
        List<String> slots = new ArrayList<>();
        for (JSONObject t : store().where("broadcast_intervals", "broadcast_id", b.optString("id"))) slots.add(t.optString("date_time"));
        // Worked example: the 30 minutes from 10:00 to 10:30 split into 3 gives a 10-minute step,
        // so the slots are 10:00, 10:10 and 10:20, and the end time itself is not a slot.
        assertEquals(java.util.Arrays.asList(utc(day, 10, 0), utc(day, 10, 10), utc(day, 10, 20)), slots);

        // Robolectric does not return the form's result, so RESULT_OK is delivered here by hand;
        // this makes the list reload and grow from 2 to 3 rows.
        shadowOf(list).receiveResult(next, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 3);
    }

    // J23: an unsent broadcast is cancelled; a sent slot of another is deleted.
    @Test
    public void sellerCancelsBroadcastAndDeletesSentSlot() {
        TestSupport.signIn("2");
        BroadcastListActivity list = Robolectric.buildActivity(BroadcastListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Row 0 is the unsent broadcast with id "2".
        assertEquals("New jackets arrived", text(row(rv, 0), R.id.txt_description));

        row(rv, 0).performClick();
        SendBroadcastActivity send = Robolectric.buildActivity(SendBroadcastActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView submit = send.findViewById(R.id.btn_submit);
        // For an existing unsent broadcast the submit button reads Cancel instead of sending.
        assertEquals(app.getString(R.string.cancel), submit.getText().toString());
        submit.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancel only happens after the confirmation dialog's positive button is pressed.
        TestSupport.waitFor(send::isFinishing);
        assertNull(store().find("broadcasts", "id", "2"));
        // Cancelling also removes the broadcast's interval rows.
        assertTrue(store().where("broadcast_intervals", "broadcast_id", "2").isEmpty());

        // The list is not reloaded after the cancel, so row 1 still shows the other broadcast, id
        // "1".
        row(rv, 1).performClick();
        SendBroadcastActivity sent = Robolectric.buildActivity(SendBroadcastActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView slots = sent.findViewById(R.id.recycler_view);
        // Lets the slot list load before its rows are read.
        ui();
        // Only slots already sent show imgSent, and tapping it deletes that one slot.
        assertEquals(View.VISIBLE, row(slots, 0).findViewById(R.id.imgSent).getVisibility());
        assertEquals(View.GONE, row(slots, 1).findViewById(R.id.imgSent).getVisibility());
        row(slots, 0).findViewById(R.id.imgSent).performClick();
        TestSupport.waitFor(() -> store().find("broadcast_intervals", "id", "1") == null);
        // Broadcast "1" keeps its other, unsent interval.
        assertEquals(1, store().where("broadcast_intervals", "broadcast_id", "1").size());
    }

    // J23: paying for a listed broadcast: the closed card gate leaves it unpaid; the test's approval marks it paid.
    @Test
    public void payingForBroadcastStopsAtClosedGateUntilApproved() {
        TestSupport.signIn("2");
        BroadcastListActivity list = Robolectric.buildActivity(BroadcastListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Only the unpaid broadcast in row 0 offers Pay.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.btnPay).getVisibility());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.btnPay).getVisibility());

        row(rv, 0).findViewById(R.id.btnPay).performClick();
        // With a null chargeId no approval is queued, so the card screen refuses; the amount
        // expected is "4".
        payByCard(list, "4", null);
        // Gives any late update time to run before the test checks that nothing changed: still
        // unpaid and the list still open.
        TestSupport.settle(300);
        assertEquals("0", store().find("broadcasts", "id", "2").optString("payment_status"));
        assertFalse(list.isFinishing());

        row(rv, 0).findViewById(R.id.btnPay).performClick();
        // The second attempt queues "ch_b2" as approved, so the same broadcast becomes paid.
        payByCard(list, "4", "ch_b2");
        TestSupport.waitFor(() -> "1".equals(store().find("broadcasts", "id", "2").optString("payment_status")));
        assertEquals("ch_b2", store().find("broadcasts", "id", "2").optString("transaction_id"));
    }

    // Rules: the start must lie in the future and the end not before the start; a rejected pick changes nothing.
    @Test
    public void broadcastStartMustBeFutureAndEndNotBeforeStart() {
        TestSupport.signIn("2");
        // The form is built directly with Price 2, with no list behind it, as a new broadcast.
        SendBroadcastActivity send = Robolectric.buildActivity(SendBroadcastActivity.class, new Intent(app, SendBroadcastActivity.class).putExtra("Price", 2)).setup().get();
        ui();
        // Calendar.getInstance() set to 00:00 is today's midnight, which has already passed, so
        // the start is rejected with a toast.
        pick(send, R.id.img_start, Calendar.getInstance(), 0, 0);
        assertEquals("Start date time should be greater then current date time.", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.et_desc)).setText("Too early");
        // A description alone is not enough: the start was rejected, so it is still unset and
        // submit asks for it.
        send.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.enter_starttime), ShadowToast.getTextOfLatestToast());

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        pick(send, R.id.img_start, day, 10, 0);
        // An end of 9:00 before the 10:00 start is rejected.
        pick(send, R.id.img_end, day, 9, 0);
        assertEquals(app.getString(R.string.to_date_is_always_greater_than_from_date), ShadowToast.getTextOfLatestToast());
        // A rejected end pick leaves the end shown before it, 10:20AM.
        assertEquals("10:20AM", text(send.getWindow().getDecorView(), R.id.txt_end_time));
        select(send, 2);
        RecyclerView slots = send.findViewById(R.id.recycler_view);
        // With count 2 the 20 minutes from 10:00 to 10:20 give a 10-minute step, so the slots are
        // 10:00 and 10:10.
        assertEquals(2, slots.getAdapter().getItemCount());
        assertTrue(text(row(slots, 1), R.id.txt_time_slot).endsWith("10:10AM"));
        // The message amount, $4, matches the price of 2 times the count of 2.
        assertTrue(text(send.getWindow().getDecorView(), R.id.txtRefundMessage).contains("$4"));
    }

    // Putting the count back on the placeholder un-picks it: a new end does not crash and submit asks for a count.
    @Test
    public void broadcastCountBackOnPlaceholderIsNoCount() {
        TestSupport.signIn("2");
        SendBroadcastActivity send = Robolectric.buildActivity(SendBroadcastActivity.class, new Intent(app, SendBroadcastActivity.class).putExtra("Price", 2)).setup().get();
        Calendar day = fill(send, "No count", 3);
        // Position 0 is the placeholder, so this clears the count of 3 set by fill.
        select(send, 0);
        pick(send, R.id.img_end, day, 11, 0);
        // With no count picked, the new end of 11:00 is still accepted and shown.
        assertEquals("11:00AM", text(send.getWindow().getDecorView(), R.id.txt_end_time));
        send.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select no. of times.", ShadowToast.getTextOfLatestToast());
    }

    // An empty broadcast list, then a reload that returns broadcasts: the list shows again.
    @Test
    public void broadcastListShowsAgainAfterAnEmptyFetch() {
        TestSupport.signIn("2");
        // The seller's rows are kept before removal so that they can be put back later.
        List<JSONObject> own = store().where("broadcasts", "user_id", "2");
        store().remove("broadcasts", "user_id", "2");
        BroadcastListActivity list = Robolectric.buildActivity(BroadcastListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        View empty = list.findViewById(R.id.txtEmpty);
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The add screen is never built; its intent is only needed to deliver a result back to the
        // list.
        list.findViewById(R.id.add).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        for (JSONObject b : own) store().table("broadcasts").put(b);
        // The rows are restored first, so the reload triggered by RESULT_OK finds them.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // The reload has to switch the visibilities back: the list shown and the empty text
        // hidden.
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    // A recycled wish row bound to a wish without images drops the image of the wish it showed before.
    @Test
    public void recycledWishRowWithoutImagesDropsPreviousImage() {
        // Wish "3", the Sofa set row, loses its images, so row 1 has no image to show.
        store().remove("wish_images", "wish_id", "3");
        TestSupport.signIn("2");
        MyWishListActivity list = Robolectric.buildActivity(MyWishListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        ui();
        // Holder of row 0, the wish that does have an image.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
        ImageView img = holder.itemView.findViewById(R.id.img_wish);
        // Marker drawable; if binding another wish leaves it in place, the old image was kept.
        ColorDrawable previous = new ColorDrawable(Color.RED);
        img.setImageDrawable(previous);
        // Binds the same holder to position 1, as recycling would.
        rv.getAdapter().bindViewHolder(holder, 1);
        assertEquals("Sofa set", text(holder.itemView, R.id.txt_name));
        assertNotSame(previous, img.getDrawable());
    }

    // A Wi-Fi-only device (no mobile network info): the broadcast list loads and reloads, the form sends and cancels, the wish detail loads.
    @Test
    public void wifiOnlyDeviceReachesBroadcastsAndWishDetail() throws Exception {
        store().settings().put("broadcast_price", "0");
        // Makes the device report Wi-Fi with no mobile network info before any screen loads.
        TestSupport.wifiOnly();
        TestSupport.signIn("2");
        BroadcastListActivity list = Robolectric.buildActivity(BroadcastListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2);

        row(rv, 0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        SendBroadcastActivity cancel = Robolectric.buildActivity(SendBroadcastActivity.class, open).setup().get();
        cancel.findViewById(R.id.btn_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(cancel::isFinishing);
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        // After the cancel and the reload, one broadcast is left.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 1);

        list.findViewById(R.id.add).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        SendBroadcastActivity send = Robolectric.buildActivity(SendBroadcastActivity.class, add).setup().get();
        fill(send, "Wi-Fi only", 1);
        send.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(send::isFinishing);
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        // Sending the new broadcast and reloading brings the list back to 2.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2);

        // The detail screen is opened directly with wish id "1".
        WishDetailActivity detail = Robolectric.buildActivity(WishDetailActivity.class, new Intent(app, WishDetailActivity.class).putExtra("wishListId", "1")).setup().get();
        RecyclerView grid = detail.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2);
    }

    /** The payment dialog's card button, then the card screen: approved with chargeId, or refused when null. */
    private static void payByCard(Activity host, String amount, String chargeId) {
        // The latest dialog is the payment choice dialog; its card option has the id R.id.paypal.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.paypal).performClick();
        Intent card = shadowOf(host).getNextStartedActivity();
        // The card screen receives the amount as a string extra, "pt_amount".
        assertEquals(amount, card.getStringExtra("pt_amount"));
        // The approval has to be queued before the card screen is built and its Pay is pressed.
        if (chargeId != null) BillingStandIn.approveNextChargeForTest(chargeId);
        StripePayment stripe = Robolectric.buildActivity(StripePayment.class, card).setup().get();
        stripe.findViewById(R.id.btnPay).performClick();
        // The card screen's result code and data are passed to the host by hand, because
        // Robolectric does not return them itself.
        shadowOf(host).receiveResult(card, shadowOf(stripe).getResultCode(), shadowOf(stripe).getResultIntent());
    }

    /** Taps a date/time icon and answers the date and time pickers it opens. */
    private static void pick(Activity a, int icon, Calendar day, int hour, int minute) {
        a.findViewById(icon).performClick();
        // The icon opens the date picker first; Calendar months are 0-based like the picker's, so
        // they are passed on unchanged.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so that the time picker, opened after the date is answered, becomes the
        // latest dialog.
        ui();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the screen handle the picked time, for example showing a toast or updating the
        // labels, before the caller asserts.
        ui();
    }

    /** Fills a new broadcast's form: tomorrow 10:00AM as its start, the description and the count; gives that day. */
    private static Calendar fill(SendBroadcastActivity send, String desc, int count) {
        // Lets the form finish setting up before its first click.
        ui();
        Calendar day = Calendar.getInstance();
        // Tomorrow, because a start that is not in the future is rejected.
        day.add(Calendar.DAY_OF_MONTH, 1);
        pick(send, R.id.img_start, day, 10, 0);
        ((EditText) send.findViewById(R.id.et_desc)).setText(desc);
        select(send, count);
        return day;
    }

    /**
     * Position n of spNoOfTimes stands for a count of n, with 0 as the placeholder; fill's count 3
     * is stored as no_of_times "3".
     */
    private static void select(Activity a, int count) {
        ((Spinner) a.findViewById(R.id.spNoOfTimes)).setSelection(count);
        // Spinner selection listeners run through the looper, so it is advanced before the caller
        // reads the slots.
        ui();
    }

    /** Server form of a local wall-clock time on that day. */
    private static String utc(Calendar day, int hour, int minute) {
        // Works on a clone so that the caller's day keeps its own time.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Formats in UTC: with the device zone at UTC+2, for example, 10:00 local is written as
        // "08:00:00" on that date.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(c.getTime());
    }

    private static void ui() {
        // Advances the main looper by 100 ms of clock time, running posted tasks such as dialog
        // showing, adapter updates and layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View row(RecyclerView rv, int i) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so posted
        // layout runs first.
        ui();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Store store() {
        return TestSupport.SERVER.store();
    }

    @Test
    public void aPhotoPickedForANewWishIsWrittenAndItsFileClosed() throws Exception {
        // Signs in user "1" so that the add-wish form opens for a signed-in user.
        TestSupport.signIn("1");
        AddWishListActivity form = Robolectric.buildActivity(AddWishListActivity.class).setup().get();
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 40x30 PNG so that the picked file holds decodable image data.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView images = (RecyclerView) form.findViewById(R.id.recycler_view);
        // Taps the last tile of the image grid, which starts the image picker for a result.
        row(images, images.getAdapter().getItemCount() - 1).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // Answers the picker with RESULT_OK and a file Uri pointing at the PNG.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After the pick, adapter item 0 holds the path of the file the form wrote.
        File written = new File(((CreateWishListAdapter) images.getAdapter()).getItemAt(0).getImage());
        assertTrue(written.length() > 0);
        // Each entry under /proc/self/fd is a link to a file this process has open; resolving it
        // with getCanonicalPath and finding the written file among them would mean it was never
        // closed.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(written.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
    }
}
