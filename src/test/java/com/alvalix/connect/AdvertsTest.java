/*
 * Robolectric tests that drive the advert, seller/buyer and location screens on the JVM and check
 * the results in the fake server's store, which is reached through TestSupport.SERVER. Each test
 * begins with a fresh application. Users are signed in by id through TestSupport.signIn, and the
 * screens are built from the same intents the app itself would start. Every network reply and
 * screen update is asynchronous, so tests poll with TestSupport.waitFor or TestSupport.settle
 * instead of asserting at once. Started activities are not launched by the framework: the tests
 * read the started intent, build the target activity from it and hand result codes back by hand
 * with receiveResult.
 */
package com.alvalix.connect;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvalix.connect.Adapter.AdvertiseAdapter;
import com.alvalix.connect.Adapter.FollowedUserAdapter;
import com.alvalix.connect.Adapter.InterestAdapter;
import com.alvalix.connect.Adapter.RBAdapterNew;
import com.alvalix.connect.Service.LocationUpdaterService;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.activities.AdvertiseDetailActivity;
import com.alvalix.connect.activities.DisplayIncomingAdvertise;
import com.alvalix.connect.activities.HomeActivity;
import com.alvalix.connect.activities.LocationActivity;
import com.alvalix.connect.activities.SellerBuyerActivity;
import com.alvalix.connect.activities.SellerBuyerDetailActivity;
import com.alvalix.connect.activities.SellerMapActivityNew;
import com.alvalix.connect.activities.SellerSetServicesActivity;
import com.alvalix.connect.activities.StripePayment;
import com.alvalix.connect.activities.SwapItemSelectActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import backend.Store;
import billing.BillingStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies shadows for the Android framework, so activities, dialogs,
 * toasts, the location manager and the geocoder can be driven and inspected without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertsTest {

    /**
     * This is replaced in every setUp, so preferences and permissions from one test do not leak
     * into the next.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshApp();
        // Clearing the static instance makes the next GeocoderTasker.get build one for this test's
        // app. geocoderAnswers then shadows the geocoder this test actually uses.
        TestSupport.setStatic(GeocoderTasker.class, "instance", null);
    }

    // ---------------------------------------------------------------- J24 advert detail

    @Test
    public void advertFromNotificationShowsItsSwapOffersAndASellerOffersASwap() {
        // User 2 is Omar Khalid, and advert 3 belongs to Lina Haddad, so this viewer is a seller
        // looking at someone else's advert and is offered Swap.
        TestSupport.signIn("2");
        final AdvertiseDetailActivity detail = openAdvertFromNotification("3");
        assertEquals("Handmade Lamp", text(detail, R.id.txtProductTitle));
        assertEquals("Lina Haddad", text(detail, R.id.txtAuthorName));
        assertEquals("Home", text(detail, R.id.txtCategoryName));
        final LinearLayout swaps = (LinearLayout) detail.findViewById(R.id.layoutSwapContent);
        // The swap offers load asynchronously. Advert 3 starts with one offer, the Leather Jacket.
        TestSupport.waitFor(() -> swaps.getChildCount() == 1);
        assertEquals("Leather Jacket", ((TextView) swaps.getChildAt(0).findViewById(R.id.txtSwapProductName)).getText().toString());

        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnSwap).getVisibility());
        detail.findViewById(R.id.btnSwap).performClick();
        // Swap starts the picker for a result. The test builds that picker from the same intent
        // and later passes its result back to the detail screen.
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SwapItemSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        SwapItemSelectActivity select = Robolectric.buildActivity(SwapItemSelectActivity.class, pick.intent).setup().get();
        final RecyclerView mine = (RecyclerView) select.findViewById(R.id.rv_add_adv);
        // The picker lists the signed-in user's own adverts, and user 2 has two.
        TestSupport.waitFor(() -> mine.getAdapter().getItemCount() == 2);
        row(mine, "Bluetooth Speaker").performClick();
        assertTrue(select.isFinishing());
        // receiveResult delivers the picker's result code and intent to the detail screen, just as
        // the framework would when the picker finishes.
        shadowOf(detail).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        // The new offer appears as a second row, and the store now holds two swaps for advert 3.
        TestSupport.waitFor(() -> swaps.getChildCount() == 2);
        assertEquals(2, store().where("swaps", "uar_id", "3").size());
        assertEquals("Bluetooth Speaker", ((TextView) swaps.getChildAt(1).findViewById(R.id.txtSwapProductName)).getText().toString());

        // Draining the started-intent queue ensures that the wait below sees only the intent
        // started by tapping the first offer.
        while (TestSupport.nextStarted(detail) != null) {
            // the swap picker's start stays queued beside its result request
        }
        // Tapping an offer opens that offered item's own detail screen: the Leather Jacket, posted
        // by Omar Khalid.
        swaps.getChildAt(0).performClick();
        final Intent[] swapped = new Intent[1];
        TestSupport.waitFor(() -> (swapped[0] = TestSupport.nextStarted(detail)) != null);
        AdvertiseDetailActivity offered = Robolectric.buildActivity(AdvertiseDetailActivity.class, swapped[0]).setup().get();
        assertEquals("Leather Jacket", text(offered, R.id.txtProductTitle));
        assertEquals("Omar Khalid", text(offered, R.id.txtAuthorName));
    }

    @Test
    public void buyerBuysOnlyWithAnApprovedChargeAndCanChatWithTheSeller() {
        // User 1 is a buyer. For a buyer the swap button is INVISIBLE, keeping its space, while on
        // the owner's own advert it is GONE.
        TestSupport.signIn("1");
        AdvertiseDetailActivity detail = openAdvertFromNotification("3");
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnSwap).getVisibility());

        // No charge has been approved yet, so BillingStandIn refuses it and StripePayment returns
        // RESULT_CANCELED. The settle gives any wrongly recorded purchase time to reach the store
        // before the emptiness check.
        Intent refused = payFor(detail);
        shadowOf(detail).receiveResult(refused, shadowOf(lastStripe).getResultCode(), shadowOf(lastStripe).getResultIntent());
        TestSupport.settle(300);
        assertTrue(store().where("advert_purchases", "uar_id", "3").isEmpty());

        // The next charge returns "ch_adv_1". StripePayment passes it back in the "id" extra, and
        // it must end up as the purchase's transaction_id.
        BillingStandIn.approveNextChargeForTest("ch_adv_1");
        Intent approved = payFor(detail);
        assertEquals(Activity.RESULT_OK, shadowOf(lastStripe).getResultCode());
        shadowOf(detail).receiveResult(approved, Activity.RESULT_OK, shadowOf(lastStripe).getResultIntent());
        TestSupport.waitFor(() -> !store().where("advert_purchases", "uar_id", "3").isEmpty());
        JSONObject sale = store().where("advert_purchases", "uar_id", "3").get(0);
        assertEquals("1", sale.optString("user_id"));
        assertEquals("ch_adv_1", sale.optString("transaction_id"));
        TestSupport.waitFor(() -> app.getString(R.string.item_purchased_successfully).equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.btnChat).performClick();
        Intent chat = TestSupport.nextStarted(detail);
        // The chat screen is checked by its class-name string. Its extras carry the buyer as
        // "from", the seller (user 3) as "to", advert 3 as the product and "Ads" as the product
        // type.
        assertEquals("com.alvalix.connect.activities.MessageRoomActivity", chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("from"));
        assertEquals("3", chat.getStringExtra("to"));
        assertEquals("3", chat.getStringExtra("product_id"));
        assertEquals("Ads", chat.getStringExtra("product_type"));
    }

    @Test
    public void ownAdvertHasNoSwapAndAMissingAdvertOpensNothing() {
        TestSupport.signIn("2");
        // Advert 1 belongs to user 2, the signed-in user, so its swap button is GONE.
        AdvertiseDetailActivity own = openAdvertFromNotification("1");
        assertEquals(View.GONE, own.findViewById(R.id.btnSwap).getVisibility());

        final DisplayIncomingAdvertise gone = Robolectric.buildActivity(DisplayIncomingAdvertise.class,
                new Intent(app, DisplayIncomingAdvertise.class).putExtra("type_id", "99")).setup().get();
        TestSupport.waitFor(gone::isFinishing);
        assertNull(TestSupport.nextStarted(gone));
        assertEquals("Advertisement not found", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- J25 sellers and buyers

    @Test
    public void buyerFindsSellersFollowsOneAndRatesIt() throws Exception {
        TestSupport.signIn("1");
        // Category 2 with user type 1 asks for sellers. Two rows are expected: Omar Khalid,
        // already followed, and Lina Haddad, not yet followed.
        SellerBuyerActivity list = openSellerBuyer("2", "1");
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(app.getString(R.string.sellers), text(list, R.id.tvTitle));
        assertEquals(app.getString(R.string.unfollow), followButton(rows, "Omar Khalid").getText().toString());
        final Button follow = followButton(rows, "Lina Haddad");
        assertEquals(app.getString(R.string.follow), follow.getText().toString());

        follow.performClick();
        // Follow asks for confirmation first, and nothing changes until btnyes is tapped in the
        // latest dialog.
        confirmDialog();
        TestSupport.waitFor(() -> app.getString(R.string.unfollow).equals(follow.getText().toString()));
        // The follow is stored with sp_id 3 (Lina Haddad) and u_id 1 (the signed-in buyer).
        assertNotNull(store().find("follows", "sp_id", "3"));
        assertEquals("1", store().find("follows", "sp_id", "3").optString("u_id"));

        // The profile screen reads the category list from preferences, so the list is fetched and
        // saved before the profile is opened.
        storeCategoryListFromServer();
        row(rows, "Lina Haddad").performClick();
        Intent open = TestSupport.nextStarted(list);
        assertEquals(SellerBuyerDetailActivity.class.getName(), open.getComponent().getClassName());
        SellerBuyerDetailActivity profile = Robolectric.buildActivity(SellerBuyerDetailActivity.class, open).setup().get();
        assertEquals("Lina Haddad", text(profile, R.id.txt_user_name));
        assertEquals(3, ((ListView) profile.findViewById(R.id.recycler_view)).getAdapter().getCount());
        ((RatingBar) profile.findViewById(R.id.rat)).setRating(5);
        profile.findViewById(R.id.btnSubmit).performClick();
        // The rating count rises to 3 and the stored rating becomes 4.0. If that value is a
        // running mean, the earlier two ratings averaged 3.5, since (2 × 3.5 + 5) / 3 = 4.0.
        TestSupport.waitFor(() -> store().user("3").optString("u_total_rating_count").equals("3"));
        assertEquals("4.0", store().user("3").optString("u_total_rating"));
    }

    @Test
    public void unfollowFlipsBackAndSellersSeeBuyersOrAnEmptyList() {
        TestSupport.signIn("1");
        // Category 1 holds only Omar Khalid, whom user 1 already follows. Unfollowing him removes
        // the follows row with sp_id 2.
        SellerBuyerActivity list = openSellerBuyer("1", "1");
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        final Button unfollow = followButton(rows, "Omar Khalid");
        unfollow.performClick();
        confirmDialog();
        TestSupport.waitFor(() -> app.getString(R.string.follow).equals(unfollow.getText().toString()));
        assertNull(store().find("follows", "sp_id", "2"));

        TestSupport.signIn("3");
        // Signed in as Lina Haddad (user 3) with user type 2, the same screen lists buyers, and
        // one of them is Yusuf Nasser.
        SellerBuyerActivity buyers = openSellerBuyer("2", "2");
        final RecyclerView buyerRows = (RecyclerView) buyers.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> buyerRows.getAdapter().getItemCount() == 1);
        assertEquals(app.getString(R.string.buyers), text(buyers, R.id.tvTitle));
        assertNotNull(row(buyerRows, "Yusuf Nasser"));

        // Category 4 has no users, so the empty text shows and the list itself is GONE.
        final SellerBuyerActivity none = openSellerBuyer("4", "1");
        TestSupport.waitFor(() -> none.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void sellersMapFromAHomeCategoryShowsEachListedUserAtItsPosition() throws Exception {
        TestSupport.signIn("1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ListView categories = (ListView) home.findViewById(R.id.list_category);
        // The home screen's category list loads asynchronously with four entries. Clicking
        // position 1 starts the seller list with the intent the home screen builds.
        TestSupport.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4);
        categories.performItemClick(null, 1, 1);
        SellerBuyerActivity list = Robolectric.buildActivity(SellerBuyerActivity.class, TestSupport.nextStarted(home)).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 2);

        list.findViewById(R.id.ivMap).performClick();
        Intent open = TestSupport.nextStarted(list);
        assertEquals(SellerMapActivityNew.class.getName(), open.getComponent().getClassName());
        SellerMapActivityNew mapScreen = Robolectric.buildActivity(SellerMapActivityNew.class, open).setup().get();
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) mapScreen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        TestSupport.waitFor(() -> map[0] != null && map[0].getMarkers().size() == 2);
        assertEquals(25.113, map[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(55.2, map[0].getCameraPosition().target.longitude, 1e-6);
        for (Marker marker : map[0].getMarkers()) {
            // Each marker is matched to a user by its title: Omar Khalid is user 2, and the other
            // marker must be Lina Haddad, user 3. Its title and position must equal that user's
            // stored name and coordinates.
            JSONObject user = "Omar Khalid".equals(marker.getTitle()) ? store().user("2") : store().user("3");
            assertEquals(user.optString("u_first_name") + " " + user.optString("u_last_name"), marker.getTitle());
            assertEquals(user.optDouble("u_latitute"), marker.getPosition().latitude, 1e-6);
            assertEquals(user.optDouble("u_longitute"), marker.getPosition().longitude, 1e-6);
        }
    }

    @Test
    public void wifiOnlyDeviceFindsSellersFollowsAndRatesOneAndPicksASwapItem() throws Exception {
        // These are the same follow, rate and swap-picker flows as the other tests, but run under
        // TestSupport.wifiOnly.
        TestSupport.wifiOnly();
        TestSupport.signIn("1");
        SellerBuyerActivity list = openSellerBuyer("2", "1");
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        final Button follow = followButton(rows, "Lina Haddad");
        follow.performClick();
        confirmDialog();
        TestSupport.waitFor(() -> app.getString(R.string.unfollow).equals(follow.getText().toString()));

        row(rows, "Lina Haddad").performClick();
        SellerBuyerDetailActivity profile = Robolectric.buildActivity(SellerBuyerDetailActivity.class, TestSupport.nextStarted(list)).setup().get();
        ((RatingBar) profile.findViewById(R.id.rat)).setRating(5);
        profile.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> store().user("3").optString("u_total_rating_count").equals("3"));

        TestSupport.signIn("2");
        // The picker is built with no intent and still lists the two adverts of signed-in user 2.
        SwapItemSelectActivity select = Robolectric.buildActivity(SwapItemSelectActivity.class).setup().get();
        final RecyclerView mine = (RecyclerView) select.findViewById(R.id.rv_add_adv);
        TestSupport.waitFor(() -> mine.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aProfileWithoutAnItemAndAnAdvertWithoutAUserOpenWithNothingToCrashOn() throws Exception {
        // No user is signed in. The profile is built without an intent, so it hides the contact
        // number and lists nothing.
        storeCategoryListFromServer();
        SellerBuyerDetailActivity profile = Robolectric.buildActivity(SellerBuyerDetailActivity.class).setup().get();
        assertEquals(View.GONE, profile.findViewById(R.id.txt_contact_number).getVisibility());
        assertEquals(0, ((ListView) profile.findViewById(R.id.recycler_view)).getAdapter().getCount());

        // no user stored: no chat to open as nobody
        AdvertiseDetailActivity detail = openAdvertFromNotification("3");
        assertEquals(View.GONE, detail.findViewById(R.id.btnChat).getVisibility());
    }

    @Test
    public void advertSwapCallsThatCannotReachTheServerEndTheirWaitWithoutACrash() {
        TestSupport.signIn("2");
        AdvertiseDetailActivity detail = openAdvertFromNotification("3");
        final LinearLayout swaps = (LinearLayout) detail.findViewById(R.id.layoutSwapContent);
        TestSupport.waitFor(() -> swaps.getChildCount() == 1);
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        String server = Urlcollection.url;
        // Port 1 on the loopback address refuses connections, so every server call from here
        // fails. The default handler collects any exception thrown on a background thread instead
        // of letting it end the run.
        Urlcollection.url = "http://127.0.0.1:1/api.php?";
        try {
            swaps.getChildAt(0).performClick();
            // Tapping an offer starts a load that fails. The wait ends once its progress dialog is
            // no longer showing.
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // A swap sent while the server is unreachable must end with the "Failed" toast.
            detail.doProcessSwap("2");
            TestSupport.waitFor(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
            // Building a detail screen with no intent while calls fail must not crash either. The
            // settle gives the background work time to finish before the handler is restored.
            Robolectric.buildActivity(AdvertiseDetailActivity.class).setup();
            TestSupport.settle(500);
        } finally {
            // The URL and the handler are restored in finally, so later tests reach the real fake
            // server even if this one fails.
            Urlcollection.url = server;
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void advertAndCategoryRowsReportTheItemTheyShowAfterAnInsert() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> clicked = new ArrayList<>();
        // The adapter's click listener records the item and its position, so the check shows
        // whether a row reports its current data after an insert.
        AdvertiseAdapter ads = new AdvertiseAdapter(host, (view, data, position) -> clicked.add(data + "@" + position));
        ads.addAll(Arrays.asList("http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png"));
        RecyclerView adRows = laidOut(host, ads);
        // Inserting at index 0 shifts a.png to position 1, so tapping the row at position 1 must
        // report "a.png@1".
        ads.add("http://127.0.0.1:1/new.png", 0);
        laidOut(adRows).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Collections.singletonList("http://127.0.0.1:1/a.png@1"), clicked);

        InterestAdapter categories = new InterestAdapter(host, (view, cat, position) -> clicked.add(cat.getC_title() + "@" + position));
        categories.addAll(Arrays.asList(new CatListGS("1", "Home", "Home"), new CatListGS("2", "Electronics", "Electronics")));
        RecyclerView categoryRows = laidOut(host, categories);
        // Fashion is inserted at index 0 and Electronics moves from 1 to 2. clicked.get(1) is
        // checked because index 0 already holds the advert click.
        categories.add(new CatListGS("3", "Fashion", "Fashion"), 0);
        laidOut(categoryRows).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Electronics@2", clicked.get(1));
    }

    @Test
    public void followedUserRowRecycledForAUserWithoutAPictureOpensNoPicture() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<HashMap<String, String>> users = new ArrayList<>();
        for (String img : new String[]{"http://127.0.0.1:1/omar.png", ""}) {
            HashMap<String, String> user = new HashMap<>();
            user.put("u_img", img);
            users.add(user);
        }
        FollowedUserAdapter adapter = new FollowedUserAdapter(host, users);
        // One holder is bound first to a user with a picture and then to a user whose u_img is
        // empty. Tapping the picture afterwards must start nothing, so the first binding's action
        // does not survive the rebind.
        FollowedUserAdapter.MyViewHolder holder = adapter.createViewHolder(new FrameLayout(host), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.img_user).performClick();
        assertNull(TestSupport.nextStarted(host));
    }

    @Test
    public void untickingTheChosenCategoryLeavesNoCategoryChosen() {
        TestSupport.signIn("3");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<CatListGS> categories = new ArrayList<>(Arrays.asList(new CatListGS("1", "Home", "Home"), new CatListGS("2", "Electronics", "Electronics")));
        RecyclerView rows = laidOut(host, new RBAdapterNew(categories, host));
        CheckBox home = (CheckBox) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.myRb);
        // Ticking Home stores its id "1" in the static s_category_id. Unticking it must clear both
        // the item's checked flag and that static value.
        home.performClick();
        assertEquals("1", SellerSetServicesActivity.s_category_id);
        home.performClick();
        assertFalse(categories.get(0).getetCheckedBox());
        assertNull(SellerSetServicesActivity.s_category_id);
    }

    // ---------------------------------------------------------------- J26 location

    @Test
    public void drawersLocationRowPicksAPlaceThatTheDrawerShowsAndTheStoreKeeps() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestSupport.signIn("4");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The drawer's location row starts LocationActivity for a result, and the picker is built
        // from that intent.
        home.findViewById(R.id.rt_location).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), pick.intent.getComponent().getClassName());
        final LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, pick.intent).setup().get();
        // The geocoder answer is set before the fix arrives, so the lookup for the simulated
        // position returns Deira at 25.27.
        geocoderAnswers(address("Deira, Dubai", 25.27, 55.31));
        TestSupport.settle(200);

        final GoogleMap map = mapOf(picker);
        locationManager().simulateLocation(fix(25.2, 55.3));
        final EditText search = (EditText) picker.findViewById(R.id.edt_search_address);
        // The pin is expected at the geocoded latitude 25.27, not at the raw fix of 25.2, and the
        // search box shows the address text.
        TestSupport.waitFor(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getPosition().latitude == 25.27);
        assertEquals("Deira, Dubai", search.getText().toString());

        Marker pin = map.getMarkers().get(0);
        geocoderAnswers(address("Jumeirah, Dubai", 25.21, 55.25));
        // Dragging the pin triggers a reverse lookup, which puts the new answer, Jumeirah, into
        // the search box.
        map.dragMarker(pin, new LatLng(25.21, 55.25));
        TestSupport.waitFor(() -> "Jumeirah, Dubai".equals(search.getText().toString()));

        geocoderAnswers(address("Al Quoz, Dubai", 25.14, 55.23));
        search.setText("Al Quoz");
        // The search IME action geocodes the typed text and moves the single pin to the answer's
        // latitude of 25.14.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getPosition().latitude == 25.14
                && "Al Quoz, Dubai".equals(search.getText().toString()));

        picker.findViewById(R.id.tvSave).performClick();
        assertTrue(picker.isFinishing());
        // Save finishes the picker. Passing its result back must update the drawer text, the
        // preferences and the store, with coordinates kept as strings such as "25.14". The store
        // is updated asynchronously.
        shadowOf(home).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Al Quoz, Dubai", text(home, R.id.tv_draw_location));
        assertEquals("25.14", SaveSharedPrefrence.getUserLatitute(app));
        assertEquals("Al Quoz, Dubai", SaveSharedPrefrence.getUserLocationAddress(app));
        TestSupport.waitFor(() -> store().user("4").optString("u_address").equals("Al Quoz, Dubai"));
        assertEquals("25.14", store().user("4").optString("u_latitute"));
        assertEquals("55.23", store().user("4").optString("u_longitute"));
    }

    @Test
    public void saveNeedsAnAddress() throws Exception {
        final LocationActivity picker = Robolectric.buildActivity(LocationActivity.class).setup().get();
        TestSupport.settle(200);
        // With no address picked, Save keeps the picker open and shows the please-enter-address
        // toast.
        picker.findViewById(R.id.tvSave).performClick();
        assertFalse(picker.isFinishing());
        assertEquals(app.getString(R.string.please_enter_address), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationServiceReportsTheUsersPositionToTheStore() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.signIn("4");
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider is enabled before the service starts, and each simulated fix must
        // reach the store as the strings "25.3" and "55.4".
        Robolectric.buildService(LocationUpdaterService.class).create().startCommand(0, 1);
        locationManager().simulateLocation(fix(25.3, 55.4));
        TestSupport.waitFor(() -> store().user("4").optString("u_latitute").equals("25.3"));
        assertEquals("55.4", store().user("4").optString("u_longitute"));
    }

    @Test
    public void locationServiceStartsReportingOnceLocationIsAllowed() {
        // The static running flag may have been left set by an earlier test, so it is reset before
        // the service starts.
        LocationUpdaterService.isRunning = false;
        TestSupport.signIn("4");
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.buildService(LocationUpdaterService.class).create().startCommand(0, 1);
        // The permission is granted only after startCommand. Idling the main looper for ten
        // seconds lets any delayed work run before the fix is simulated.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        locationManager().simulateLocation(fix(25.3, 55.4));
        TestSupport.waitFor(() -> store().user("4").optString("u_latitute").equals("25.3"));
    }

    // ---------------------------------------------------------------- helpers

    private StripePayment lastStripe;

    /** Buy -> payment dialog -> card payment, tapped through; returns the intent the detail screen started. */
    private Intent payFor(AdvertiseDetailActivity detail) {
        // Buy opens a payment dialog, and the paypal option there starts StripePayment for a
        // result with an amount of "90".
        detail.findViewById(R.id.btnBuy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.paypal).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(StripePayment.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("90", pay.intent.getStringExtra("pt_amount"));
        lastStripe = Robolectric.buildActivity(StripePayment.class, pay.intent).setup().get();
        // Tapping pay runs the charge at once. Its outcome depends only on whether BillingStandIn
        // has an approved charge waiting.
        lastStripe.findViewById(R.id.btnPay).performClick();
        return pay.intent;
    }

    private AdvertiseDetailActivity openAdvertFromNotification(String advId) {
        // The notification screen loads the advert by type_id and finishes after starting the
        // detail screen, so the wait is on isFinishing before the started intent is read.
        final DisplayIncomingAdvertise incoming = Robolectric.buildActivity(DisplayIncomingAdvertise.class,
                new Intent(app, DisplayIncomingAdvertise.class).putExtra("type_id", advId)).setup().get();
        TestSupport.waitFor(incoming::isFinishing);
        Intent next = TestSupport.nextStarted(incoming);
        assertEquals(AdvertiseDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AdvertiseDetailActivity.class, next).setup().get();
    }

    /** The home screen's way in: a category with the user's position and type. */
    private SellerBuyerActivity openSellerBuyer(String categoryId, String userType) {
        // The intent carries the signed-in user's stored coordinates, which matches what the home
        // screen sends.
        JSONObject me = store().user(com.alvalix.connect.Service.SaveSharedPrefrence.getUserID(app));
        Intent intent = new Intent(app, SellerBuyerActivity.class).putExtra("CategoryId", categoryId)
                .putExtra("Latitude", me.optString("u_latitute")).putExtra("Longitude", me.optString("u_longitute"))
                .putExtra("UserType", userType);
        return Robolectric.buildActivity(SellerBuyerActivity.class, intent).setup().get();
    }

    private void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnyes).performClick();
    }

    private Button followButton(RecyclerView rows, String name) {
        return (Button) row(rows, name).findViewById(R.id.btnfollow);
    }

    /** The laid-out row of a list whose text includes the given text. */
    private View row(RecyclerView list, String text) {
        // The list is laid out first so that its children exist. Only laid-out rows are searched,
        // and an AssertionError is thrown when none of them contains the text.
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text);
    }

    /** A vertical list of the adapter's rows in the host, laid out. */
    private static RecyclerView laidOut(Activity host, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // With no item animator, inserts and rebinds take effect on the next layout instead of
        // after an animation.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        // setContentView attaches the list to the host's window before it is measured.
        host.setContentView(list);
        return laidOut(list);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // An exact 1080 × 1920 measure followed by layout makes the RecyclerView create and bind
        // its visible rows. Calling this again after an insert applies that insert.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static boolean contains(View view, String text) {
        // This is a depth-first search that returns true for the first TextView whose text
        // contains the given string.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (contains(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Store store() {
        return TestSupport.SERVER.store();
    }


    /** What the home screen keeps: the category list as the server gives it. */
    private void storeCategoryListFromServer() throws Exception {
        // The category list is fetched with the app's own call helper. The reply's data array is
        // saved under category_list in connect_prefs.
        String reply = new ServiceHandler().makeServiceCall(Urlcollection.url + "action=getAllCategory", 1, null);
        JSONArray categories = new JSONObject(reply).getJSONArray("data");
        app.getSharedPreferences("connect_prefs", Context.MODE_PRIVATE).edit().putString("category_list", categories.toString()).commit();
    }

    private org.robolectric.shadows.ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(double lat, double lon) {
        // Each fix uses the GPS provider, an accuracy of 5 m and the current time, so it is
        // handled as a fresh position.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static Address address(String line, double lat, double lon) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    /** Robolectric's geocoder answers each lookup with the addresses a test gives it. */
    private void geocoderAnswers(Address address) throws Exception {
        // The GeocoderTasker singleton's private geocoder is reached by reflection.
        // setFromLocation makes each later reverse lookup return this one address.
        Field field = GeocoderTasker.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        List<Address> list = Collections.singletonList(address);
        shadowOf((android.location.Geocoder) field.get(GeocoderTasker.get(app))).setFromLocation(list);
    }

    private static GoogleMap mapOf(LocationActivity picker) throws Exception {
        // LocationActivity keeps its map behind a private mapsHelper, which is read by reflection
        // to reach the GoogleMap.
        Field field = LocationActivity.class.getDeclaredField("mapsHelper");
        field.setAccessible(true);
        return ((GoogleMapsHelper) field.get(picker)).getGoogleMap();
    }
}
