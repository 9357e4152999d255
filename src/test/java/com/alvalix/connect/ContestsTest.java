/*
 * Robolectric tests for contests: the seller's two contest tabs, paying a contest fee, handing a
 * gift over by QR scan, picking winners and creating a contest with timed gift slots. They also
 * cover the gift list, buyer comment votes, and how the list adapters bind rows and pass on taps.
 * Each test builds real activities, acts on their views, and checks records in
 * TestSupport.SERVER's store through store(), entry and notified. Robolectric records
 * startActivityForResult without running the started screen, so deliver passes a finished screen's
 * result back to its caller by hand. Lists are read through list, row and titles, which wait for
 * rows to bind and scroll to them.
 */
package com.alvalix.connect;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalix.connect.Adapter.ApplierListAdapterNew;
import com.alvalix.connect.Adapter.ContestListAdapterNew;
import com.alvalix.connect.Adapter.ContestUserListAdapter;
import com.alvalix.connect.Adapter.ContestUserWinnerListAdapter;
import com.alvalix.connect.Adapter.ContestUserWinnerListAdapterNew;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.activities.ContestAddDetailActivityNew;
import com.alvalix.connect.activities.ContestDetailUserActivity;
import com.alvalix.connect.activities.ContestListActivity;
import com.alvalix.connect.activities.ContestListBuyerActivity;
import com.alvalix.connect.activities.ContestSellerDetailActivity;
import com.alvalix.connect.activities.ContestUserActivity;
import com.alvalix.connect.activities.CreateGiftListActivity;
import com.alvalix.connect.activities.CreateGiftListActivityNew;
import com.alvalix.connect.activities.FullImageActivity;
import com.alvalix.connect.activities.QRCodeScannerActivity;
import com.alvalix.connect.activities.StripePayment;
import com.alvalix.connect.bean.GiftListItem;
import com.alvalix.connect.fragement.ContestFragment;
import com.alvalix.connect.fragement.MyCreatedContestFragment;
import com.alvalix.connect.intro.FrontScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

