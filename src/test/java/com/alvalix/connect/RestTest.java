/*
 * Robolectric tests that drive the help list, the advert search screen with its filter dialog, and
 * the new-wish form against the backend that TestSupport starts. They check what each screen shows
 * or stores against the rows in that backend's store. Every case begins in setUp from the seed
 * data and cleared app state, then signs in seed user "1" before building its activity. Replies
 * arrive on the main looper, so assertions follow waitFor or settle, which run it. An activity
 * started by a click is taken with TestSupport.nextStarted and built from that intent to check the
 * next screen.
 */
package com.alvalix.connect;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvalix.connect.Adapter.CreateWishListAdapter;
import com.alvalix.connect.Adapter.WishListAdapter;
import com.alvalix.connect.activities.AddWishListActivity;
import com.alvalix.connect.activities.AllAdsActivity;
import com.alvalix.connect.activities.HowtoActivity;
import com.alvalix.connect.activities.MyWishListActivity;
import com.alvalix.connect.activities.StaticPageActivity;
import com.alvalix.connect.activities.WishDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help, ad search and the new-wish form, as the drawer opens them (no extras). */
@RunWith(RobolectricTestRunner.class)
public class RestTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each case, so row counts and first rows read from the store below are the
        // seed's, whatever earlier cases added.
        TestSupport.freshApp();
    }


    @Test
    public void helpListsTheStoredTopicsAndATopicOpensItsPage() throws Exception {
        TestSupport.signIn("1");
        HowtoActivity how = Robolectric.buildActivity(HowtoActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) how.findViewById(R.id.recycler_view);
        List<JSONObject> help = TestSupport.SERVER.store().rows("help");
        // Both conditions are needed: the adapter count shows the reply has arrived, and a child
        // count above zero shows rows have been laid out, so getChildAt(0) below has a view to
        // return.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == help.size() && list.getChildCount() > 0);
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.item_text);
        assertEquals(help.get(0).getString("title"), first.getText().toString());

        // The click should start the page activity; building it from that intent checks that the
        // extras carry the first topic's title and description through to the screen.
        first.performClick();
        Intent page = TestSupport.nextStarted(how);
        StaticPageActivity shown = Robolectric.buildActivity(StaticPageActivity.class, page).setup().get();
        assertEquals(help.get(0).getString("title"), ((TextView) shown.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(help.get(0).getString("description"), ((TextView) shown.findViewById(R.id.txt_description)).getText().toString());
    }

    /**
     * Collects the title text of each page view the pager has attached and sorts it
     * alphabetically, so assertions do not depend on the order the adverts came back in.
     */
    private static List<String> titles(ViewPager pager) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++)
            l.add(((TextView) pager.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
        java.util.Collections.sort(l);
        return l;
    }

    /**
     * Opens the filter dialog, selects the spinner row whose "c_title" map entry equals the
     * category, types the radius and submits. If no row matches, the previous selection stays; if
     * several match, the last one wins. The settle calls run the looper so the dialog is shown and
     * the selection applied before the button is pressed.
     */
    private static void filter(AllAdsActivity ads, String category, String radius) {
        ads.findViewById(R.id.btn_filter).performClick();
        TestSupport.settle(100);
        DialogFragment dialog = (DialogFragment) ads.getSupportFragmentManager().findFragmentByTag("AdsFilterDialog");
        Spinner spinner = (Spinner) dialog.getView().findViewById(R.id.spService);
        for (int i = 0; i < spinner.getCount(); i++)
            if (category.equals(((java.util.Map<?, ?>) spinner.getAdapter().getItem(i)).get("c_title"))) spinner.setSelection(i);
        ((EditText) dialog.getView().findViewById(R.id.edtRadius)).setText(radius);
        TestSupport.settle(100);
        dialog.getView().findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void adSearchFiltersTheStoredAdvertsByCategoryAndRadius() throws Exception {
        TestSupport.signIn("1");
        final AllAdsActivity ads = Robolectric.buildActivity(AllAdsActivity.class).setup().get();
        final ViewPager pager = (ViewPager) ads.findViewById(R.id.view_pager);
        // active adverts (uar_status "1"): 1, 3, 4; pages are made around the current one
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // the filter dialog gets a copy of the categories: wait for them to arrive from the store
        final java.lang.reflect.Field categories = AllAdsActivity.class.getDeclaredField("arrCategory");
        // The field is private, so it is made accessible and read by reflection; waiting for more
        // than one entry keeps the filter from opening with an incomplete category list.
        categories.setAccessible(true);
        TestSupport.waitFor(() -> ((java.util.List<?>) categories.get(ads)).size() > 1);

        // Electronics within 30 km of the buyer (Dubai, Al Barsha): the speaker, 21 km away
        filter(ads, "Electronics", "30");
        // A wait rather than a direct assertion, because the filtered list comes back as a network
        // reply.
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 1);
        assertEquals(java.util.Collections.singletonList("Bluetooth Speaker"), titles(pager));

        // any category within 15 km: the two adverts 12 km away, not the speaker
        filter(ads, "All categories", "15");
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 2);
        assertEquals(java.util.Arrays.asList("Espresso Machine", "Handmade Lamp"), titles(pager));
        // Child 0 may be either advert, so the check below does not name one: it matches the
        // started intent's title to the store row whose uar_id equals its advertiseId extra.
        pager.getChildAt(0).performClick();
        Intent detail = TestSupport.nextStarted(ads);
        assertEquals(WishDetailActivity.class.getName(), detail.getComponent().getClassName());
        String id = detail.getStringExtra("advertiseId");
        assertEquals(TestSupport.SERVER.store().find("adverts", "uar_id", id).optString("uar_title"), detail.getStringExtra("title"));

        // Fashion: its one advert is not active, so nothing is found
        filter(ads, "Fashion", "");
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 0);
        // With no results the pager is empty and the empty-state text must be visible instead.
        assertEquals(android.view.View.VISIBLE, ads.findViewById(R.id.txtEmpty).getVisibility());
    }

    @Test
    public void adFilterKeptAcrossARotationClosesOnSubmit() {
        TestSupport.signIn("1");
        ActivityController<AllAdsActivity> ads = Robolectric.buildActivity(AllAdsActivity.class).setup();
        ads.get().findViewById(R.id.btn_filter).performClick();
        TestSupport.settle(100);
        // recreate() destroys and rebuilds the activity as a configuration change does, so the
        // dialog is looked up again through the new activity's fragment manager.
        ads.recreate();
        TestSupport.settle(100);
        DialogFragment dialog = (DialogFragment) ads.get().getSupportFragmentManager().findFragmentByTag("AdsFilterDialog");
        dialog.getView().findViewById(R.id.btnSubmit).performClick();
        TestSupport.settle(100);
        // A null lookup by tag after settling shows the fragment was removed, not just hidden,
        // once submit was pressed on the restored dialog.
        assertNull(ads.get().getSupportFragmentManager().findFragmentByTag("AdsFilterDialog"));
    }

    /**
     * Taps the add tile, answers the picker request with the file's URI as the chosen content, and
     * runs the looper so the form adds the image.
     */
    private static void pickImage(AddWishListActivity form, RecyclerView images, File file) {
        TestSupport.settle(100);
        // the "add" tile is the last item
        images.findViewHolderForAdapterPosition(images.getAdapter().getItemCount() - 1).itemView.performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // Robolectric also queues a startActivityForResult intent among started activities, so it
        // is drained here; otherwise a later nextStarted would return the picker intent instead of
        // the next screen.
        shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestSupport.settle(100);
    }

    /**
     * Writes a 40 by 30 PNG of one colour into the app cache so the picker can be answered with a
     * real file; the two colours used below give the two files different bytes for the later
     * comparison.
     */
    private static File png(String name, int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void aNewWishWithTwoPhotosIsStoredAndShowsInTheBuyersWishList() throws Exception {
        TestSupport.signIn("1");
        final AddWishListActivity form = Robolectric.buildActivity(AddWishListActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edt_title)).setText("Camping tent");
        ((EditText) form.findViewById(R.id.edt_amount)).setText("150");
        ((EditText) form.findViewById(R.id.edt_contact)).setText("+971501234567");
        form.findViewById(R.id.cb_swapable).performClick();
        RecyclerView images = (RecyclerView) form.findViewById(R.id.recycler_view);
        pickImage(form, images, png("a.png", 0xFF3366CC));
        pickImage(form, images, png("b.png", 0xFFCC6633));
        CreateWishListAdapter picked = (CreateWishListAdapter) images.getAdapter();
        // Three items: the two picked images plus the trailing add tile.
        assertEquals(3, picked.getItemCount());

        form.findViewById(R.id.btn_submit).performClick();
        // A one-element array lets the lambda keep the intent it found, since lambdas capture only
        // effectively final locals; calling nextStarted again instead would take the next queued
        // intent, not this one.
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = TestSupport.nextStarted(form)) != null);
        assertEquals(MyWishListActivity.class.getName(), next[0].getComponent().getClassName());

        JSONObject wish = TestSupport.SERVER.store().find("wishes", "title", "Camping tent");
        assertEquals("1", wish.getString("user_id"));
        // The swapable box was ticked and no fixed-price control was touched, so 1 and 0 are
        // expected; pay_amount must equal the store's wish_price setting, not the 150 typed into
        // the amount field.
        assertEquals(1, wish.getInt("swapable"));
        assertEquals(0, wish.getInt("fixed_price"));
        assertEquals(TestSupport.SERVER.store().settings().getString("wish_price"), wish.getString("pay_amount"));
        List<JSONObject> stored = TestSupport.SERVER.store().where("wish_images", "wish_id", wish.getString("id"));
        assertEquals(2, stored.size());
        // Each stored row holds a URL the backend serves; reading it byte by byte and comparing
        // with the picked file shows the upload arrived unchanged. Row i is compared with adapter
        // item i, so this expects rows in the order the images were picked.
        for (int i = 0; i < 2; i++) {
            java.io.ByteArrayOutputStream served = new java.io.ByteArrayOutputStream();
            try (InputStream in = new URL(stored.get(i).getString("image")).openStream()) {
                for (int b; (b = in.read()) >= 0; ) served.write(b);
            }
            assertArrayEquals(Files.readAllBytes(new File(picked.getItemAt(i).getImage()).toPath()), served.toByteArray());
        }

        MyWishListActivity mine = Robolectric.buildActivity(MyWishListActivity.class, next[0]).setup().get();
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_view);
        // The list shows all of user 1's wishes, so the expected count is read from the store
        // after the new wish was added.
        int own = TestSupport.SERVER.store().where("wishes", "user_id", "1").size();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == own);
        WishListAdapter rows = (WishListAdapter) list.getAdapter();
        WishListItem added = null;
        for (int i = 0; i < rows.getItemCount(); i++)
            if (rows.getItemAt(i).getTitle().equals("Camping tent")) added = rows.getItemAt(i);
        // If no row has the title, added stays null and this line throws, which also fails the
        // test.
        assertEquals(2, added.getImgArr().size());
        assertEquals(stored.get(0).getString("image"), added.getImgArr().get(0).getImage());
    }

    @Test
    public void theWishFormSendsNothingWithoutATitleOrWithTheEndBeforeTheStart() throws Exception {
        TestSupport.signIn("1");
        int before = TestSupport.SERVER.store().rows("wishes").size();
        AddWishListActivity form = Robolectric.buildActivity(AddWishListActivity.class).setup().get();
        // With an empty title the form must show the enter_wish_title message and send nothing.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getString(R.string.enter_wish_title), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.edt_title)).setText("Camping tent");
        form.findViewById(R.id.txt_end_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        // Calling onClick with BUTTON_POSITIVE fires the date-set listener as pressing OK would,
        // setting the end date one day before today, which the form is expected to reject.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getString(R.string.to_date_is_always_greater_than_from_date), ShadowToast.getTextOfLatestToast());
        // Running the looper first gives any request time to reach the backend, so a wish sent
        // despite the message would show as an extra row; no next screen may be started either.
        TestSupport.settle(300);
        assertEquals(before, TestSupport.SERVER.store().rows("wishes").size());
        assertTrue(TestSupport.nextStarted(form) == null);
    }
}
