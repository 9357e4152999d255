/*
 * Shows contests for a user from a list of string maps keyed by contest fields such as c_name,
 * c_to_time, image, join_status_new and is_winner. Binding fills the text and image and shows a
 * live label while the current time lies between the contest's start and end. It also picks a
 * status icon from the join and win flags. A row click rebuilds the contest from its map,
 * including a gift list parsed from a JSON string, and starts ContestDetailUserActivity for a
 * result with request code 100 on the stored Activity. Click handlers find their row through
 * position tags set during binding, and they share the map field with binding as scratch space.
 */
package com.alvalix.connect.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.activities.ContestDetailUserActivity;
import com.alvalix.connect.activities.FullImageActivity;
import com.alvalix.connect.bean.GiftListItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ContestListUserAdapter extends RecyclerView.Adapter<ContestListUserAdapter.MyViewHolder> {


    SaveSharedPrefrence saveSharedPrefrence;
    /**
     * Each map is one contest keyed by field name; keys may be absent, and the join and win checks
     * below guard against null.
     */
    private ArrayList<HashMap<String, String>> list;
    Activity c;
    /**
     * Scratch space for the row being bound or clicked; each use assigns it before reading, so
     * nothing carries over between calls.
     */
    HashMap<String, String> map;

    /**
     * Has no click handling of its own; every listener is attached in onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_contest_title, txt_contest_desc;
        public ImageView img_contest;
        TextView mTxtValidUpTo, txtLive;
        Button mBtnStatus;
        ImageView imgStatus;

        public MyViewHolder(View view) {
            super(view);

            txt_contest_title = (TextView) view.findViewById(R.id.txt_contest_title);
            txt_contest_desc = (TextView) view.findViewById(R.id.txt_contest_desc);
            img_contest = (ImageView) view.findViewById(R.id.img_contest);
            txtLive = (TextView) view.findViewById(R.id.live);
            mBtnStatus = (Button) view.findViewById(R.id.btn_status);
            mTxtValidUpTo = (TextView) view.findViewById(R.id.txt_valid_up_to);
            imgStatus = (ImageView) view.findViewById(R.id.imgStatus);

        }

    }

    /**
     * The list is kept by reference, so the caller must notify this adapter after changing it.
     */
    public ContestListUserAdapter(Activity c, ArrayList<HashMap<String, String>> list) {
        this.c = c;
        saveSharedPrefrence = new SaveSharedPrefrence();
        this.list = list;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_contest_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        map = new HashMap<>();
        map = list.get(position);

        // The row and image click handlers turn these tags back into list positions.
        holder.itemView.setTag(position);
        holder.img_contest.setTag(position);

        holder.txt_contest_title.setText(map.get("c_name"));
        holder.txt_contest_desc.setText(map.get("c_description"));
        // The end time is reformatted from the stored yyyy-MM-dd HH:mm:ss text into month
        // abbreviation, day and year after the localized prefix.
        holder.mTxtValidUpTo.setText(holder.mTxtValidUpTo.getContext().getString(R.string.valid_upto) + TimeUtils.formatDateTime("yyyy-MM-dd HH:mm:ss", map.get("c_to_time"), "MMM dd, yyyy"));

        Picasso.with(c).load((map.get("image"))).into(holder.img_contest);
        if (!map.get("image").contains("no_img.png")) {
            holder.img_contest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = (int) v.getTag();
                    HashMap<String, String> map = list.get(position);
                    Intent i = new Intent(c, FullImageActivity.class);
                    i.putExtra("Image", map.get("image"));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(i);

                }
            });
        }


        // Both times are parsed with the English locale in the device's default time zone, and
        // compared against the device clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        try {
            Date fromTime = simpleDateFormat.parse(map.get("c_from_time"));
            Date toTime = simpleDateFormat.parse(map.get("c_to_time"));

            Date currentDate = new Date();


            // The label counts as live when start <= now < end. Before the start it hides, from
            // the start until just before the end it shows, and at or after the end it hides. For
            // example, with start 10:00 and end 12:00, now 11:00 shows it and now 12:00 hides it.
            if (!currentDate.equals(fromTime) && !currentDate.after(fromTime)) {
                holder.txtLive.setVisibility(View.GONE);
            } else if (!currentDate.equals(toTime) && !currentDate.after(toTime)) {
                holder.txtLive.setVisibility(View.VISIBLE);
            } else {
                holder.txtLive.setVisibility(View.GONE);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The listener is set or cleared on every bind, so a recycled holder keeps no image
        // listener from another row. When set, it replaces the listener attached above for the
        // same image.
        if (!map.get("image").contains("no_img.png")) {
            holder.img_contest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = (int) v.getTag();
                    map = list.get(position);
                    Intent i = new Intent(c, FullImageActivity.class);
                    i.putExtra("Image", map.get("image"));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(i);

                }
            });
        } else {
            holder.img_contest.setOnClickListener(null);
            holder.img_contest.setClickable(false);
        }

        // Flags count as set when equal to "1" ignoring case, with null guarded, and are checked
        // in order. Joined and won shows the won icon, joined alone shows the team icon, won alone
        // shows the won icon, and anything else hides the icon. The status button is hidden in
        // every branch; only its text changes.
        if (map.get("join_status_new") != null && map.get("join_status_new").equalsIgnoreCase("1") && map.get("is_winner") != null && map.get("is_winner").equalsIgnoreCase("1")) {
            holder.mBtnStatus.setVisibility(View.GONE);
            holder.imgStatus.setVisibility(View.VISIBLE);
            holder.mBtnStatus.setText(c.getString(R.string.joined));
            holder.imgStatus.setImageDrawable(Config.getIconDrawable(c,R.drawable.ic_won,R.color.red));
        } else if (map.get("join_status_new") != null && map.get("join_status_new").equalsIgnoreCase("1")) {
            holder.mBtnStatus.setVisibility(View.GONE);
            holder.imgStatus.setVisibility(View.VISIBLE);

            holder.mBtnStatus.setText(c.getString(R.string.joined));
            holder.imgStatus.setImageDrawable(Config.getIconDrawable(c,R.drawable.ic_team,R.color.red));
        } else if (map.get("is_winner") != null && map.get("is_winner").equalsIgnoreCase("1")) {
            holder.mBtnStatus.setVisibility(View.GONE);
            holder.imgStatus.setVisibility(View.VISIBLE);
            holder.mBtnStatus.setText(c.getString(R.string.won));
            holder.imgStatus.setImageDrawable(Config.getIconDrawable(c,R.drawable.ic_won,R.color.red));
        } else {
            holder.mBtnStatus.setVisibility(View.GONE);
            holder.imgStatus.setVisibility(View.GONE);
        }


        // Reads the row's map again through the tag and copies its fields into extras for the
        // detail screen; keys missing from the map become null extras.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                map = list.get(position);

                Intent i = new Intent(c, ContestDetailUserActivity.class);

                i.putExtra("c_name", map.get("c_name"));
                i.putExtra("contest_id", map.get("id"));
                i.putExtra("c_description", map.get("c_description"));
                i.putExtra("c_gift_distribution_time", map.get("c_gift_distribution_time"));
                i.putExtra("c_from_time", map.get("c_from_time"));
                i.putExtra("c_to_time", map.get("c_to_time"));
                i.putExtra("c_type", map.get("c_type"));
                i.putExtra("image", map.get("image"));
                i.putExtra("u_country_code", map.get("u_country_code"));
                i.putExtra("u_phone", map.get("u_phone"));
                i.putExtra("max_no_of_contester", map.get("max_no_of_contester"));
                i.putExtra("users_selected_numbers", map.get("users_selected_numbers"));
                i.putExtra("selected_number", map.get("selected_number"));
                i.putExtra("join_status", map.get("join_status"));

                // The array_gifts extra is added only when the map holds a non-empty gifts string,
                // so otherwise the detail screen receives no gift list at all.
                ArrayList<GiftListItem> giftList = new ArrayList<>();
                if (map.containsKey("gifts") && !map.get("gifts").isEmpty()) {
                    String giftListString = map.get("gifts");
                    if (!TextUtils.isEmpty(giftListString)) {
                        JsonArray jsonArray = Config.getParseJsonArrayFromString(giftListString);
                        // Each JSON object must carry every field read below, because Gson's get
                        // returns null for a missing key and calling getAsString on null throws.
                        // The time field, stored as UTC yyyy-MM-dd HH:mm:ss, is converted to local
                        // time in the form MMM dd, yyyy h:mma.
                        for (int index = 0; index < jsonArray.size(); ++index) {
                            JsonObject object = jsonArray.get(index).getAsJsonObject();
                            String finalTime = TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", object.get("time").getAsString(), "MMM dd, yyyy h:mma");
                            // The contest type comes from the map rather than the gift object, and
                            // the fields the JSON does not supply are filled with empty strings.
                            GiftListItem data = new GiftListItem(object.get("id").getAsString(), map.get("c_type"), object.get("g_titile").getAsString(),
                                    object.get("g_description").getAsString(), object.get("g_image").getAsString(), object.get("created_date").getAsString(),
                                    object.get("g_created_id").getAsString(), object.get("contest_id").getAsString(), object.get("gift_id").getAsString(),
                                    object.get("gift_position").getAsString(), "", object.get("created_on").getAsString(), object.get("count").getAsString(),
                                    "", "", "", "",
                                    TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", object.get("time").getAsString(), "MMM dd, yyyy h:mma"), object.get("is_gift_assigned_to_user").getAsString());
                            giftList.add(data);
                        }
                    }
                    // An ArrayList matches putExtra's Serializable overload, so GiftListItem must
                    // be serializable for the extra to be written.
                    i.putExtra("array_gifts", giftList);
                }
                // Request code 100 is what the Activity's onActivityResult sees when the detail
                // screen returns.
                c.startActivityForResult(i, 100);


            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size at call time.
        return list.size();
    }
}
