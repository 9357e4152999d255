/*
 * Lists the user's notifications and routes a tapped one to the screen for its kind. The
 * constructor loads the user's id and type from the local database once, and bind colours each row
 * by its read status. A tap marks the row read both locally and on the server through the
 * UpdateNotification background task, then starts an activity chosen by the cn_noti_type value.
 * Before routing, the notification's cn_noti_type_id is written into the shared GetSet singleton
 * as both the job id and the contest id, so screens opened afterward can read it from there.
 */
package com.alvalix.connect.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.GetSet;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.activities.BuyerCouponActivity;
import com.alvalix.connect.activities.BuyerGiftActivity;
import com.alvalix.connect.activities.ContestDetailUserActivity;
import com.alvalix.connect.activities.DisplayIncomingAdvertise;
import com.alvalix.connect.activities.JobDetailNotificationActivity;
import com.alvalix.connect.activities.MyWishListActivity;
import com.alvalix.connect.activities.SellerBroadcastDetailActivity;
import com.alvalix.connect.dbhelper.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.MyViewHolder> {
    private  ArrayList<HashMap<String, String>> list;
    private Activity c;
    DBHelper dbHelper;
    String user_id;
    GetSet getSet;
    String user_type;
    /**
     * Takes an Activity because every route starts its screen from it. The database is opened here
     * and read for the user id and user type, which stay fixed for the adapter's life.
     */
    public NotificationListAdapter(Activity c, ArrayList<HashMap<String, String>> list) {
        this.c = c;
        this.list = list;
        this.getSet = GetSet.getInstance();
        dbHelper = DBHelper.getInstance(this.c);
        dbHelper.open();
        user_id = dbHelper.getUser().user_id;
        user_type = dbHelper.getUser().user_type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_notify_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final HashMap<String, String> m = list.get(position);
        // Stores the row's position as a tag so the click handler can read it back from the
        // clicked view.
        holder.itemView.setTag(position);
        holder.txtView.setText(m.get("cn_title"));
        holder.tvdes.setText(m.get("cn_description"));

        // A status of "1" gets the light grey background. Tapping sets "2", which, like any other
        // value, gets white. A missing cn_read_status key would throw here.
        if (m.get("cn_read_status").equalsIgnoreCase("1"))
            holder.layoutMain.setBackgroundColor(holder.layoutMain.getContext().getResources().getColor(R.color.grey_light));
        else
            holder.layoutMain.setBackgroundColor(holder.layoutMain.getContext().getResources().getColor(R.color.white));
        holder.layout.setTag(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads back the position stored by bind.
                int pos = ((Integer) v.getTag());
                if(list!=null && list.size()!=0) {

                    final HashMap<String, String> map = list.get(pos);

                    String type_id = map.get("cn_noti_type_id");
                    String type = map.get("cn_noti_type");  // get the type of activity

                    // The cn_id and user id are packed into one comma-joined string that
                    // doInBackground splits apart; for cn_id 57 and user 12 the task receives
                    // "57,12".
                    UpdateNotification updateNotification = new UpdateNotification(holder.itemView.getContext());
                    updateNotification.execute(map.get("cn_id") + "," + user_id);
                    // The map in the list is set to "2" and the background changed at once,
                    // without waiting for the server call, so the row stays white if it is
                    // rebound.
                    map.put("cn_read_status","2");
                    holder.layoutMain.setBackgroundColor(holder.layoutMain.getContext().getResources().getColor(R.color.white));
                    // The same type id is stored under both setters, so whichever screen opens
                    // next can read it from the singleton.
                    getSet.setjs_id(type_id);
                    getSet.setc_id(type_id);



                    // Types are compared as strings; a missing cn_noti_type would throw at this
                    // first comparison.
                    if (type.equals("9") || type.equals("6")) {//advertisement
                        Intent i = new Intent(c, DisplayIncomingAdvertise.class);
                        i.putExtra("type_id", type_id);
                        c.startActivity(i);
                    }

                   else if (type.equals("12")) {//Wishlist
                        c.startActivity(new Intent(c, MyWishListActivity.class));

                    }

                    else if (type.equals("8")) {//Gift

                        Intent i = new Intent(c, BuyerGiftActivity.class);
                        c.startActivity(i);

                    }

                    else if (type.equals("10") || type.equals("11")) {//contest

                        // Both accepted user types open the same contest screen, with the type
                        // passed along as c_type; any other user type opens nothing for a contest
                        // notification.
                        if (user_type.equalsIgnoreCase("1")) {
                            Intent i = new Intent(c, ContestDetailUserActivity.class);
                            i.putExtra("extra_from","Notification");
                            i.putExtra("contest_id", map.get("cn_noti_type_id"));
                            i.putExtra("c_type", user_type);
                            c.startActivity(i);
                        } else if (user_type.equalsIgnoreCase("2")) {
                            Intent i = new Intent(c, ContestDetailUserActivity.class);
                            i.putExtra("extra_from","Notification");
                            i.putExtra("contest_id", map.get("cn_noti_type_id"));
                            i.putExtra("c_type", user_type);
                            c.startActivity(i);

                        }

                    } else if(type.equals("13")){
                         Intent i = new Intent(c, BuyerCouponActivity.class);
                        c.startActivity(i);
                    } else if(type.equals("14")){
                        Intent i = new Intent(c, SellerBroadcastDetailActivity.class);
                        // The broadcast screen receives the notification's type id under
                        // extra_item.
                        i.putExtra("extra_item", map.get("cn_noti_type_id"));
                        c.startActivity(i);

                    }


                    else {//any other type opens the job detail
                        // No extra is passed here; the type id reaches this screen only through
                        // GetSet, where it was stored above.
                        Intent i = new Intent(c, JobDetailNotificationActivity.class);
                        c.startActivity(i);
                    }

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtView, tvdes;
        LinearLayout layout;
        LinearLayout layoutMain;
        public MyViewHolder(View view) {
            super(view);
            txtView = (TextView) view.findViewById(R.id.tvSName);
            tvdes =(TextView) view.findViewById(R.id.tvdes);
            layout = (LinearLayout) view.findViewById(R.id.noti_layout);
            layoutMain = (LinearLayout) view.findViewById(R.id.mainLayout);
        }
    }

    /**
     * Sends the read update for one notification off the main thread. The server reply is only
     * logged, and the pre and post hooks add nothing to the base behaviour.
     */
    class UpdateNotification  extends AsyncTask<String, Void, Void> {
        Context context;
        UpdateNotification(Context con){
            this.context=con;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Expects one argument of the form "cn_id,user_id". Index 1 becomes u_id and index 0
            // becomes cn_id, so "57,12" sends u_id 12 and cn_id 57.
            String serverURL = Urlcollection.url;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action","updateNotification"));
            nameValuePairs.add(new BasicNameValuePair("u_id",params[0].split(",")[1]));
            nameValuePairs.add(new BasicNameValuePair("cn_id",params[0].split(",")[0]));
            // Sends the app language saved in shared preferences with every update request.
            nameValuePairs.add(new BasicNameValuePair("lang",new SaveSharedPrefrence().getlang(context)));
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(serverURL, 2, nameValuePairs);
            Log.e("","" + jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
