/*
 * Shows one user's profile, passed as the parcelable "Item" extra: name, email, rating, phone and
 * a photo loaded with Picasso that falls back to a placeholder icon on error. The category list
 * stored as JSON in shared preferences is parsed into maps. The user's comma-separated interested
 * category ids are then matched against those maps to feed the interests ListView. The submit
 * button posts the chosen rating through the shared Volley queue and toasts the server's message.
 * The back icon closes the screen.
 */
package com.alvalix.connect.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.Adapter.InterestWithImageAdapter;
import com.alvalix.connect.BuyerSellerItem;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Urlcollection;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerBuyerDetailActivity extends AppCompatActivity implements View.OnClickListener {
    TextView mTxtUserName, txtContact, mTxtRateNow, mTxtTitle, mTxtSubTitle;

    LinearLayout mLayoutRate;
    /**
     * category_list holds every stored category. interested_list holds the subset matching the
     * item's interest ids, in the order those ids appear.
     */
    ArrayList<HashMap<String, String>> interested_list, category_list;
    ImageView mImgUser;

    private RatingBar ratingBar;
    private BuyerSellerItem item = null;
    private InterestWithImageAdapter mAdapter;
    private ListView mRecyclerView;

    ImageView mImgBack;
    SaveSharedPrefrence prefrence;
    private Button mBtnSubmit;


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
        setContentView(R.layout.activity_seller_buyer_detail);
        prefrence = new SaveSharedPrefrence();
        setStatusBarColor(this);
        if (getIntent().getExtras() != null) {
            // If the extra is missing, item stays null. The user fields below are then left unset
            // and the contact line is hidden.
            if (getIntent().getExtras().containsKey("Item"))
                item = getIntent().getExtras().getParcelable("Item");
        }

        mTxtUserName = (TextView) findViewById(R.id.txt_user_name);
        mTxtRateNow = (TextView) findViewById(R.id.txt_rate_now);
        mLayoutRate = (LinearLayout) findViewById(R.id.layoutRate);
        mLayoutRate.setVisibility(View.GONE);
        mTxtRateNow.setVisibility(View.GONE);
        mImgBack = (ImageView) findViewById(R.id.ivBack);
        mTxtTitle = (TextView) findViewById(R.id.tvTitle);
        mTxtTitle.setText(getString(R.string.details));
        mTxtTitle.setVisibility(View.VISIBLE);
        mTxtSubTitle = (TextView) findViewById(R.id.txt_sub_title);
        ratingBar = (RatingBar) findViewById(R.id.rat);
        mBtnSubmit = (Button) findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(this);
        mRecyclerView = (ListView) findViewById(R.id.recycler_view);
        txtContact = (TextView) findViewById(R.id.txt_contact_number);
        mImgUser = (ImageView) findViewById(R.id.img_user);
        if (item != null) {
            mTxtUserName.setText(item.getuFName() + " " + item.getuLName());
            mTxtSubTitle.setText(item.getuEmail());

            // u_total_rating must be a numeric string. Float.parseFloat throws on other text and
            // on null.
            ratingBar.setRating(Float.parseFloat(item.getuTotalRating()));
            // The country code and phone are joined with no separator. For example, "91" and
            // "12345" show as the contact label followed by "9112345".
            txtContact.setText(getString(R.string.contact) + " " + item.getuCountryCode() + item.getuPhone());
            txtContact.setVisibility(View.VISIBLE);
            Picasso.with(getApplicationContext()).load(item.getuImage()).into(mImgUser, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                    mImgUser.invalidate();
                }

                @Override
                public void onError() {
                    // On a load failure the placeholder icon is shown untinted in place of the
                    // user's photo.
                    mImgUser.setImageDrawable(Config.getIconDrawable(getApplicationContext(), R.mipmap.damyuser, Config.COLOR_NO_TINT));
                }
            });
        } else
            txtContact.setVisibility(View.GONE);

        // Each stored category must carry all ten keys read below. Gson returns null for a missing
        // key, and calling getAsString on that null throws.
        String temp = SaveSharedPrefrence.getCategoryList(this);
        category_list = new ArrayList<HashMap<String, String>>();
        if (!TextUtils.isEmpty(temp)) {
            JsonArray jArrCategories = Config.getParseJsonArrayFromString(temp);
            if (jArrCategories != null && jArrCategories.size() > 0) {
                for (int i = 0; i < jArrCategories.size(); i++) {
                    JsonObject objIn = jArrCategories.get(i).getAsJsonObject();

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("c_id", objIn.get("c_id").getAsString());
                    map.put("c_images", objIn.get("c_images").getAsString());
                    map.put("c_type", objIn.get("c_type").getAsString());
                    map.put("c_title", objIn.get("c_title").getAsString());
                    map.put("c_is_parent_id", objIn.get("c_is_parent_id").getAsString());
                    map.put("c_total_services", objIn.get("c_total_services").getAsString());
                    map.put("c_created", objIn.get("c_created").getAsString());
                    map.put("s_modified", objIn.get("s_modified").getAsString());
                    map.put("c_ar_title", objIn.get("c_ar_title").getAsString());
                    map.put("c_is_sub_category", objIn.get("c_is_sub_category").getAsString());

                    category_list.add(map);
                }
            }
        }

        setUpRecyclerView();

        mImgBack.setOnClickListener(this);


    }

    /**
     * Both the home action and every other item still reach the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /*setting up views of list*/
    private void setUpRecyclerView() {
        mRecyclerView.setVerticalScrollBarEnabled(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        interested_list = new ArrayList<HashMap<String, String>>();
        if (category_list.size() > 0) {
            if (item != null && !TextUtils.isEmpty(item.getuInterestedCatId())) {

                String temp1 = item.getuInterestedCatId();
                // The pieces are not trimmed, so "3, 7" yields " 7", which matches no c_id.
                String[] tempArr1 = temp1.split(",");
                if (tempArr1.length > 0) {
                    for (int i = 0; i < tempArr1.length; i++) {
                        for (int j = 0; j < category_list.size(); j++) {
                            if (tempArr1[i].equalsIgnoreCase(category_list.get(j).get("c_id"))) {
                                interested_list.add(category_list.get(j));
                                break;
                            }
                        }
                    }
                }
            }
            mAdapter = new InterestWithImageAdapter(this, interested_list);

        }

        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnSubmit:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The cast truncates the star value, so 3.5 stars are sent as 3.
                    rateUser((int) ratingBar.getRating());
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
                }
                break;

        }

    }

    /**
     * Posts the rated user's id, or an empty id when no item was received, with the whole-number
     * rating. Success and failure both toast the server's message, or an empty string when that
     * message is JSON null. A transport error closes the dialog and shows the server-unreachable
     * text.
     */
    private void rateUser(int average) {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pdialog));
        pDialog.setCancelable(false);
        pDialog.show();

        String url = Urlcollection.urlRateUser + "&u_id=" + (item != null ? item.getuId() : "") + "&rate=" + average;
        Log.e("url", url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing, so malformed JSON still
                            // closes it.
                            pDialog.dismiss();
                            JSONObject obj = new JSONObject(response);
                            boolean status = obj.getString("status").equals("0");
                            if (status) {

                                Toast.makeText(SellerBuyerDetailActivity.this, obj.isNull("message") ? "" : obj.getString("message"), Toast.LENGTH_LONG).show();
                            } else {

                                Toast.makeText(SellerBuyerDetailActivity.this, obj.isNull("message") ? "" : obj.getString("message"), Toast.LENGTH_LONG).show();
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
                        Toast.makeText(SellerBuyerDetailActivity.this, getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
                    }
                });

        // add it to the RequestQueue
        MyApplication.getInstance().addToRequestQueue(postRequest);

    }
}
