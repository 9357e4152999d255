/*
 * Lists users for a category near a location and lets the current user follow or unfollow them.
 * onCreate reads the category, coordinates and user type from the intent extras, sets the title
 * from the user type, and starts GetSellerBuyer. GetSellerBuyer posts these values to the server
 * off the UI thread, builds a list of BuyerSellerItem, and hands it to the adapter on the UI
 * thread. onResume starts the same fetch again, so the list reloads each time the screen comes
 * back to the foreground. Tapping a row's follow button asks for confirmation and then sends a
 * follow request through the shared Volley queue. Tapping elsewhere in a row opens the detail
 * screen, and the map icon opens the map screen.
 */
package com.alvalix.connect.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.Adapter.BuyerSellerAdapter;
import com.alvalix.connect.BuyerSellerItem;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerBuyerActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private BuyerSellerAdapter mAdapter;
    /**
     * These default to empty strings so the request and the title logic work when no extras
     * arrive. If extras exist but a key is missing, Bundle.getString replaces the default with
     * null.
     */
    private String categoryId = "", uType = "", latitude = "", longitude = "";
    /**
     * Holds the follow button of the row tapped most recently. The follow response handler
     * relabels this button, so it always refers to the last row the user tapped.
     */
    private Button mBtnFollow;
    private TextView mTxtEmpty, mTxtTitle;
    private ImageView mImgBack;
    ImageView ivMap;

    /**
     * Clears the translucent flag and lets the window draw the system bar background, then colours
     * the status bar. Window.setStatusBarColor exists only from Lollipop on, so older devices get
     * only the flag changes.
     */
    public void setStatusBarColor(Context context) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.red));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_buyer);
        setStatusBarColor(this);
        mTxtEmpty = (TextView) findViewById(R.id.txtEmpty);
        ivMap = (ImageView) findViewById(R.id.ivMap);
        ivMap.setVisibility(View.VISIBLE);
        mImgBack = (ImageView) findViewById(R.id.ivBack);
        mTxtTitle = (TextView) findViewById(R.id.tvTitle);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        setUpRecyclerView();

        // The title is made visible only when extras are present, although its text is set in
        // every case below.
        if (getIntent().getExtras() != null) {
            categoryId = getIntent().getExtras().getString("CategoryId");
            latitude = getIntent().getExtras().getString("Latitude");
            longitude = getIntent().getExtras().getString("Longitude");
            uType = getIntent().getExtras().getString("UserType");
            mTxtTitle.setVisibility(View.VISIBLE);
        }
        ivMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SellerMapActivityNew.class);
                intent.putExtra("CategoryId", categoryId);
                // The map screen gets the coordinates saved in shared preferences, not the
                // Latitude and Longitude extras this screen received.
                intent.putExtra("Latitude", SaveSharedPrefrence.getUserLatitute(SellerBuyerActivity.this));
                intent.putExtra("Longitude", SaveSharedPrefrence.getUserLongitute(SellerBuyerActivity.this));
                intent.putExtra("UserType", uType);
                startActivity(intent);
            }
        });
        // A type of "1" (any case) gives the sellers title and any other non-empty value gives
        // buyers. Empty or null gives the combined "seller/buyer" title, because TextUtils.isEmpty
        // treats null as empty.
        if (!TextUtils.isEmpty(uType)) {
            if (uType.equalsIgnoreCase("1")) {
                mTxtTitle.setText(getString(R.string.sellers));

            } else {
                mTxtTitle.setText(getString(R.string.buyers));
            }

        } else {
            mTxtTitle.setText(getString(R.string.seller)+"/"+getString(R.string.buyer));

        }
        // Without a connection no task starts, so the list keeps whatever the adapter already
        // holds and only a toast appears.
        if (NetworkUtils.isNetworkAvailable(this)) {
            new GetSellerBuyer(getApplicationContext()).execute();
        } else {
            Toast.makeText(SellerBuyerActivity.this, getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
        }

    }

    private void setUpRecyclerView() {
        mRecyclerView.setHasFixedSize(true); // RecyclerView is not going to change in size
        mRecyclerView.setVerticalScrollBarEnabled(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter calls back with the clicked view. Its id tells whether the follow button or
        // the rest of the row was tapped.
        mAdapter = new BuyerSellerAdapter(SellerBuyerActivity.this, new BuyerSellerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, BuyerSellerItem item, int pos) {
                if (itemView.getId() == R.id.btnfollow) {
                    // itemView is already the button. View.findViewById returns the view itself
                    // when its own id matches, so this stores the tapped button for
                    // addFollowUser's response.
                    mBtnFollow = (Button) itemView.findViewById(R.id.btnfollow);
                    if (NetworkUtils.isNetworkAvailable(SellerBuyerActivity.this)) {
                        showDialogFollow(item);
                    } else {
                        Toast.makeText(SellerBuyerActivity.this.getApplicationContext(), getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();

                    }
                } else {
                    Intent intent = new Intent(SellerBuyerActivity.this, SellerBuyerDetailActivity.class);
                    intent.putExtra("Item", item);
                    startActivity(intent);
                }


            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Shows a yes/no dialog whose wording depends on the item's current follow state. "Yes"
     * dismisses the dialog before sending the request; "no" only dismisses it.
     */
    private void showDialogFollow(final BuyerSellerItem item) {
        final Dialog dialog = new Dialog(SellerBuyerActivity.this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_layout_logout);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        TextView textView = (TextView) dialog.findViewById(R.id.tv);
        if (item.isFollow()) {

            textView.setText(getString(R.string.do_you_want_to_unfollow) + " " + item.getuFName() + " " + item.getuLName() + " ?");

        } else {
            textView.setText(getString(R.string.do_you_want_to_follow) + " " + item.getuFName() + " " + item.getuLName() + " ?");

        }
        Button btnnno = (Button) dialog.findViewById(R.id.btnno);
        Button btnyes = (Button) dialog.findViewById(R.id.btnyes);
        dialog.show();
        btnyes.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                dialog.dismiss();
                addFollowUser(item);
            }
        });
        btnnno.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();

            }

        });
    }

    /**
     * onResume also runs right after onCreate on first start, so a fresh GetSellerBuyer task is
     * launched on every return to this screen. Each task has its own result list.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (NetworkUtils.isNetworkAvailable(this)) {
            new GetSellerBuyer(getApplicationContext()).execute();
        } else {
            Toast.makeText(SellerBuyerActivity.this, getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends sp_id as the listed user's id, u_id as the stored current user, and status as the
     * item's follow state before the change. For example, a followed item sends status=true; on
     * success the item flips to false and the button reads "follow". The progress dialog cannot be
     * cancelled and closes on either response or error.
     */
    private void addFollowUser(final BuyerSellerItem item) {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pdialog));
        pDialog.setCancelable(false);
        pDialog.show();

        String url = Urlcollection.urlFollowUser + "&sp_id=" + item.getuId() + "&u_id=" + SaveSharedPrefrence.getUserID(this) + "&status=" + (item.isFollow() ? "true" : "false");
        Log.e("url", url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed first in the try block, so it closes even
                            // when the JSON parsing below throws.
                            pDialog.dismiss();
                            JSONObject obj = new JSONObject(response);

                            // A server status of "0" counts as success. Any other value leaves the
                            // item and the button unchanged and toasts the server message, or an
                            // empty string when the message is JSON null.
                            boolean status = obj.getString("status").equals("0");
                            if (status) {


                                if (item.isFollow()) {
                                    item.setFollow(false);
                                    mBtnFollow.setText(getString(R.string.follow));


                                } else if (!item.isFollow()) {

                                    mBtnFollow.setText(getString(R.string.unfollow));
                                    item.setFollow(true);

                                }


                            } else {

                                Toast.makeText(SellerBuyerActivity.this, obj.isNull("message") ? "" : obj.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                },


                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Toast.makeText(SellerBuyerActivity.this, getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
                    }
                });

        // add it to the RequestQueue
        MyApplication.getInstance().addToRequestQueue(postRequest);

    }

    /**
     * onPreExecute shows a blocking progress dialog on the UI thread. doInBackground posts the
     * search parameters and parses the rows into mArr. onPostExecute parses the same raw string
     * again and swaps the adapter contents when the status is "0".
     */
    class GetSellerBuyer extends AsyncTask<Void, Void, String> {
        Context context;
        private String result, status, msg;
        boolean st = false;
        ProgressDialog pDialog;
        /**
         * Filled on the background thread and read only in onPostExecute, which runs after
         * doInBackground finishes. That order gives the UI thread a complete list.
         */
        ArrayList<BuyerSellerItem> mArr = new ArrayList<BuyerSellerItem>();

        GetSellerBuyer(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SellerBuyerActivity.this);
            pDialog.setMessage(getResources().getString(R.string.pdialog));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String url = Urlcollection.url;
            String resultTest = null;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "userSearchByLocation"));
            nameValuePairs.add(new BasicNameValuePair("category_id", categoryId));
            nameValuePairs.add(new BasicNameValuePair("u_type", uType));
            nameValuePairs.add(new BasicNameValuePair("u_latitute", latitude));
            nameValuePairs.add(new BasicNameValuePair("u_id", SaveSharedPrefrence.getUserID(SellerBuyerActivity.this)));
            nameValuePairs.add(new BasicNameValuePair("u_longitute", longitude));

            // The raw response string, or null, is parsed here and also returned for onPostExecute
            // to parse again.
            resultTest = new ServiceHandler().makeServiceCall(url, 2, nameValuePairs);

            Log.d("nameValuePairs: ", "> " + nameValuePairs);

            if (resultTest != null) {
                try {

                    JSONObject obj = new JSONObject(resultTest);
                    status = obj.getString("status");
                    msg = obj.getString("message");
                    Log.e("msg", msg);

                    // getJSONArray throws when "data" is absent or not an array. The catch below
                    // then leaves mArr with whatever rows were added before the failure.
                    JSONArray arrSignupValue = obj.getJSONArray("data");
                    if (arrSignupValue != null && arrSignupValue.length() > 0) {
                        for (int i = 0; i < arrSignupValue.length(); i++) {

                            JSONObject jobjt = arrSignupValue.getJSONObject(i);


                            // Every key is read with getString, which throws when the key is
                            // missing, except distance, which falls back to "". getBoolean accepts
                            // JSON true/false or the strings "true"/"false".
                            mArr.add(new BuyerSellerItem(jobjt.getString("u_id"), jobjt.getString("u_intrested_c_id"), jobjt.getString("u_first_name"), jobjt.getString("u_last_name"), jobjt.getString("u_email")
                                    , jobjt.getString("u_password"), jobjt.getString("u_address"), jobjt.getString("u_gender"), jobjt.getString("u_latitute"), jobjt.getString("u_longitute"), jobjt.getString("u_city"),
                                    jobjt.getString("u_phone"), jobjt.getString("u_postcode")
                                    , jobjt.getString("u_country"), jobjt.getString("u_img"), jobjt.getString("u_description"), jobjt.getString("u_status"), jobjt.getString("u_type"),
                                    jobjt.getString("u_is_notification_sound"), jobjt.getString("u_seller_services"),
                                    jobjt.getString("u_total_rating_count"), jobjt.getString("u_total_rating")
                                    , jobjt.getString("u_is_guest_user"), jobjt.getString("u_is_email_verified"), jobjt.getString("u_is_phone_number_verified"),
                                    jobjt.getString("u_passcode"), jobjt.getString("u_country_code"), jobjt.has("distance") ? jobjt.getString("distance") : "",
                                    jobjt.getString("u_city_name"), jobjt.getBoolean("follow")));

                        }
                    } else {
                        // views may only be touched on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTxtEmpty.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Returning the unparsed string lets onPostExecute decide on the UI thread between
            // showing the list and showing the empty text.
            return resultTest;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is closed before the result is checked, so a null result or a parse
            // failure does not leave it on screen.
            pDialog.dismiss();

            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equalsIgnoreCase("0")) {
                        // Clearing and then adding mArr replaces the previous rows instead of
                        // appending to them. That matters because onResume fetches again into a
                        // new task.
                        mAdapter.clear();
                        mRecyclerView.removeAllViews();

                        mAdapter.addAll(mArr);
                        mTxtEmpty.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);

                    } else {
                        // A non-"0" status hides the list and shows the empty text, even if rows
                        // were shown before.
                        mTxtEmpty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }
}
