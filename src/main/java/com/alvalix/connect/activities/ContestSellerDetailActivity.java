/*
 * Shows a seller's own contest from the extras it is started with, and lets the seller act on each
 * gift. onCreate draws the contest and its gift rows through showContest. It then fires two POST
 * requests through request, one for winners and one for comments, and fills each RecyclerView with
 * maps built by rows. Tapping a gift row records that gift in picked and opens ContestUserActivity
 * for request 100. A successful return marks gifts as given, redraws the rows and reloads the
 * winners. showContest, request and rows are static and take everything they need as arguments.
 */
package com.alvalix.connect.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.Adapter.ContestSellerCommentsAdapter;
import com.alvalix.connect.Adapter.ContestUserWinnerListAdapter;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.bean.GiftListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The seller's own contest (extras from MyCreatedContestFragment and ContestListAdapter): its gifts,
 * each opening ContestUserActivity to give it or to see who got it, its winners and its comments.
 */
public class ContestSellerDetailActivity extends AppCompatActivity {
    /**
     * Both IDs come from the launching extras. contestType decides in onActivityResult whether one
     * gift or all gifts are marked given.
     */
    String contestId, contestType, lang;
    /**
     * The data behind the gift rows. Each row's tag is one of these objects, and onActivityResult
     * edits them in place before redrawing.
     */
    ArrayList<GiftListItem> gifts;
    /**
     * The gift whose row was tapped last, kept so onActivityResult can tell which gift the
     * returning ContestUserActivity dealt with.
     */
    GiftListItem picked;
    RecyclerView recyclerWinners, recyclerComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_detail);
        lang = new SaveSharedPrefrence().getlang(this);
        contestId = getIntent().getStringExtra("contest_id");
        contestType = getIntent().getStringExtra("c_type");
        gifts = (ArrayList<GiftListItem>) getIntent().getSerializableExtra("array_gifts");
        // A missing extra becomes an empty list, so showContest draws no gift rows and its loop
        // still runs.
        if (gifts == null) {
            gifts = new ArrayList<>();
        }
        recyclerWinners = (RecyclerView) findViewById(R.id.recycler_winners);
        recyclerComments = (RecyclerView) findViewById(R.id.recycler_comments);
        // The gift rows are drawn at once from the extras, while winners and comments arrive later
        // from the server.
        showGifts();
        loadWinners();
        request(this, "action=getContestComments&lang=" + lang + "&contest_id=" + contestId + "&u_id=" + SaveSharedPrefrence.getUserID(this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // rows yields an empty list on a non-"0" status or bad JSON, so in that case the
                // comments list is simply left empty.
                recyclerComments.setAdapter(new ContestSellerCommentsAdapter(ContestSellerDetailActivity.this, rows(response)));
            }
        });
    }

    private void showGifts() {
        showContest(this, getIntent().getStringExtra("c_name"), getIntent().getStringExtra("c_description"),
                getIntent().getStringExtra("c_from_time"), getIntent().getStringExtra("c_to_time"),
                getIntent().getStringExtra("image"), gifts, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the very GiftListItem from gifts, set in showContest, so the
                        // identity check in onActivityResult matches it.
                        picked = (GiftListItem) v.getTag();
                        Intent i = new Intent(ContestSellerDetailActivity.this, ContestUserActivity.class);
                        i.putExtra("contest_id", contestId);
                        i.putExtra("contest_type", contestType);
                        i.putExtra("gift_id", picked.getId());
                        i.putExtra("count", picked.getCount());
                        i.putExtra("Is_gift_assigned_to_user", picked.getIs_gift_assigned_to_user());
                        i.putExtra("time", picked.getTime());
                        // The flag is sent twice: as the raw string above, and as a boolean that
                        // is true only for "1".
                        i.putExtra("is_assigned", "1".equals(picked.getIs_gift_assigned_to_user()));
                        // Request code 100 is the one onActivityResult waits for.
                        startActivityForResult(i, 100);
                    }
                });
    }

    private void loadWinners() {
        // gift_id is sent empty, so no single gift is named in this request.
        request(this, "action=getallGiftUser&lang=" + lang + "&contest_id=" + contestId + "&gift_id=", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                recyclerWinners.setAdapter(new ContestUserWinnerListAdapter(ContestSellerDetailActivity.this, rows(response)));
            }
        });
    }

    /** Posts query (after Urlcollection.url, no body) the way the app's Volley calls do. */
    static void request(final Context context, String query, Response.Listener<String> listener) {
        // The parameters ride in the URL query after Urlcollection.url, and the POST carries no
        // body. On success the caller's listener receives the raw reply text.
        StringRequest request = new StringRequest(Request.Method.POST, Urlcollection.url + query, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure shows the same server_not_reachable toast, and the caller's
                // listener is not called.
                Toast.makeText(context, context.getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // gifts were given: a type "1" contest gives the picked gift, the others give all at once
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Take a type "1" contest with three gifts where the second was tapped: only the
            // second gets "1". With any other type, all three do.
            for (GiftListItem gift : gifts) {
                // == compares identity on purpose, since picked is the same object as the list
                // element.
                if (gift == picked || !"1".equals(contestType)) {
                    gift.setIs_gift_assigned_to_user("1");
                }
            }
            // Redrawing refreshes each row's given/not-given text from the new flags. The winners
            // list is then fetched again.
            showGifts();
            loadWinners();
        }
    }

    /**
     * Fills the contest part of activity_contest_detail; each gift row carries its gift as tag and
     * opens onGift when that is not null.
     */
    static void showContest(Activity a, String name, String desc, String from, String to, String image,
                            List<GiftListItem> gifts, View.OnClickListener onGift) {
        a.setTitle(name);
        ((TextView) a.findViewById(R.id.txt_contest_name)).setText(name);
        ((TextView) a.findViewById(R.id.txt_contest_desc)).setText(desc);
        ((TextView) a.findViewById(R.id.txt_contest_dates)).setText(
                TimeUtils.formatDateTime("yyyy-MM-dd HH:mm:ss", from, "MMM dd, yyyy h:mma") + " - "
                        + TimeUtils.formatDateTime("yyyy-MM-dd HH:mm:ss", to, "MMM dd, yyyy h:mma"));
        Picasso.with(a).load(image).into((ImageView) a.findViewById(R.id.img_contest_detail));
        LinearLayout layout = (LinearLayout) a.findViewById(R.id.layout_gifts);
        // Clearing first lets the method run again: the redraw after onActivityResult replaces the
        // rows instead of appending a second set.
        layout.removeAllViews();
        for (GiftListItem gift : gifts) {
            View row = LayoutInflater.from(a).inflate(R.layout.item_contest_gift, layout, false);
            // Type "1" gifts are labelled by their time; other types by the gift_position string
            // followed by the gift's position.
            String when = "1".equals(gift.getContest_type()) ? gift.getTime()
                    : a.getString(R.string.gift_position) + gift.getGift_position();
            ((TextView) row.findViewById(R.id.txt_title)).setText(gift.getGift_title() + " x" + gift.getCount());
            ((TextView) row.findViewById(R.id.txt_desc)).setText(when + ", " + a.getString(
                    "1".equals(gift.getIs_gift_assigned_to_user()) ? R.string.contests_given : R.string.contests_not_given));
            Picasso.with(a).load(gift.getGift_image()).into((ImageView) row.findViewById(R.id.img_gift));
            // The tag lets one shared listener recover which gift was tapped.
            row.setTag(gift);
            // With a null listener the rows are display-only.
            if (onGift != null) {
                row.setOnClickListener(onGift);
            }
            layout.addView(row);
        }
    }

    /**
     * The rows of a reply's "data" array as maps of their fields; empty when the reply has none.
     */
    static ArrayList<HashMap<String, String>> rows(String reply) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            JSONObject jobj = new JSONObject(reply);
            JSONArray data = jobj.optJSONArray("data");
            // The status check sits in the loop condition. A status other than "0", or an absent
            // data array, ends the loop before the first row and leaves the list empty. A missing
            // status key throws and is caught below.
            for (int i = 0; data != null && jobj.getString("status").equals("0") && i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // getString turns every value into text, so numbers arrive as their string
                    // form.
                    map.put(key, row.getString(key));
                }
                list.add(map);
            }
        } catch (JSONException e) {
            // On a parse error, the rows collected before it are still returned.
            e.printStackTrace();
        }
        return list;
    }
}
