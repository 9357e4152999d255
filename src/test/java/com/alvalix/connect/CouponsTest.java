/*
 * Drives the coupon, gift-card and won-gift screens under Robolectric against the backend store
 * held by TestSupport.SERVER, checking what each list shows and what each tap writes to that
 * store. Each test signs a user in through TestSupport, starts a screen with start, and waits for
 * its asynchronous load with rows or TestSupport.waitFor. To follow a tap to the next screen, a
 * test takes the intent from TestSupport.nextStarted and starts its target. For payments, approval
 * is queued before the payment activity runs, and its result is then handed back to the paying
 * screen. purchases reads the store back to show what was actually bought.
 */
package com.alvalix.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.connect.Adapter.CouponListAdapter;
import com.alvalix.connect.Adapter.PurchaseCoupanAdapter;
import com.alvalix.connect.activities.BuyerCouponActivity;
import com.alvalix.connect.activities.BuyerGiftActivity;
import com.alvalix.connect.activities.CouponDetailActivity;
import com.alvalix.connect.activities.GiftDetailActivity;
import com.alvalix.connect.activities.MyCreatedCouponActivity;
import com.alvalix.connect.activities.QRCodeActivity;
import com.alvalix.connect.activities.RedeemCouponActivity;
import com.alvalix.connect.activities.StripePayment;
import com.alvalix.connect.activities.WonGiftActivity;
import com.alvalix.connect.activities.Seller.SellerAddCoupon;
import com.alvalix.connect.intro.SignInUpMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.Store;
import billing.BillingStandIn;
import camera.CameraStandIn;
import paytabs.project.PayTabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupons and gifts (J16-J21) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    /**
     * Application context shared by every test, used to build intents, read string resources and
     * write the guest preference.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Tests read and change the store's JSON rows directly. j18 polls the object returned by find
     * for a change the app makes, so that test expects find to hand back the row the app later
     * updates.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        // The store is fetched after freshApp, so each test sees it as it stands once freshApp has
        // run.
        TestSupport.freshApp();
        store = TestSupport.SERVER.store();
    }


    /**
     * setup() takes the activity through create, start and resume, so views exist and initial
     * loads have begun; the intent carries the extras the previous screen put in.
     */
    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        // Exact 360 by 4000 pixel specs give the RecyclerViews a tall area to bind rows into; a
        // row outside the laid-out area would have no view holder for the tests to read.
        d.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 360, 4000);
    }

    /** Waits for the list to fill and returns its laid-out rows. */
    private static List<View> rows(final Activity a, final int recyclerId, final int count) {
        // Layout is redone on every poll because the adapter may be attached or filled by a
        // background load. The count must match exactly, so a list that ends up longer or shorter
        // keeps the wait going.
        TestSupport.waitFor(() -> {
            layout(a);
            RecyclerView rv = a.findViewById(recyclerId);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == count;
        });
        // A final layout after the wait binds holders for the data that satisfied the condition.
        layout(a);
        RecyclerView rv = a.findViewById(recyclerId);
        List<View> l = new ArrayList<>();
        // findViewHolderForAdapterPosition gives null for a position that was not laid out, which
        // would fail here with a NullPointerException.
        for (int i = 0; i < count; i++) l.add(rv.findViewHolderForAdapterPosition(i).itemView);
        return l;
    }

    private static String text(View row, int id) {
        // Throws if the id is missing from the row or is not a TextView, which surfaces a layout
        // change as a test error.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View v) {
        // Only VISIBLE counts; both INVISIBLE and GONE give false.
        return v.getVisibility() == View.VISIBLE;
    }

    private static boolean hasBitmap(ImageView v) {
        // True only for a BitmapDrawable with a bitmap, so a placeholder of any other drawable
        // type reads as no image.
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
    }

    private static EditText editText(View v) {
        // Depth-first search that returns the first EditText under v, or null if there is none; it
        // is used for a dialog whose input is reached without an id.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Taps the card-payment button of the payment dialog, pays in StripePayment and hands its answer back. */
    private static void payByCard(Activity payer, boolean approve) {
        // Expects the payment dialog opened by the preceding btn_pay click to be the latest
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.paypal).performClick();
        Intent pay = TestSupport.nextStarted(payer);
        assertEquals(StripePayment.class.getName(), pay.getComponent().getClassName());
        // The charge id is queued before StripePayment starts. Without it the payment is refused,
        // which j17 uses for its declined case.
        if (approve) BillingStandIn.approveNextChargeForTest("ch_test");
        StripePayment stripe = start(StripePayment.class, pay);
        stripe.findViewById(R.id.btnPay).performClick();
        // Delivers StripePayment's result code and intent to the payer's onActivityResult, as the
        // system would after that activity finishes.
        shadowOf(payer).receiveResult(pay, shadowOf(stripe).getResultCode(), shadowOf(stripe).getResultIntent());
    }

    /**
     * Keeps the buyer's rows for one coupon in the order where returns them; j17 relies on index 1
     * being the newer purchase.
     */
    private List<JSONObject> purchases(String buyer, String coupon) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject pc : store.where("purchased_coupons", "buyer_id", buyer))
            if (pc.optString("pc_c_id").equals(coupon)) l.add(pc);
        return l;
    }

    @Test
    public void j16BuyerSeesNearbyCouponsNewestFirstAndThePurchasedTab() {
        TestSupport.signIn("4");
        BuyerCouponActivity a = start(BuyerCouponActivity.class, new Intent(app, BuyerCouponActivity.class));
        // paid, active coupons 1, 2, 4, 5 (3 is unpaid), newest created first
        List<View> all = rows(a, R.id.recycler_all_coupon, 4);
        // Expected titles in display order, newest created first.
        String[] titles = {"15% off home decor", "Free phone case", "Buy one coffee, get one free", "20% off headphones"};
        for (int i = 0; i < 4; i++) assertEquals(titles[i], text(all.get(i), R.id.txt_title));
        assertFalse(shown(all.get(0).findViewById(R.id.txt_coupon_expired)));

        ((ViewPager) a.findViewById(R.id.viewpager_coupon)).setCurrentItem(1);
        // buyer 4 bought coupon 1 (active, QR shown) and coupon 5 (redeemed)
        List<View> bought = rows(a, R.id.recycler_purchase_coupon, 2);
        assertEquals("20% off headphones", text(bought.get(0), R.id.txt_title));
        // An active purchase shows its QR bitmap in image1.
        assertTrue(hasBitmap((ImageView) bought.get(0).findViewById(R.id.image1)));
        assertEquals(app.getString(R.string.redeemed), text(bought.get(1), R.id.txt_coupon_status));
        // A redeemed purchase hides its card_view.
        assertFalse(shown(bought.get(1).findViewById(R.id.card_view)));
    }

    @Test
    public void j17FreeCouponIsBoughtAndItsQrShownWhilePaidOneWaitsForThePaymentGate() {
        TestSupport.signIn("4");
        BuyerCouponActivity a = start(BuyerCouponActivity.class, new Intent(app, BuyerCouponActivity.class));
        // Row 1 of the newest-first list is coupon 2.
        rows(a, R.id.recycler_all_coupon, 4).get(1).performClick();   // Free phone case
        CouponDetailActivity free = start(CouponDetailActivity.class, TestSupport.nextStarted(a));
        assertEquals("Free phone case", ((TextView) free.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(shown(free.findViewById(R.id.btn_pay)));
        free.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(() -> purchases("4", "2").size() == 1);
        // A free purchase is stored with "-1" as its transaction id, since no charge was made.
        assertEquals("-1", purchases("4", "2").get(0).optString("pc_tx_id"));
        assertEquals("2_4_2", purchases("4", "2").get(0).optString("pc_barcode"));

        // paid coupon 5: refused card -> nothing bought; approved card -> bought with its charge
        rows(a, R.id.recycler_all_coupon, 4).get(0).performClick();
        CouponDetailActivity paid = start(CouponDetailActivity.class, TestSupport.nextStarted(a));
        paid.findViewById(R.id.btn_pay).performClick();
        payByCard(paid, false);
        // Gives the refused payment time to write anything. The count stays at 1 because buyer 4
        // already held one purchase of coupon 5, and it goes to 2 only after the approved attempt.
        TestSupport.settle(300);
        assertEquals(1, purchases("4", "5").size());
        paid.findViewById(R.id.btn_pay).performClick();
        payByCard(paid, true);
        TestSupport.waitFor(() -> purchases("4", "5").size() == 2);
        // The newer purchase, at index 1, carries the charge id queued in payByCard.
        assertEquals("ch_test", purchases("4", "5").get(1).optString("pc_tx_id"));

        // the bought free coupon is in the purchased tab; its row opens the QR to show the seller
        BuyerCouponActivity again = start(BuyerCouponActivity.class, new Intent(app, BuyerCouponActivity.class));
        ((ViewPager) again.findViewById(R.id.viewpager_coupon)).setCurrentItem(1);
        // Four purchases: the two seeded ones plus the free and the paid coupons bought above.
        List<View> bought = rows(again, R.id.recycler_purchase_coupon, 4);
        View row = null;
        for (View v : bought) if (text(v, R.id.txt_title).equals("Free phone case")) row = v;
        // row stays null if no title matches, so a missing purchase fails here.
        row.performClick();
        CouponDetailActivity qr = start(CouponDetailActivity.class, TestSupport.nextStarted(again));
        assertTrue(shown(qr.findViewById(R.id.lay_bar_code)));
        // The QR layout replaces the details view for a purchased coupon.
        assertFalse(shown(qr.findViewById(R.id.scroll_detail)));
        assertTrue(hasBitmap((ImageView) qr.findViewById(R.id.img_bar_code)));

        // the seller scans that QR: this purchase is redeemed, and only once
        String code = qr.getIntent().getStringExtra("Coupon_Code");
        TestSupport.signIn("2");
        // The same code is scanned twice. The first scan redeems it and the second must be refused
        // with the already-redeemed toast.
        for (int scan = 0; scan < 2; scan++) {
            RedeemCouponActivity r = start(RedeemCouponActivity.class, new Intent(app, RedeemCouponActivity.class));
            // The scan result is queued before btn_scan is clicked so that the scan returns this
            // code.
            CameraStandIn.setNextScan(code);
            r.findViewById(R.id.btn_scan).performClick();
            r.findViewById(R.id.btn_redeem).performClick();
            // The progress bar going away marks the redeem request as finished.
            TestSupport.waitFor(() -> !shown(r.findViewById(R.id.progress_bar)));
            assertEquals(scan == 0 ? "Coupon redeemed successfully" : "Coupon already redeemed", ShadowToast.getTextOfLatestToast());
        }
        // pc_status "1" is the redeemed state left by the first scan.
        assertEquals("1", purchases("4", "2").get(0).optString("pc_status"));
    }

    @Test
    public void paidCouponThroughPayTabsIsBoughtOnlyWithTheTestsApproval() {
        TestSupport.signIn("4");
        BuyerCouponActivity a = start(BuyerCouponActivity.class, new Intent(app, BuyerCouponActivity.class));
        rows(a, R.id.recycler_all_coupon, 4).get(0).performClick();
        CouponDetailActivity paid = start(CouponDetailActivity.class, TestSupport.nextStarted(a));
        // The first pass queues no approval, so the payment fails; the second queues "pt_test".
        for (String approval : new String[]{null, "pt_test"}) {
            paid.findViewById(R.id.btn_pay).performClick();
            // The dialog button with id stripe leads to PayTabActivity, as the next assertion
            // checks.
            ShadowDialog.getLatestDialog().findViewById(R.id.stripe).performClick();
            Intent pay = TestSupport.nextStarted(paid);
            assertEquals(PayTabActivity.class.getName(), pay.getComponent().getClassName());
            if (approval != null) PayTabActivity.approveNextPaymentForTest(approval);
            PayTabActivity tabs = start(PayTabActivity.class, pay);
            shadowOf(paid).receiveResult(pay, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
            TestSupport.settle(300);
            // After the refused pass only the seeded purchase of coupon 5 exists.
            if (approval == null) assertEquals(1, purchases("4", "5").size());
        }
        TestSupport.waitFor(() -> purchases("4", "5").size() == 2);
        // The purchase made on the approved pass stores the PayTabs approval as its transaction
        // id.
        assertEquals("pt_test", purchases("4", "5").get(1).optString("pc_tx_id"));
    }

    @Test
    public void j18SellerAddsPaysAndReadsCouponCounts() {
        TestSupport.signIn("2");
        MyCreatedCouponActivity a = start(MyCreatedCouponActivity.class, new Intent(app, MyCreatedCouponActivity.class));
        // Seller 2 starts with three coupons.
        rows(a, R.id.recycler, 3);
        a.findViewById(R.id.add).performClick();
        Intent add = TestSupport.nextStarted(a);
        SellerAddCoupon form = start(SellerAddCoupon.class, add);
        // The category spinner's adapter is filled asynchronously; submitting before that could
        // leave no category selected.
        TestSupport.waitFor(() -> ((android.widget.Spinner) form.findViewById(R.id.sp_category)).getAdapter() != null);
        ((EditText) form.findViewById(R.id.edt_title)).setText("Half price lunch");
        ((EditText) form.findViewById(R.id.edt_amount)).setText("0");
        ((EditText) form.findViewById(R.id.edt_discount)).setText("50");
        ((EditText) form.findViewById(R.id.edt_validity_days)).setText("10");
        form.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(form::isFinishing);
        JSONObject added = store.find("coupons", "c_title", "Half price lunch");
        // The new coupon is saved unpaid, with the pay amount "5" recorded in the store.
        assertEquals("0", added.optString("c_payment_status"));
        assertEquals("5", added.optString("c_pay_amount"));
        // Passing the form's result back makes the list reload, which brings the count to four.
        shadowOf(a).receiveResult(add, shadowOf(form).getResultCode(), null);

        // newest first; unpaid coupons show Pay, which charges the fee and marks the coupon paid
        List<View> list = rows(a, R.id.recycler, 4);
        assertEquals("Half price lunch", text(list.get(0), R.id.txtTitle));
        assertTrue(shown(list.get(0).findViewById(R.id.btnPay)));
        // Row 3 is coupon 1, which is already paid and so shows no Pay button.
        assertFalse(shown(list.get(3).findViewById(R.id.btnPay)));
        list.get(0).findViewById(R.id.btnPay).performClick();
        payByCard(a, true);
        TestSupport.waitFor(() -> added.optString("c_payment_status").equals("1"));
        assertEquals("ch_test", added.optString("c_transaction_id"));

        // coupon 1: bought by buyers 1 and 4, none redeemed
        list = rows(a, R.id.recycler, 4);
        // The oldest row, coupon 1, opens its detail with purchase and redemption counts.
        list.get(3).performClick();
        GiftDetailActivity d = start(GiftDetailActivity.class, TestSupport.nextStarted(a));
        assertEquals("2", ((TextView) d.findViewById(R.id.no_of_purchases)).getText().toString());
        assertEquals("0", ((TextView) d.findViewById(R.id.no_of_used)).getText().toString());
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.recyclerViewPurchasedUser)).getAdapter().getItemCount());
        assertFalse(shown(d.findViewById(R.id.cardRedeemedUser)));
        assertTrue(shown(d.findViewById(R.id.btn_redeem)));
        // A seller's coupon detail offers redeem but not send.
        assertFalse(shown(d.findViewById(R.id.send)));
    }

    @Test
    public void j19GiftCardIsSentByEmailAndSellerRedeemsScannedCoupon() {
        TestSupport.signIn("1");
        BuyerGiftActivity gifts = start(BuyerGiftActivity.class, new Intent(app, BuyerGiftActivity.class));
        rows(gifts, R.id.recycler, 2).get(0).performClick();
        GiftDetailActivity card = start(GiftDetailActivity.class, TestSupport.nextStarted(gifts));
        // The buyer's own gift card offers send but not redeem.
        assertTrue(shown(card.findViewById(R.id.send)));
        assertFalse(shown(card.findViewById(R.id.btn_redeem)));
        card.findViewById(R.id.send).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's input is found by searching its view tree.
        editText(ask.getWindow().getDecorView()).setText("yusuf@example.com");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent that ends the wait; a one-element
        // array is used because a lambda cannot assign a local variable.
        TestSupport.waitFor(() -> (next[0] = TestSupport.nextStarted(card)) != null);
        assertEquals(BuyerCouponActivity.class.getName(), next[0].getComponent().getClassName());
        // After sending, gift card 1's s_id is 4.
        assertEquals("4", store.find("gift_cards", "id", "1").optString("s_id"));

        // the seller scans buyer 4's QR of coupon 1 (seller_buyer_purchase) and redeems it
        TestSupport.signIn("2");
        MyCreatedCouponActivity mine = start(MyCreatedCouponActivity.class, new Intent(app, MyCreatedCouponActivity.class));
        // The third row of seller 2's list is coupon 1.
        rows(mine, R.id.recycler, 3).get(2).performClick();
        Intent detail = TestSupport.nextStarted(mine);
        GiftDetailActivity d = start(GiftDetailActivity.class, detail);
        d.findViewById(R.id.btn_redeem).performClick();
        Intent redeem = TestSupport.nextStarted(d);
        RedeemCouponActivity r = start(RedeemCouponActivity.class, redeem);
        CameraStandIn.setNextScan("2_4_4");
        r.findViewById(R.id.btn_scan).performClick();
        // The scan fills edt_code with the scanned text.
        assertEquals("2_4_4", ((EditText) r.findViewById(R.id.edt_code)).getText().toString());
        r.findViewById(R.id.btn_redeem).performClick();
        TestSupport.waitFor(r::isFinishing);
        // A successful redeem finishes RedeemCouponActivity with result code 401.
        assertEquals(401, shadowOf(r).getResultCode());
        assertEquals("1", store.find("purchased_coupons", "pc_id", "4").optString("pc_status"));
        // Handing back 401 makes the detail screen finish, and its result in turn makes the list
        // reload.
        shadowOf(d).receiveResult(redeem, 401, null);
        assertTrue(d.isFinishing());
        shadowOf(mine).receiveResult(detail, shadowOf(d).getResultCode(), null);
        // Retries tapping the third row until the reloaded row passes redeem_count "1" to the
        // detail screen.
        TestSupport.waitFor(() -> {
            rows(mine, R.id.recycler, 3).get(2).performClick();
            return "1".equals(TestSupport.nextStarted(mine).getStringExtra("redeem_count"));
        });
    }

    @Test
    public void j20BuyerGiftCardsOpenTheirDetail() {
        TestSupport.signIn("1");
        BuyerGiftActivity a = start(BuyerGiftActivity.class, new Intent(app, BuyerGiftActivity.class));
        List<View> cards = rows(a, R.id.recycler, 2);
        assertEquals("Mall Gift Card", text(cards.get(0), R.id.txtTitle));
        assertEquals("$50", text(cards.get(1), R.id.tv_pd_price));
        cards.get(1).performClick();
        GiftDetailActivity d = start(GiftDetailActivity.class, TestSupport.nextStarted(a));
        assertEquals("GC-1002-BK", ((TextView) d.findViewById(R.id.coupon_code)).getText().toString());
        assertEquals("$ 50", ((TextView) d.findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void j21WonGiftShowsItsQrSellerPhoneAndDirections() throws Exception {
        TestSupport.signIn("1");
        WonGiftActivity a = start(WonGiftActivity.class, new Intent(app, WonGiftActivity.class));
        List<View> won = rows(a, R.id.recycler_view, 2);
        // contest 4's gift was handed over: no QR any more
        assertTrue(shown(won.get(1).findViewById(R.id.txt_gift_status)));
        // A handed-over gift shows a status text and no QR image.
        assertFalse(shown(won.get(1).findViewById(R.id.img_qr_code)));
        View row = won.get(0);
        // The expected seller is the creator of contest 1, looked up through the store.
        JSONObject seller = store.user(store.find("contests", "id", "1").optString("c_created_by_id"));
        assertEquals(seller.optString("u_first_name") + " " + seller.optString("u_last_name"), text(row, R.id.txt_seller_name));
        ImageView qr = row.findViewById(R.id.img_qr_code);
        assertTrue(hasBitmap(qr));
        qr.performClick();
        Intent show = TestSupport.nextStarted(a);
        // The qrcode extra is JSON whose data.contest_id names the won contest.
        assertTrue(new JSONObject(show.getStringExtra("qrcode")).optJSONObject("data").optString("contest_id").equals("1"));
        assertTrue(hasBitmap((ImageView) start(QRCodeActivity.class, show).findViewById(R.id.img_qr_code)));

        row.findViewById(R.id.txt_seller_phone).performClick();
        Intent dial = TestSupport.nextStarted(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial number joins the country code and phone with no separator.
        assertEquals("tel:" + seller.optString("u_country_code") + seller.optString("u_phone"), dial.getDataString());
        row.findViewById(R.id.txtDirection).performClick();
        // Directions use the seller's stored latitude and longitude fields, spelled as the store
        // spells them.
        assertEquals("http://maps.google.com/maps?daddr=" + seller.optString("u_latitute") + "," + seller.optString("u_longitute"),
                TestSupport.nextStarted(a).getDataString());
    }

    @Test
    public void expiredCouponsHidePayRedeemAndSend() throws Exception {
        // Both coupons are backdated before anyone signs in, so every screen loads the expired
        // values.
        store.find("coupons", "c_id", "1").put("c_validity", "2020-01-01 00:00:00");
        store.find("coupons", "c_id", "3").put("c_validity", "2020-01-01 00:00:00");
        TestSupport.signIn("4");
        BuyerCouponActivity a = start(BuyerCouponActivity.class, new Intent(app, BuyerCouponActivity.class));
        // Row 3 of the newest-first list is coupon 1, the oldest.
        View last = rows(a, R.id.recycler_all_coupon, 4).get(3);
        assertTrue(shown(last.findViewById(R.id.txt_coupon_expired)));
        last.performClick();
        CouponDetailActivity d = start(CouponDetailActivity.class, TestSupport.nextStarted(a));
        assertFalse(shown(d.findViewById(R.id.btn_pay)));
        assertTrue(shown(d.findViewById(R.id.txt_coupon_expired)));

        TestSupport.signIn("2");
        MyCreatedCouponActivity mine = start(MyCreatedCouponActivity.class, new Intent(app, MyCreatedCouponActivity.class));
        List<View> list = rows(mine, R.id.recycler, 3);
        assertFalse(shown(list.get(0).findViewById(R.id.btnPay)));   // coupon 3: unpaid but expired
        assertTrue(shown(list.get(0).findViewById(R.id.txt_coupon_expired)));
        list.get(2).performClick();
        GiftDetailActivity g = start(GiftDetailActivity.class, TestSupport.nextStarted(mine));
        // An expired coupon's detail hides btn_bottom and shows the expired label instead.
        assertFalse(shown(g.findViewById(R.id.btn_bottom)));
        assertTrue(shown(g.findViewById(R.id.txt_coupon_expired)));
    }

    @Test
    public void guestsGetOneTabAndSignInToBuyAndWrongCodesAreNotRedeemed() {
        // The guest flag is written to preferences, and the screen is also opened with from=guest.
        app.getSharedPreferences("connect_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_guest", true).commit();
        BuyerCouponActivity a = start(BuyerCouponActivity.class, new Intent(app, BuyerCouponActivity.class).putExtra("from", "guest"));
        // Guests get a single page, with no purchased tab.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager_coupon)).getAdapter().getCount());
        rows(a, R.id.recycler_all_coupon, 4).get(1).performClick();
        CouponDetailActivity d = start(CouponDetailActivity.class, TestSupport.nextStarted(a));
        d.findViewById(R.id.btn_pay).performClick();
        // Paying as a guest sends the user to sign in instead of buying.
        assertEquals(SignInUpMainActivity.class.getName(), TestSupport.nextStarted(d).getComponent().getClassName());

        // seller 2 cannot redeem seller 3's coupon, nor seller 3 one already redeemed
        for (String seller : new String[]{"2", "3"}) {
            TestSupport.signIn(seller);
            RedeemCouponActivity r = start(RedeemCouponActivity.class, new Intent(app, RedeemCouponActivity.class));
            ((EditText) r.findViewById(R.id.edt_code)).setText("3_4_5");
            r.findViewById(R.id.btn_redeem).performClick();
            TestSupport.waitFor(() -> !shown(r.findViewById(R.id.progress_bar)));
            // A refused redeem leaves the activity open, while a success finishes it, as in j19.
            assertFalse(r.isFinishing());
        }
    }

    @Test
    public void wifiOnlyDevicesStillLoadTheCouponAndGiftScreens() {
        // wifiOnly is applied before any screen loads, so every load below runs under it.
        TestSupport.wifiOnly();
        TestSupport.signIn("4");
        BuyerCouponActivity a = start(BuyerCouponActivity.class, new Intent(app, BuyerCouponActivity.class));
        rows(a, R.id.recycler_all_coupon, 4).get(1).performClick();   // Free phone case
        ((ViewPager) a.findViewById(R.id.viewpager_coupon)).setCurrentItem(1);
        rows(a, R.id.recycler_purchase_coupon, 2);
        // The detail intent from the earlier tap is taken only after the purchased tab has loaded.
        CouponDetailActivity free = start(CouponDetailActivity.class, TestSupport.nextStarted(a));
        free.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(() -> purchases("4", "2").size() == 1);

        TestSupport.signIn("1");
        rows(start(BuyerGiftActivity.class, new Intent(app, BuyerGiftActivity.class)), R.id.recycler, 2);
        rows(start(WonGiftActivity.class, new Intent(app, WonGiftActivity.class)), R.id.recycler_view, 2);

        // the seller's coupons, and their reloads after a detail's result and after adding one
        TestSupport.signIn("2");
        MyCreatedCouponActivity mine = start(MyCreatedCouponActivity.class, new Intent(app, MyCreatedCouponActivity.class));
        rows(mine, R.id.recycler, 3).get(0).performClick();
        // RESULT_OK from the detail and from the add form each trigger a reload; the count stays
        // at three because nothing was added.
        shadowOf(mine).receiveResult(TestSupport.nextStarted(mine), Activity.RESULT_OK, null);
        mine.findViewById(R.id.add).performClick();
        shadowOf(mine).receiveResult(TestSupport.nextStarted(mine), Activity.RESULT_OK, null);
        rows(mine, R.id.recycler, 3);
    }

    @Test
    public void sellerCouponRowTappedAfterARemovalOpensItsOwnCoupon() {
        TestSupport.signIn("2");
        MyCreatedCouponActivity a = start(MyCreatedCouponActivity.class, new Intent(app, MyCreatedCouponActivity.class));
        rows(a, R.id.recycler, 3);
        // The adapter is used directly so that an item can be removed without changing the store.
        CouponListAdapter ad = (CouponListAdapter) ((RecyclerView) a.findViewById(R.id.recycler)).getAdapter();
        // Removing the first item shifts the remaining coupons up by one position.
        ad.remove(ad.getItemAt(0));
        rows(a, R.id.recycler, 2).get(1).performClick();
        // Fails if the tapped row opens the coupon that held that position before the removal,
        // rather than the item now shown there.
        assertEquals(ad.getItemAt(1).getTitle(), TestSupport.nextStarted(a).getStringExtra("pd_name"));
    }

    @Test
    public void purchasedCouponRowRecycledForAnExpiredCouponOpensNothing() {
        // A plain Activity hosts the adapter, which is tested outside any coupon screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<HashMap<String, String>> l = new ArrayList<>();
        for (String expired : new String[]{"opened", "expired"}) {
            HashMap<String, String> m = new HashMap<>();
            // Both entries are unredeemed; only the expired field tells them apart.
            m.put("pc_status", "0");
            m.put("expired", expired);
            l.add(m);
        }
        PurchaseCoupanAdapter ad = new PurchaseCoupanAdapter(host, l);
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        // One holder is created and bound twice, as when a RecyclerView reuses a row.
        PurchaseCoupanAdapter.MyViewHolder h = ad.onCreateViewHolder(rv, 0);
        ad.onBindViewHolder(h, 0);
        ad.onBindViewHolder(h, 1);   // the same row view, recycled for the expired coupon
        h.itemView.performClick();
        // The last bind was for the expired coupon, so the click must start nothing.
        assertNull(TestSupport.nextStarted(host));
    }
}
