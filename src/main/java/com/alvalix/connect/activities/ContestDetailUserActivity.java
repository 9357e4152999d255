/*
 * Shows a contest to its users: name, description, times, image and gifts, then its comments.
 * Opened from a notification (extra_from "Notification"), it fetches the contest by contest_id and
 * converts its UTC times to local. Otherwise it shows the values from the intent as they arrive.
 * Both paths render through ContestSellerDetailActivity.showContest with a null last argument, and
 * the comments request runs in either case.
 */
package com.alvalix.connect.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.alvalix.connect.Adapter.ContestCommentsAdapter;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.bean.GiftListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contest as its users see it: from the extras ContestListUserAdapter puts, or, opened from a
 * notification (extra_from "Notification"), loaded by contest_id. Lists its gifts and its comments.
 */
public class ContestDetailUserActivity extends AppCompatActivity {
    String contestId, lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_detail);
        lang = new SaveSharedPrefrence().getlang(this);
        contestId = getIntent().getStringExtra("contest_id");
        // Winners are hidden on this user-facing view.
        findViewById(R.id.txt_winners_title).setVisibility(View.GONE);
        findViewById(R.id.recycler_winners).setVisibility(View.GONE);
        final String user = SaveSharedPrefrence.getUserID(this);
        if ("Notification".equals(getIntent().getStringExtra("extra_from"))) {
            ContestSellerDetailActivity.request(this, "action=getContestDetail&lang=" + lang + "&contest_id=" + contestId + "&u_id=" + user, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // A non-"0" status shows the server's message and leaves the contest
                        // fields unfilled; the comments request below still runs.
                        if (!jobj.getString("status").equals("0")) {
                            Toast.makeText(getApplicationContext(), jobj.optString("message"), Toast.LENGTH_LONG).show();
                            return;
                        }
                        JSONObject c = jobj.getJSONObject("data");
                        JSONArray array = c.getJSONArray("gifts");
                        ArrayList<GiftListItem> gifts = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            // Every gift takes the contest's c_type, and its time is turned from
                            // UTC into the "MMM dd, yyyy h:mma" display form. Several fields are
                            // filled with empty strings.
                            gifts.add(new GiftListItem(o.getString("id"), c.getString("c_type"), o.getString("g_titile"), o.getString("g_description"),
                                    o.getString("g_image"), o.getString("created_date"), o.getString("g_created_id"), o.getString("contest_id"),
                                    o.getString("gift_id"), o.getString("gift_position"), "", o.getString("created_on"), o.getString("count"), "", "", "", "",
                                    TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", o.getString("time"), "MMM dd, yyyy h:mma"), o.getString("is_gift_assigned_to_user")));
                        }
                        // The from and to times are shifted from UTC to local time but keep their
                        // original pattern.
                        ContestSellerDetailActivity.showContest(ContestDetailUserActivity.this, c.getString("c_name"), c.getString("c_description"),
                                TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", c.getString("c_from_time"), "yyyy-MM-dd HH:mm:ss"),
                                TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", c.getString("c_to_time"), "yyyy-MM-dd HH:mm:ss"),
                                c.getString("c_image"), gifts, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // On this path the times are shown exactly as the intent carries them, with no
            // conversion. A missing gift list becomes an empty one.
            ArrayList<GiftListItem> gifts = (ArrayList<GiftListItem>) getIntent().getSerializableExtra("array_gifts");
            ContestSellerDetailActivity.showContest(this, getIntent().getStringExtra("c_name"), getIntent().getStringExtra("c_description"),
                    getIntent().getStringExtra("c_from_time"), getIntent().getStringExtra("c_to_time"), getIntent().getStringExtra("image"),
                    gifts == null ? new ArrayList<GiftListItem>() : gifts, null);
        }
        // Comments are fetched separately from the contest, so they can load before or after its
        // details.
        ContestSellerDetailActivity.request(this, "action=getContestComments&lang=" + lang + "&contest_id=" + contestId + "&u_id=" + user, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ((RecyclerView) findViewById(R.id.recycler_comments)).setAdapter(
                        new ContestCommentsAdapter(ContestDetailUserActivity.this, ContestSellerDetailActivity.rows(response)));
            }
        });
    }
}