import backend.Store;
import billing.BillingStandIn;
import camera.CameraStandIn;
import paytabs.project.PayTabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContestsTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh app and store; tests that need more records add them after
        // this.
        TestSupport.freshApp();
    }

    @Test
    public void sellerSeesOthersContestsNearbyAndOwnContestsNewestFirst() {
        // For seller 2, the first tab lists other sellers' contests and the second tab the
        // seller's own.
        ContestListActivity a = openContests("2");
        RecyclerView others = list(a, ContestFragment.class, 2);
        assertEquals(Arrays.asList("Ramadan Draw", "Cafe Lucky Number"), titles(others));
        ((TabLayout) a.findViewById(R.id.tabs_contest)).getTabAt(1).select();
        RecyclerView mine = list(a, MyCreatedContestFragment.class, 3);
        assertEquals(Arrays.asList("Autumn Draw", "Summer Giveaway", "Invite and Win"), titles(mine));
        // Only the first of the seller's own contests is unpaid, so only its row shows the pay
        // button.
        assertEquals(View.VISIBLE, row(mine, 0).findViewById(R.id.btn_pay).getVisibility());
        assertEquals(View.GONE, row(mine, 1).findViewById(R.id.btn_pay).getVisibility());
        // Tapping another seller's contest opens the user detail screen for it, id 5.
        row(others, 0).performClick();
        Intent detail = TestSupport.nextStarted(a);
        assertEquals(ContestDetailUserActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("contest_id"));
    }

    @Test
    public void contestPaymentReachesTheServerOnlyWithTheTestsOwnApproval() {
        // the front screen keeps the store's contest fee
        new SaveSharedPrefrence().savelang(app(), "english");
        Robolectric.buildActivity(FrontScreenActivity.class).setup();
        // The fee is saved asynchronously, so the test waits until the saved price reads "10".
        TestSupport.waitFor(() -> SaveSharedPrefrence.getContestPrice(app()).equals("10"));
        ContestListActivity a = openContests("2");
        ((TabLayout) a.findViewById(R.id.tabs_contest)).getTabAt(1).select();
        RecyclerView mine = list(a, MyCreatedContestFragment.class, 3);
        // Contest 3 is the first, unpaid row. This object is read again at the end, so those
        // checks only pass if the store changes this same object.
        JSONObject contest = store().find("contests", "id", "3");
        // The dialog's paypal button starts StripePayment for a result.
        Intent card = payWith(a, mine, R.id.paypal);
        assertEquals("Pay amount 10 " + app().getString(R.string.to_create_a_contest),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_payable_amount)).getText().toString());
        assertEquals(StripePayment.class.getName(), card.getComponent().getClassName());
        StripePayment stripe = Robolectric.buildActivity(StripePayment.class, card).setup().get();
        assertEquals(app().getString(R.string.amount) + ": 10", ((TextView) stripe.findViewById(R.id.txtAmount)).getText().toString());
        // With no charge approved, paying does not go through; the result is still handed back to
        // the list screen.
        stripe.findViewById(R.id.btnPay).performClick();
        deliver(a, card, stripe);
        // The dialog's stripe button starts PayTabActivity, and its result is handed back the same
        // way.
        Intent tabs = payWith(a, mine, R.id.stripe);
        deliver(a, tabs, Robolectric.buildActivity(PayTabActivity.class, tabs).setup().get());
        TestSupport.settle(500);
        // After both attempts the contest is still unpaid with no transaction id, and the list
        // screen stays open.
        assertEquals("0", contest.optString("c_payment_status"));
        assertEquals("", contest.optString("c_transaction_id"));
        assertFalse(a.isFinishing());

        // BillingStandIn.approveNextChargeForTest lets the next charge succeed with id ch_x, so
        // the same flow now reaches the server.
        BillingStandIn.approveNextChargeForTest("ch_x");
        card = payWith(a, mine, R.id.paypal);
        stripe = Robolectric.buildActivity(StripePayment.class, card).setup().get();
        stripe.findViewById(R.id.btnPay).performClick();
        deliver(a, card, stripe);
        // A successful payment notifies user 4 with type 10 for contest 3, marks the contest paid
        // by stripe with ch_x, and finishes the list screen.
        TestSupport.waitFor(() -> notified("4", "10", "3"));
        assertEquals("1", contest.optString("c_payment_status"));
        assertEquals("stripe", contest.optString("c_payment_type"));
        assertEquals("ch_x", contest.optString("c_transaction_id"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void scanningAWinnersCodeHandsTheGiftOver() throws Exception {
        // Fetches user 1's won gifts and keeps the one for contest 1; choosing between the first
        // two entries needs the list to hold at least two.
        JSONArray won = post("action=getWinnierGifts&u_id=1").getJSONArray("data");
        JSONObject gift = won.getJSONObject(0).getString("contest_id").equals("1") ? won.getJSONObject(0) : won.getJSONObject(1);
        // CameraStandIn.setNextScan makes the scanner screen read that gift's qrcode.
        CameraStandIn.setNextScan(gift.getString("qrcode"));
        ContestListActivity a = openContests("2");
        a.findViewById(R.id.scan).performClick();
        // The scan button starts the scanner for a result with ScanGift set. deliver hands the
        // scan back to the list screen, which then shows the confirm dialog with the contest and
        // gift.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(scan.getBooleanExtra("ScanGift", false));
        deliver(a, scan, Robolectric.buildActivity(QRCodeScannerActivity.class, scan).setup().get());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Summer Giveaway", ((TextView) dialog.findViewById(R.id.textContestName)).getText().toString());
        assertEquals("Wireless Headphones", ((TextView) dialog.findViewById(R.id.textGiftName)).getText().toString());
        // Confirming marks user 1's entry for contest 1 as received.
        dialog.findViewById(R.id.txt_send).performClick();
        // The entry is fetched once and read again inside the wait, so the wait only ends if the
        // store changes this same object.
        JSONObject entry = entry("1", "1");
        TestSupport.waitFor(() -> "1".equals(entry.optString("gift_recieved_by_user")));
    }

    @Test
    public void givingAGiftSendsThePickedUsersAndTheStoreRecordsTheWinners() {
        ContestListActivity a = openContests("2");
        ((TabLayout) a.findViewById(R.id.tabs_contest)).getTabAt(1).select();
        // Row 1 of the seller's own list opens the seller detail screen for that contest.
        row(list(a, MyCreatedContestFragment.class, 3), 1).performClick();
        Intent open = TestSupport.nextStarted(a);
        assertEquals(ContestSellerDetailActivity.class.getName(), open.getComponent().getClassName());
        ContestSellerDetailActivity detail = Robolectric.buildActivity(ContestSellerDetailActivity.class, open).setup().get();
        RecyclerView winners = (RecyclerView) detail.findViewById(R.id.recycler_winners);
        // The contest starts with one winner and two gift rows.
        TestSupport.waitFor(() -> winners.getAdapter() != null && winners.getAdapter().getItemCount() == 1);
        LinearLayout gifts = (LinearLayout) detail.findViewById(R.id.layout_gifts);
        assertEquals(2, gifts.getChildCount());
        // The second gift row starts ContestUserActivity for a result with gift_id 2 and count 1,
        // so one user is picked.
        gifts.getChildAt(1).performClick();
        Intent give = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("2", give.getStringExtra("gift_id"));
        assertEquals("1", give.getStringExtra("count"));
        ContestUserActivity users = Robolectric.buildActivity(ContestUserActivity.class, give).setup().get();
        RecyclerView picked = (RecyclerView) users.findViewById(R.id.recycler_users);
        TestSupport.waitFor(() -> picked.getAdapter() != null);
        assertEquals(1, picked.getAdapter().getItemCount());
        // Sending notifies user 4 with type 11 for contest 1, makes user 4 a winner in slot 2,
        // marks gift 2 assigned and finishes the picker.
        users.findViewById(R.id.btn_send_gift).performClick();
        TestSupport.waitFor(() -> notified("4", "11", "1"));
        assertTrue(users.isFinishing());
        assertEquals("1", entry("1", "4").optString("is_winner"));
        assertEquals("2", entry("1", "4").optString("slot_id"));
        assertEquals("1", store().find("contest_gifts", "id", "2").optString("is_gift_assigned_to_user"));
        // Once the picker's result is handed back, the detail screen reloads: two winners, and the
        // gift row's text ends with contests_given.
        deliver(detail, give, users);
        TestSupport.waitFor(() -> winners.getAdapter().getItemCount() == 2);
        assertTrue(((TextView) gifts.getChildAt(1).findViewById(R.id.txt_desc)).getText().toString().endsWith(detail.getString(R.string.contests_given)));
    }

    @Test
    public void theRandomPickTakesCountDifferentUsers() throws Exception {
        TestSupport.signIn("2");
        // Adds a user and makes users 3 and 5 join contest 1 as non-winners, so there are enough
        // candidates for a count of 2.
        store().add("users", "u_id", new JSONObject().put("u_first_name", "Nadia").put("u_last_name", "K").put("u_img", "").put("u_email", "nadia@example.com"));
        for (String user : new String[]{"3", "5"}) {
            store().add("contest_users", "id", new JSONObject().put("contest_id", "1").put("user_id", user).put("join_status", "1").put("is_winner", "0"));
        }
        // The same extras as giveIntent, but with count 2.
        Intent give = new Intent(app(), ContestUserActivity.class).putExtra("contest_id", "1").putExtra("contest_type", "1")
                .putExtra("gift_id", "2").putExtra("count", "2").putExtra("Is_gift_assigned_to_user", "0").putExtra("time", "").putExtra("is_assigned", false);
        ContestUserActivity users = Robolectric.buildActivity(ContestUserActivity.class, give).setup().get();
        RecyclerView picked = (RecyclerView) users.findViewById(R.id.recycler_users);
        TestSupport.waitFor(() -> picked.getAdapter() != null);
        // Two users are picked and listed before sending.
        assertEquals(2, picked.getAdapter().getItemCount());
        users.findViewById(R.id.btn_send_gift).performClick();
        TestSupport.waitFor(users::isFinishing);
        List<String> winners = new ArrayList<>();
        // After sending, exactly two contest_users records carry slot 2.
        for (JSONObject p : store().where("contest_users", "slot_id", "2")) winners.add(p.optString("user_id"));
        assertEquals(2, winners.size());
    }

    @Test
    public void contestScreensLoadOnAWifiOnlyDevice() {
        // After TestSupport.wifiOnly(), both contest tabs must still load their rows.
        TestSupport.wifiOnly();
        ContestListActivity a = openContests("2");
        list(a, ContestFragment.class, 2);
        ((TabLayout) a.findViewById(R.id.tabs_contest)).getTabAt(1).select();
        list(a, MyCreatedContestFragment.class, 3);
        // Each fragment's result handler runs as if its started screen had returned OK: request
        // code 100 for ContestFragment and 200 for any other fragment.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            f.onActivityResult(f instanceof ContestFragment ? 100 : 200, Activity.RESULT_OK, null);
        }
        Intent choose = new Intent(app(), CreateGiftListActivityNew.class).putExtra("contest_type", "1")
                .putExtra("from_date", "Jan 01 2030 10:00AM").putExtra("to_date", "Jan 09 2030 10:00AM");
        // The gift chooser loads three gifts, and the created gift returned as a result makes
        // four.
        CreateGiftListActivityNew gifts = Robolectric.buildActivity(CreateGiftListActivityNew.class, choose).setup().get();
        RecyclerView giftList = (RecyclerView) gifts.findViewById(R.id.recycler_gifts);
        TestSupport.waitFor(() -> giftList.getAdapter() != null && giftList.getAdapter().getItemCount() == 3);
        gifts.findViewById(R.id.layout_create_gift).performClick();
        Intent create = shadowOf(gifts).getNextStartedActivityForResult().intent;
        // receiveResult plays back the gift form's answer: a title, a description and an empty
        // image.
        shadowOf(gifts).receiveResult(create, Activity.RESULT_OK, new Intent().putExtra("Title", "Gift card").putExtra("Desc", "50 AED").putExtra("image", ""));
        TestSupport.waitFor(() -> giftList.getAdapter().getItemCount() == 4);
        // The older CreateGiftListActivity gets the same extras with its class swapped, and it
        // must also show all four gifts.
        CreateGiftListActivity oldGifts = Robolectric.buildActivity(CreateGiftListActivity.class, new Intent(choose).setClass(app(), CreateGiftListActivity.class)).setup().get();
        RecyclerView oldList = (RecyclerView) oldGifts.findViewById(R.id.recycler_gifts);
        TestSupport.waitFor(() -> oldList.getAdapter() != null && oldList.getAdapter().getItemCount() == 4);
        // The winner picker loads its one candidate.
        ContestUserActivity users = Robolectric.buildActivity(ContestUserActivity.class, giveIntent()).setup().get();
        RecyclerView picked = (RecyclerView) users.findViewById(R.id.recycler_users);
        TestSupport.waitFor(() -> picked.getAdapter() != null && picked.getAdapter().getItemCount() == 1);
    }

    @Test
    public void sendingAfterTheListFailedToLoadSendsNothing() {
        TestSupport.signIn("2");
        // Urlcollection.url is static and shared, so it is saved here and restored in finally.
        // Port 1 on the loopback address refuses connections, so the requests fail.
        String server = Urlcollection.url;
        Urlcollection.url = "http://127.0.0.1:1/api.php?";
        try {
            ContestUserActivity users = Robolectric.buildActivity(ContestUserActivity.class, giveIntent()).setup().get();
            // Waits for the progress dialog to close after the failed load.
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // With no users loaded, sending only shows the no_users_to_send_gift toast and keeps
            // the screen open.
            users.findViewById(R.id.btn_send_gift).performClick();
            assertEquals(users.getString(R.string.no_users_to_send_gift), ShadowToast.getTextOfLatestToast());
            assertFalse(users.isFinishing());
            Intent choose = new Intent(app(), CreateGiftListActivity.class).putExtra("contest_type", "1")
                    .putExtra("from_date", "Jan 01 2030 10:00AM").putExtra("to_date", "Jan 09 2030 10:00AM");
            CreateGiftListActivity gifts = Robolectric.buildActivity(CreateGiftListActivity.class, choose).setup().get();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // With nothing loaded, the gift chooser finishes on submit with RESULT_CANCELED.
            gifts.findViewById(R.id.btn_submit).performClick();
            assertTrue(gifts.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(gifts).getResultCode());
        } finally {
            Urlcollection.url = server;
        }
    }

    @Test
    public void buyerOpensANearbyContestAndLikesAComment() {
        TestSupport.signIn("1");
        ContestListBuyerActivity a = Robolectric.buildActivity(ContestListBuyerActivity.class, new Intent(app(), ContestListBuyerActivity.class)).setup().get();
        RecyclerView contests = (RecyclerView) a.findViewById(R.id.recycler_contest);
        // Buyer 1 sees four nearby contests, in this order.
        TestSupport.waitFor(() -> contests.getAdapter() != null && contests.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Ramadan Draw", "Summer Giveaway", "Invite and Win", "Cafe Lucky Number"), titles(contests));
        // Row 2 opens the detail screen and passes its two gifts in the intent as array_gifts.
        row(contests, 2).performClick();
        Intent open = TestSupport.nextStarted(a);
        assertEquals(2, ((ArrayList<GiftListItem>) open.getSerializableExtra("array_gifts")).size());
        ContestDetailUserActivity detail = Robolectric.buildActivity(ContestDetailUserActivity.class, open).setup().get();
        assertEquals("Invite and Win", ((TextView) detail.findViewById(R.id.txt_contest_name)).getText().toString());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.layout_gifts)).getChildCount());
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.recycler_comments);
        TestSupport.waitFor(() -> comments.getChildCount() == 1);
        // The comment's like controls are visible to this buyer. A like stores a vote for comment
        // 3 with user 1 and is_like 1, after which the like-or-dislike mark shows.
        View like = row(comments, 0).findViewById(R.id.img_like);
        assertEquals(View.VISIBLE, row(comments, 0).findViewById(R.id.lay_like).getVisibility());
        like.performClick();
        TestSupport.waitFor(() -> !store().where("comment_votes", "comment_id", "3").isEmpty());
        assertEquals("1", store().find("comment_votes", "comment_id", "3").optString("user_id"));
        assertEquals("1", store().find("comment_votes", "comment_id", "3").optString("is_like"));
        TestSupport.waitFor(() -> row(comments, 0).findViewById(R.id.img_like_or_dislike).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aNotificationOpensTheContestLoadedById() {
        TestSupport.signIn("4");
        // Coming from a notification, the intent carries only the contest id and type, so the
        // screen loads the name, gifts and comments by id.
        Intent open = new Intent(app(), ContestDetailUserActivity.class).putExtra("extra_from", "Notification")
                .putExtra("contest_id", "1").putExtra("c_type", "1");
        ContestDetailUserActivity detail = Robolectric.buildActivity(ContestDetailUserActivity.class, open).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.txt_contest_name);
        TestSupport.waitFor(() -> name.getText().toString().equals("Summer Giveaway"));
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.layout_gifts)).getChildCount());
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.recycler_comments);
        TestSupport.waitFor(() -> comments.getChildCount() == 2);
    }

    @Test
    public void aNewContestGetsGiftsWhoseIntervalCountsAddUpToTheTotal() {
        ContestListActivity a = openContests("2");
        ((TabLayout) a.findViewById(R.id.tabs_contest)).getTabAt(1).select();
        // The add button starts the form for a result with From set to Create_Contest.
        a.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult create = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("Create_Contest", create.intent.getStringExtra("From"));
        ContestAddDetailActivityNew form = Robolectric.buildActivity(ContestAddDetailActivityNew.class, create.intent).setup().get();
        ((EditText) form.findViewById(R.id.edt_contest_name)).setText("Eid Draw");
        ((EditText) form.findViewById(R.id.edt_contest_desc)).setText("Two watches");
        // Times are relative to now so they lie ahead: the contest runs from 10:00 one day on to
        // 18:00 six days on, and the two slot times are 12:00 on days 2 and 3.
        Calendar from = day(1, 10), to = day(6, 18), first = day(2, 12), second = day(3, 12);
        form.findViewById(R.id.txt_from_date).performClick();
        pick(from);
        form.findViewById(R.id.txt_to_date).performClick();
        pick(to);
        form.findViewById(R.id.btn_choose_gifts).performClick();
        Intent choose = shadowOf(form).getNextStartedActivityForResult().intent;
        CreateGiftListActivityNew gifts = Robolectric.buildActivity(CreateGiftListActivityNew.class, choose).setup().get();
        RecyclerView list = (RecyclerView) gifts.findViewById(R.id.recycler_gifts);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Chooses gift row 0 with two distribution times and three gifts in total.
        row(list, 0).findViewById(R.id.chk_gift).performClick();
        ((EditText) gifts.findViewById(R.id.txt_distribution_time)).setText("2");
        ((EditText) gifts.findViewById(R.id.edtTotalGifts)).setText("3");
        // The first submit only lays out the two interval rows, each with a time and a count.
        gifts.findViewById(R.id.btn_submit).performClick();
        LinearLayout intervals = (LinearLayout) gifts.findViewById(R.id.intervalTextLayout);
        assertEquals(2, intervals.getChildCount());
        Calendar[] times = {first, second};
        for (int i = 0; i < 2; i++) {
            intervals.getChildAt(i).findViewById(R.id.txt_distribution_time).performClick();
            pick(times[i]);
        }
        // A total of 3 over 2 intervals is split 1 and 2, so the second row starts at 2.
        EditText secondCount = (EditText) intervals.getChildAt(1).findViewById(R.id.edtTotalGifts);
        assertEquals("2", secondCount.getText().toString());
        // At 5 the counts sum to 6 rather than 3, so submit shows the
        // sum_of_gifts_should_be_equal_to_the_total_gifts toast and the chooser stays open.
        // onEditorAction with DONE applies the edit as the keyboard would.
        secondCount.setText("5");
        secondCount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        gifts.findViewById(R.id.btn_submit).performClick();
        assertEquals(gifts.getString(R.string.sum_of_gifts_should_be_equal_to_the_total_gifts), ShadowToast.getTextOfLatestToast());
        assertFalse(gifts.isFinishing());
        // Back at 2 the counts sum to 3, and submit finishes the chooser.
        secondCount.setText("2");
        secondCount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        gifts.findViewById(R.id.btn_submit).performClick();
        assertTrue(gifts.isFinishing());
        // Handing the chooser's result to the form gives it the slots before it creates the
        // contest.
        deliver(form, choose, gifts);
        form.findViewById(R.id.btn_create_contest).performClick();
        TestSupport.waitFor(form::isFinishing);
        // The new contest belongs to seller 2, is unpaid, and stores its start time as UTC text.
        JSONObject contest = store().find("contests", "c_name", "Eid Draw");
        assertEquals("2", contest.optString("c_created_by_id"));
        assertEquals("0", contest.optString("c_payment_status"));
        assertEquals(utc(from), contest.optString("c_from_time"));
        List<String> slots = new ArrayList<>();
        // Lists each slot of the new contest as gift id, count and UTC time, in the order the
        // store returns them.
        for (JSONObject slot : store().where("contest_gifts", "contest_id", contest.optString("id"))) {
            slots.add(slot.optString("gift_id") + " x" + slot.optString("count") + " " + slot.optString("time"));
        }
        // Gift 3, from row 0, is given once at the first time and twice at the second.
        assertEquals(Arrays.asList("3 x1 " + utc(first), "3 x2 " + utc(second)), slots);
        // Once the form's result reaches the list screen, it returns to tab 0.
        deliver(a, create.intent, form);
        assertEquals(0, ((TabLayout) a.findViewById(R.id.tabs_contest)).getSelectedTabPosition());
    }

    @Test
    public void deletingTheLastGiftShowsTheEmptyText() throws Exception {
        // Adds a user with u_type 2 that is expected to get id 5, the id the sign-in and the gift
        // lookups below use.
        store().add("users", "u_id", new JSONObject().put("u_type", "2").put("u_first_name", "Hana").put("u_email", "hana@example.com"));
        TestSupport.signIn("5");
        Intent choose = new Intent(app(), CreateGiftListActivityNew.class).putExtra("contest_type", "1")
                .putExtra("from_date", "Jan 01 2030 10:00AM").putExtra("to_date", "Jan 09 2030 10:00AM");
        CreateGiftListActivityNew gifts = Robolectric.buildActivity(CreateGiftListActivityNew.class, choose).setup().get();
        RecyclerView list = (RecyclerView) gifts.findViewById(R.id.recycler_gifts);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // The create-gift button starts ContestAddDetailActivityNew for a result with From set to
        // CreateGift.
        gifts.findViewById(R.id.layout_create_gift).performClick();
        Intent create = shadowOf(gifts).getNextStartedActivityForResult().intent;
        assertEquals("CreateGift", create.getStringExtra("From"));
        ContestAddDetailActivityNew form = Robolectric.buildActivity(ContestAddDetailActivityNew.class, create).setup().get();
        ((EditText) form.findViewById(R.id.edt_gift_title)).setText("Gift card");
        ((EditText) form.findViewById(R.id.edt_gift_desc)).setText("50 AED");
        // Saving stores the gift under creator 5. deliver hands it back to the chooser, and its
        // list then holds one row.
        form.findViewById(R.id.btn_save_gift).performClick();
        deliver(gifts, create, form);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Gift card", store().find("gifts", "g_created_id", "5").optString("g_titile"));
        // Deleting the row and confirming with btnyes removes the gift from the store and shows
        // the empty text.
        row(list, 0).findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnyes).performClick();
        TestSupport.waitFor(() -> gifts.findViewById(R.id.txt_no_record).getVisibility() == View.VISIBLE);
        assertTrue(store().where("gifts", "g_created_id", "5").isEmpty());
    }

    private static Context app() {
        // The application Robolectric runs for the current test.
        return RuntimeEnvironment.getApplication();
    }

    private static Store store() {
        // The records behind TestSupport.SERVER, which the tests both seed and check.
        return TestSupport.SERVER.store();
    }

    /** Opens the gift giving of contest 1's second gift (one winner to pick) for the signed-in seller. */
    private static Intent giveIntent() {
        return new Intent(app(), ContestUserActivity.class).putExtra("contest_id", "1").putExtra("contest_type", "1")
                .putExtra("gift_id", "2").putExtra("count", "1").putExtra("Is_gift_assigned_to_user", "0").putExtra("time", "").putExtra("is_assigned", false);
    }


    /** The drawer's contest item: ContestListActivity with no extras, for a signed-in seller. */
    private static ContestListActivity openContests(String seller) {
        // Signs in before building, so the screen starts for this seller.
        TestSupport.signIn(seller);
        return Robolectric.buildActivity(ContestListActivity.class, new Intent(app(), ContestListActivity.class)).setup().get();
    }

    /** The list of a ContestListActivity tab once it shows n rows. */
    private static RecyclerView list(ContestListActivity a, Class<? extends Fragment> tab, int n) {
        // The fragment's view is null until it is attached, so each poll searches the fragments
        // again. found keeps the wanted tab's list, and the poll ends once that list's adapter
        // holds n items.
        RecyclerView[] found = new RecyclerView[1];
        TestSupport.waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(f) && f.getView() != null) {
                    found[0] = (RecyclerView) f.getView().findViewById(R.id.recycler_contest);
                }
            }
            return found[0] != null && found[0].getAdapter().getItemCount() == n;
        });
        return found[0];
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView only has holders for rows that are laid out. For an off-screen position
        // it scrolls there and runs the main looper so layout binds the row; a position past the
        // adapter's end still gives null and a NullPointerException.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            ShadowLooper.idleMainLooper();
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(RecyclerView list) {
        // Reads each row's title in adapter order, scrolling as needed, so rows below the screen
        // are read as well.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.txt_contest_title)).getText().toString());
        }
        return titles;
    }

    /** Pay on the first (unpaid) contest, then the dialog's button; returns the payment screen's intent. */
    private static Intent payWith(ContestListActivity a, RecyclerView mine, int button) {
        // The returned intent is the one the list screen started for a result, which deliver needs
        // in order to route the answer back.
        row(mine, 0).findViewById(R.id.btn_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    private static void deliver(Activity caller, Intent request, Activity callee) {
        // Passes the callee's own result code and data to receiveResult, which runs the caller's
        // onActivityResult for that request.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static JSONObject entry(String contest, String user) {
        // The contest's participant record for user, or null when the user has none.
        for (JSONObject p : store().where("contest_users", "contest_id", contest)) {
            if (p.optString("user_id").equals(user)) return p;
        }
        return null;
    }

    private static boolean notified(String user, String type, String id) {
        // True when the user has a notification whose cn_noti_type and cn_noti_type_id both equal
        // the given strings.
        for (JSONObject n : store().where("notifications", "u_id", user)) {
            if (n.optString("cn_noti_type").equals(type) && n.optString("cn_noti_type_id").equals(id)) return true;
        }
        return false;
    }

    /**
     * Today in the default zone plus days, at hour:00:00. Milliseconds stay as they were; the
     * pickers work in minutes and the utc format in seconds, so neither shows them.
     */
    private static Calendar day(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    private static String utc(Calendar c) {
        // Formats as the store's UTC text: 12:00 local on 2030-01-02 in a UTC+4 zone gives
        // "2030-01-02 08:00:00".
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(c.getTime());
    }

    /** Answers the date picker, then the time picker it opens. */
    private static void pick(Calendar c) {
        // The time picker only appears once the date dialog's OK click has been handled, hence the
        // idle between the two dialogs and after the last.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static JSONObject post(String query) throws Exception {
        // Opens the URL with a plain GET and reads the whole body; the \\A delimiter makes the
        // entire stream a single token.
        try (Scanner in = new Scanner(new URL(TestSupport.SERVER.url() + query).openStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    @Test
    public void likeAndDislikeWorkOnAWiFiOnlyDevice() throws Exception {
        // Adds a second comment on contest 2 by user 4 and keeps its new id.
        String added = store().add("contest_comments", "id", new JSONObject().put("contest_id", "2").put("user_id", "4")
                .put("comments", "Good luck all").put("created_date", "2020-01-01 00:00:00")).optString("id");
        TestSupport.signIn("1");
        TestSupport.wifiOnly();
        Intent open = new Intent(app(), ContestDetailUserActivity.class).putExtra("extra_from", "Notification")
                .putExtra("contest_id", "2").putExtra("c_type", "1");
        ContestDetailUserActivity detail = Robolectric.buildActivity(ContestDetailUserActivity.class, open).setup().get();
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.recycler_comments);
        // Contest 2 now shows two comments: comment 3 in the first row, then the added one.
        TestSupport.waitFor(() -> comments.getChildCount() == 2);
        row(comments, 0).findViewById(R.id.img_like).performClick();
        TestSupport.waitFor(() -> row(comments, 0).findViewById(R.id.img_like_or_dislike).getVisibility() == View.VISIBLE);
        assertEquals("1", store().find("comment_votes", "comment_id", "3").optString("is_like"));
        // A dislike on the added comment stores is_like 0 for it.
        row(comments, 1).findViewById(R.id.img_dislike).performClick();
        TestSupport.waitFor(() -> !store().where("comment_votes", "comment_id", added).isEmpty());
        assertEquals("0", store().find("comment_votes", "comment_id", added).optString("is_like"));
    }

    @Test
    public void aTapAfterARemovalReachesTheTappedRowsItem() {
        ContestListActivity a = openContests("2");
        ((TabLayout) a.findViewById(R.id.tabs_contest)).getTabAt(1).select();
        RecyclerView mine = list(a, MyCreatedContestFragment.class, 3);
        ContestListAdapterNew contests = (ContestListAdapterNew) mine.getAdapter();
        // Removes contest 3 from the adapter only. Tapping row 0 must then open contest 1, the
        // item now at that position, not the removed one.
        contests.remove(contests.getItemAt(0));
        ShadowLooper.idleMainLooper();
        row(mine, 0).performClick();
        assertEquals("1", TestSupport.nextStarted(a).getStringExtra("contest_id"));

        List<String> tapped = new ArrayList<>();
        // The listener records the first name of the item a tap reaches.
        ApplierListAdapterNew appliers = new ApplierListAdapterNew(a, (view, item, position) -> tapped.add(item.getuFirstName()));
        RecyclerView jobs = new RecyclerView(a);
        jobs.setLayoutManager(new LinearLayoutManager(a));
        // A bare RecyclerView is made the content view so its rows are laid out and can be tapped.
        a.setContentView(jobs);
        jobs.setAdapter(appliers);
        appliers.addAll(Arrays.asList(applier("Sara", "1"), applier("Yusuf", "1")));
        ShadowLooper.idleMainLooper();
        // After the first applier is removed, the details button of row 0 must report the second.
        appliers.remove(appliers.getItemAt(0));
        ShadowLooper.idleMainLooper();
        row(jobs, 0).findViewById(R.id.btnDetails).performClick();
        assertEquals(Arrays.asList("Yusuf"), tapped);
    }

    @Test
    public void aRecycledRowKeepsNothingOfItsLastItem() throws Exception {
        // Contest 1 gets the placeholder image no_img.png.
        JSONObject summer = store().find("contests", "id", "1");
        summer.put("c_image", summer.optString("c_image").replace("contest1.png", "no_img.png"));
        ContestListActivity a = openContests("2");
        ((TabLayout) a.findViewById(R.id.tabs_contest)).getTabAt(1).select();
        RecyclerView mine = list(a, MyCreatedContestFragment.class, 3);
        FrameLayout parent = new FrameLayout(a);
        // One holder is bound to contest 3 and then to contest 1. Since contest 1 shows the
        // placeholder, an image tap must start nothing, so nothing bound for contest 3 may stay on
        // the row.
        rebound(mine.getAdapter(), parent, 0, 1).findViewById(R.id.img_contest).performClick();
        assertNull(TestSupport.nextStarted(a));

        ArrayList<HashMap<String, String>> users = new ArrayList<>();
        // User 1 has an image and selected number 7, and user 4 has neither; binding user 4 after
        // user 1 shows what a reused row keeps.
        for (String id : new String[]{"1", "4"}) {
            HashMap<String, String> user = new HashMap<>();
            user.put("u_first_name", store().user(id).optString("u_first_name"));
            user.put("u_img", id.equals("1") ? store().user(id).optString("u_img") : "");
            user.put("selected_number", id.equals("1") ? "7" : "");
            user.put("gift_recieved_by_user", "0");
            users.add(user);
        }
        View winner = rebound(new ContestUserWinnerListAdapter(a, users), parent, 0, 1);
        // User 1's number is hidden again, and the image tap starts nothing.
        assertEquals(View.GONE, winner.findViewById(R.id.txt_selected_number).getVisibility());
        winner.findViewById(R.id.img_contest).performClick();
        assertNull(TestSupport.nextStarted(a));
        View number = rebound(new ContestUserWinnerListAdapterNew(a, users), parent, 0, 1);
        assertEquals(View.GONE, number.findViewById(R.id.txt_selected_number).getVisibility());
        // The plain user list, rebound to user 4, starts nothing from an image tap either.
        rebound(new ContestUserListAdapter(a, users), parent, 0, 1).findViewById(R.id.img_contest).performClick();
        assertNull(TestSupport.nextStarted(a));

        ApplierListAdapterNew appliers = new ApplierListAdapterNew(a, null);
        // Appliers with statuses 3, 1 and 5. Binding position 0 then 1 must show btnDetails, and
        // binding 2 then 0 must show btnReview.
        appliers.addAll(Arrays.asList(applier("Sara", "3"), applier("Lina", "1"), applier("Yusuf", "5")));
        assertEquals(View.VISIBLE, rebound(appliers, parent, 0, 1).findViewById(R.id.btnDetails).getVisibility());
        assertEquals(View.VISIBLE, rebound(appliers, parent, 2, 0).findViewById(R.id.btnReview).getVisibility());
    }

    @Test
    public void aTouchOnAPlaceholderThumbnailOpensItsContest() throws Exception {
        // Contests 3 and 5 get the placeholder image.
        for (String id : new String[]{"3", "5"}) {
            JSONObject contest = store().find("contests", "id", id);
            contest.put("c_image", contest.optString("c_image").replace("contest" + id + ".png", "no_img.png"));
        }
        ContestListActivity a = openContests("2");
        RecyclerView others = list(a, ContestFragment.class, 2);
        // A touch on a placeholder thumbnail opens its contest: contest 5's user detail among
        // other sellers' contests. The real image in row 1 opens FullImageActivity instead, and
        // among the seller's own contests contest 3 opens the seller detail.
        touch(others, row(others, 0).findViewById(R.id.img_contest));
        Intent near = TestSupport.nextStarted(a);
        assertEquals(ContestDetailUserActivity.class.getName(), near.getComponent().getClassName());
        assertEquals("5", near.getStringExtra("contest_id"));
        touch(others, row(others, 1).findViewById(R.id.img_contest));
        assertEquals(FullImageActivity.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
        ((TabLayout) a.findViewById(R.id.tabs_contest)).getTabAt(1).select();
        RecyclerView mine = list(a, MyCreatedContestFragment.class, 3);
        touch(mine, row(mine, 0).findViewById(R.id.img_contest));
        Intent own = TestSupport.nextStarted(a);
        assertEquals(ContestSellerDetailActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("3", own.getStringExtra("contest_id"));
    }

    /** A finger's tap, down and up at the centre of view, dispatched to the list that holds it. */
    private static void touch(RecyclerView list, View view) {
        // Positions are taken in window coordinates and made relative to the list, because the
        // list's dispatchTouchEvent works in its own coordinates. For a 100 by 50 view at (40,
        // 300) in a list at (0, 200), the tap lands at (90, 125).
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up go to the same point with zero times, and each event is recycled after
            // dispatch; the final idle runs any click the list posts.
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * An applier with the given name and status, user 1's image and fixed values for the other
     * fields.
     */
    private static ApplierItem applier(String name, String status) {
        return new ApplierItem("1", name, "", store().user("1").optString("u_img"), "", "10", "", "4.5", "1", "1", status, "+971", "5551234");
    }

    /** Binds one holder to each position in turn, as a recycled row is, and returns its view. */
    @SuppressWarnings("unchecked")
    private static View rebound(RecyclerView.Adapter adapter, ViewGroup parent, int... positions) {
        // View type 0 is used for every adapter. The returned view shows the last position bound
        // together with whatever the earlier binds left on it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        for (int position : positions) {
            adapter.bindViewHolder(holder, position);
        }
        return holder.itemView;
    }
}
