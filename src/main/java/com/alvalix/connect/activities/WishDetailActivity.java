/*
 * Shows the images and details of one advertise, contest or wish-list entry, depending on which id
 * arrives in the intent extras. onCreate fills the title, contact and offer-method lines from
 * extras and stores the first id it finds. It then builds a three-column image grid and, if the
 * device is online, starts the matching AsyncTask. Each task posts an action and the id to the
 * shared endpoint. On status "0" with a non-empty data array, it appends every image URL to
 * mArrImages, hands that list to the adapter and loads the first URL into the large image.
 * mArrImages is shared between the tasks, the grid adapter and the tap handler that opens the
 * slide screen.
 */
package com.alvalix.connect.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.Adapter.AdvertiseAdapter;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishDetailActivity extends AppCompatActivity {
    TextView mTxtContact;
    TextView mTxtOfferMethod;
    TextView mTxtTitle;
    ImageView mImgBack;
    ImageView mImgMain;
    RecyclerView mRecycleView;
    RelativeLayout mLayoutInfo;
    AdvertiseAdapter mAdapter;
    ArrayList<String> mArrImages;
    String advertiseId = "";
    String contestId = "";
    String wishListId = "";
    String number = "";
    TextView txtTitle, txtEmpty;

    /**
     * Clears the translucent-status flag and sets FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which the
     * window needs before a status bar colour takes effect. The colour call exists only from
     * Lollipop on, so older devices keep their default bar.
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
        setContentView(R.layout.activity_wish_detail);
        txtTitle = findViewById(R.id.tvTitle);
        txtEmpty = findViewById(R.id.txt_empty);
        mLayoutInfo = findViewById(R.id.layoutInfo);
        mTxtTitle = findViewById(R.id.txtTitle);
        mTxtContact = findViewById(R.id.txtContact);
        mTxtOfferMethod = findViewById(R.id.txtOfferMethod);
        setStatusBarColor(this);
        // All extras handling sits inside this null check. An intent with no extras leaves every
        // text view as the layout defines it and all three ids empty, so no request is started
        // below.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("title")) {
                // The label and the title both pass through Html.fromHtml, so markup inside the
                // title extra is rendered rather than shown as plain text.
                mTxtTitle.setText(Html.fromHtml("<b> Title: </b>" + getIntent().getExtras().getString("title")));
                mTxtTitle.setVisibility(View.VISIBLE);
            } else {
                mTxtTitle.setVisibility(View.GONE);
            }
            if (getIntent().getExtras().containsKey("contact")) {
                // number keeps the raw extra for the dial handler. A present but empty or null
                // value hides the contact line, just as an absent key does.
                number = getIntent().getExtras().getString("contact");
                if (!TextUtils.isEmpty(number)) {
                    mTxtContact.setText(Html.fromHtml("<b> Contact: </b>" + number));
                    mTxtContact.setVisibility(View.VISIBLE);
                }else {
                    mTxtContact.setVisibility(View.GONE);
                }
            }
            else {
                mTxtContact.setVisibility(View.GONE);
            }

            // Builds a comma-joined list of offer methods from integer flags, and only a value of
            // exactly 1 counts. Example: fixed_price=1, best_offer=0, swapable=1 gives the
            // fixed-price string, then ", ", then the swap string. With no flag set the line is
            // hidden.
            String txt = "";
            if (getIntent().getExtras().containsKey("fixed_price") && getIntent().getExtras().getInt("fixed_price") == 1) {
                txt += getString(R.string.fixed_price);
            }
            if (getIntent().getExtras().containsKey("best_offer") && getIntent().getExtras().getInt("best_offer") == 1) {
                // The separator is added only when txt already holds a method, so a single method
                // never gets a leading comma.
                txt += txt.length() > 0 ? ", " : "";
                txt += getString(R.string.best_offer);
            }
            if (getIntent().getExtras().containsKey("swapable") && getIntent().getExtras().getInt("swapable") == 1) {
                txt += txt.length() > 0 ? ", " : "";
                txt += getString(R.string.swap);
            }
            if (TextUtils.isEmpty(txt)) {
                mTxtOfferMethod.setVisibility(View.GONE);
            } else {
                mTxtOfferMethod.setVisibility(View.VISIBLE);
                mTxtOfferMethod.setText(txt);
            }
            mTxtContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only numbers longer than three characters open the dialer: "1234" dials,
                    // while "123" or the empty default does nothing.
                    if (number.length() > 3) {
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in and leaves
                            // placing the call to the user. Any failure to start it is only
                            // logged.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + number));
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(callIntent);
                        } catch (Exception e) {
                            Log.e("ssssss", "dialer exception: " + e);

                        }
                    }
                }
            });
            // The checks are chained, so only the first id found is stored and sets the header, in
            // the order advertise, contest, wish list. The other two ids stay empty.
            if (getIntent().getExtras().containsKey("advertiseId")) {
                advertiseId = getIntent().getExtras().getString("advertiseId");
                txtTitle.setText(getString(R.string.advertise_detail));
                txtTitle.setVisibility(View.VISIBLE);
            } else if (getIntent().getExtras().containsKey("contestId")) {
                contestId = getIntent().getExtras().getString("contestId");
                txtTitle.setText(getString(R.string.contest_detail));
                txtTitle.setVisibility(View.VISIBLE);
            } else if (getIntent().getExtras().containsKey("wishListId")) {
                wishListId = getIntent().getExtras().getString("wishListId");
                txtTitle.setText(getString(R.string.wishlist_detail));
                txtTitle.setVisibility(View.VISIBLE);
            }
        }
        mImgBack = findViewById(R.id.ivBack);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImgMain = findViewById(R.id.imgSelected);
        // Must run before the tasks start, because their onPostExecute appends to mArrImages and
        // updates mAdapter, both created here.
        setUpRecylerview();
        // Only mobile and Wi-Fi count as being online here.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The request follows the same priority as the id checks. If the chosen extra held an
            // empty string, no request is made, since the other ids were never set.
            if (!TextUtils.isEmpty(advertiseId))
                new GetAdvertise(WishDetailActivity.this).execute();
            else if (!TextUtils.isEmpty(contestId))
                new GetContest(WishDetailActivity.this).execute();
            else if (!TextUtils.isEmpty(wishListId))
                new GetWishDetail(WishDetailActivity.this).execute();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Sets up a three-column image grid. Tapping a cell opens ImageSlideActivtiy with the tapped
     * URL, its position, the whole image list and the current header text.
     */
    private void setUpRecylerview() {
        mRecycleView = findViewById(R.id.recycler_view);
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new AdvertiseAdapter(this, new AdvertiseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String imageUrl, int pos) {
                Intent intent = new Intent(WishDetailActivity.this, ImageSlideActivtiy.class);
                intent.putExtra("imageUrl", imageUrl);
                // Passes the same list the tasks fill, so the slide screen receives every image
                // URL loaded so far.
                intent.putExtra("images", mArrImages);
                intent.putExtra("position", pos);
                intent.putExtra("title", txtTitle.getText().toString());
                startActivity(intent);
            }
        });
        mArrImages = new ArrayList<>();
        // The adapter starts with the still-empty list; a task hands it the filled list once its
        // response arrives.
        mAdapter.addAll(mArrImages);
        mRecycleView.setAdapter(mAdapter);
    }

    /**
     * Fetches wish-list images. It shows a modal progress dialog, posts getWishListImages with
     * wish_id from a worker thread, then fills the grid and the large image on the UI thread.
     */
    class GetWishDetail extends AsyncTask<Void, Void, String> {

        Context context;
        ProgressDialog pDialog;
        boolean st = false;
        String msg;
        String result;
        String status;

        GetWishDetail(Context mCtx) {
            context = mCtx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(
                    WishDetailActivity.this);
            // Showing progress dialog before making http request
            pDialog.setMessage(WishDetailActivity.this.getResources().getString(R.string.pdialog));
            // The user cannot dismiss the dialog. onPostExecute dismisses it, whatever the result,
            // unless the screen has been destroyed by then (its windows went with it).
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(Void... arg0) {
            String url = Urlcollection.url;
            String jsonstr;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "getWishListImages"));
            nameValuePairs.add(new BasicNameValuePair("wish_id", wishListId));
            ServiceHandler sh = new ServiceHandler();
            jsonstr = sh.makeServiceCall(url, 2, nameValuePairs);
            Log.d("nameValuePairs: ", "> " + nameValuePairs);
            Log.d("Response: ", "> " + jsonstr);
            // Status and message are parsed here only for logging. The raw text is returned even
            // when that parse fails, and onPostExecute parses it again. No response yields null,
            // which leaves the screen unchanged once the dialog closes.
            if (jsonstr != null) {
                try {
                    JSONObject jObj = new JSONObject(jsonstr);

                    status = jObj.getString("status");
                    msg = jObj.getString("message");
                    Log.e("msg", msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonstr;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isDestroyed()) pDialog.dismiss();
            if (result != null) {
                try {
                    JSONObject jobj = new JSONObject(result);

                    // A status of "0" counts as success. Any other value shows the server message
                    // as a toast, or an empty toast when message is missing or JSON null.
                    String status = jobj.getString("status");
                    if (status.equalsIgnoreCase("0")) {
                        // getJSONArray throws when data is missing or not an array. The catch
                        // below then only prints the trace, so the grid stays as it was.
                        JSONArray arrjobj = jobj.getJSONArray("data");
                        if (arrjobj != null && arrjobj.length() > 0) {
                            // Each entry must carry an image string. A missing one throws
                            // mid-loop, so the URLs read before it stay in mArrImages but are
                            // never passed to the adapter.
                            for (int i = 0; i < arrjobj.length(); i++) {
                                JSONObject obj = arrjobj.getJSONObject(i);
                                mArrImages.add(obj.getString("image"));
                            }
                            mAdapter.addAll(mArrImages);
                            // The first URL is loaded into the large view. On success the view is
                            // invalidated so it redraws; on error it keeps whatever it showed
                            // before.
                            if (mArrImages.size() > 0)
                                Picasso.with(WishDetailActivity.this).load(mArrImages.get(0)).into(mImgMain, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        mImgMain.invalidate();
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                            mRecycleView.setVisibility(View.VISIBLE);
                            txtEmpty.setVisibility(View.GONE);
                        } else {
                            mRecycleView.setVisibility(View.GONE);
                            txtEmpty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(WishDetailActivity.this, !jobj.isNull("message") ? jobj.getString("message") : "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as GetWishDetail, but it posts getContestImages with contest_id. It runs only when
     * no advertise id was given.
     */
    class GetContest extends AsyncTask<Void, Void, String> {

        Context context;
        ProgressDialog pDialog;
        boolean st = false;
        String msg;
        String result;
        String status;

        GetContest(Context mCtx) {
            context = mCtx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is not cancelable and is dismissed in onPostExecute while the screen lives.
            pDialog = new ProgressDialog(
                    WishDetailActivity.this);
            // Showing progress dialog before making http request
            pDialog.setMessage(WishDetailActivity.this.getResources().getString(R.string.pdialog));
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(Void... arg0) {
            String url = Urlcollection.url;
            String jsonstr;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "getContestImages"));
            nameValuePairs.add(new BasicNameValuePair("contest_id", contestId));
            ServiceHandler sh = new ServiceHandler();
            jsonstr = sh.makeServiceCall(url, 2, nameValuePairs);
            Log.d("nameValuePairs: ", "> " + nameValuePairs);
            Log.d("Response: ", "> " + jsonstr);
            if (jsonstr != null) {
                try {
                    JSONObject jObj = new JSONObject(jsonstr);

                    status = jObj.getString("status");
                    msg = jObj.getString("message");
                    Log.e("msg", msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // As in GetWishDetail, the raw response is returned even if the logging parse
                // above failed.
                return jsonstr;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isDestroyed()) pDialog.dismiss();
            if (result != null) {
                try {
                    JSONObject jobj = new JSONObject(result);

                    String status = jobj.getString("status");
                    // Same handling as the wish-list task: "0" fills the grid and the large image,
                    // and other values toast the message.
                    if (status.equalsIgnoreCase("0")) {
                        JSONArray arrjobj = jobj.getJSONArray("data");
                        if (arrjobj != null && arrjobj.length() > 0) {
                            for (int i = 0; i < arrjobj.length(); i++) {
                                JSONObject obj = arrjobj.getJSONObject(i);
                                mArrImages.add(obj.getString("image"));
                            }
                            mAdapter.addAll(mArrImages);
                            if (mArrImages.size() > 0)
                                Picasso.with(WishDetailActivity.this).load(mArrImages.get(0)).into(mImgMain, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        mImgMain.invalidate();
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                            mRecycleView.setVisibility(View.VISIBLE);
                            txtEmpty.setVisibility(View.GONE);
                        } else {
                            mRecycleView.setVisibility(View.GONE);
                            txtEmpty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(WishDetailActivity.this, !jobj.isNull("message") ? jobj.getString("message") : "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow again, posting getAdvertiseImages with advertise_id. This task takes priority
     * whenever advertiseId is set.
     */
    class GetAdvertise extends AsyncTask<Void, Void, String> {

        Context context;
        ProgressDialog pDialog;
        boolean st = false;
        String msg;
        String result;
        String status;

        GetAdvertise(Context mCtx) {
            context = mCtx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is not cancelable and is dismissed in onPostExecute while the screen lives.
            pDialog = new ProgressDialog(
                    WishDetailActivity.this);
            // Showing progress dialog before making http request
            pDialog.setMessage(WishDetailActivity.this.getResources().getString(R.string.pdialog));
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(Void... arg0) {
            String url = Urlcollection.url;
            String jsonstr;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "getAdvertiseImages"));
            nameValuePairs.add(new BasicNameValuePair("advertise_id", advertiseId));
            ServiceHandler sh = new ServiceHandler();
            jsonstr = sh.makeServiceCall(url, 2, nameValuePairs);
            Log.d("nameValuePairs: ", "> " + nameValuePairs);
            Log.d("Response: ", "> " + jsonstr);
            if (jsonstr != null) {
                try {
                    JSONObject jObj = new JSONObject(jsonstr);

                    status = jObj.getString("status");
                    msg = jObj.getString("message");
                    Log.e("msg", msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returned unparsed; the real parsing happens on the UI thread in onPostExecute.
                return jsonstr;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isDestroyed()) pDialog.dismiss();
            if (result != null) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    String status = jobj.getString("status");
                    if (status.equalsIgnoreCase("0")) {
                        JSONArray arrjobj = jobj.getJSONArray("data");
                        if (arrjobj != null && arrjobj.length() > 0) {
                            for (int i = 0; i < arrjobj.length(); i++) {
                                JSONObject obj = arrjobj.getJSONObject(i);
                                // A missing image key here aborts the loop, as in the other two
                                // tasks, and leaves the adapter untouched.
                                mArrImages.add(obj.getString("image"));
                            }
                            mAdapter.addAll(mArrImages);
                            if (mArrImages.size() > 0)
                                Picasso.with(WishDetailActivity.this).load(mArrImages.get(0)).into(mImgMain, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        mImgMain.invalidate();
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                            mRecycleView.setVisibility(View.VISIBLE);
                            txtEmpty.setVisibility(View.GONE);
                        } else {
                            // Reached only for a successful status with an empty data array.
                            mRecycleView.setVisibility(View.GONE);
                            txtEmpty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(WishDetailActivity.this, !jobj.isNull("message") ? jobj.getString("message") : "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
