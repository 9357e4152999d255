/*
 * Shows one advertisement whose fields come from the shared map Utils.gCurAdvInfo, with an image
 * pager, author and offer details, a location map image and a list of swap offers. onCreate fills
 * the views from that map, loads the local user to decide which of the buy, chat and swap actions
 * are active, then starts three background loads: the full image list, the swap offers and, on a
 * swap-row tap, another advertisement. Worker threads and an AsyncTask call ServiceHandler and
 * hand results back to the main looper, which shows and hides one shared progress dialog. Results
 * from the payment and swap-selection screens come back through onActivityResult and trigger a
 * server call.
 */
package com.alvalix.connect.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.PaytabsConfig;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.Utils;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the scroll callback so that scrolling fades in the toolbar and moves the
 * image pager at half speed.
 */
public class AdvertiseDetailActivity extends AppCompatActivity implements ObservableScrollViewCallbacks {
    ImageAdapter mImageAdapter;
    ViewPager viewPager;
    private ObservableScrollView mScrollView;
    private View mToolbarView;
    /**
     * Scroll distance in pixels at which the toolbar becomes fully opaque; read from a dimension
     * resource in onCreate.
     */
    private int mParallaxImageHeight;
    /**
     * Key-value view of the advertisement; every screen field, server request and share caption
     * reads from it, so it must be set before refreshData runs.
     */
    HashMap<String, String> mapInfo = null;
    /**
     * Image URLs shown by the pager and used by both share actions; it starts with the cover image
     * and is replaced once the server returns the image list.
     */
    List<String> mImagePath = new ArrayList<>();
    /**
     * Local user from DBHelper; null when none is stored, which hides chat and leaves buy without
     * a listener.
     */
    LoginBean user = null;
    /**
     * Filled on a worker thread by refreshSwapSection and drawn by drawSwapSection on the main
     * thread.
     */
    private List<SwapModel> swapModelList = new ArrayList<>();
    /**
     * Must differ from the 1001 used by doSwap so onActivityResult can tell the payment result
     * from the swap selection.
     */
    public final int STRIPE_REQUEST_CODE = 124;

    /**
     * Clears translucent status and asks the window to draw the system bar background;
     * setStatusBarColor exists only from Lollipop, so on older versions only the flags change.
     */
    public void setStatusBarColor(Context context) {
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.red));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise_detail);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        viewPager = (ViewPager) findViewById(R.id.imagePager);
        mImageAdapter = new ImageAdapter();

        mToolbarView = findViewById(R.id.toolbar);
        // The toolbar starts with alpha 0, fully transparent over the image, and onScrollChanged
        // raises the alpha as the user scrolls.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.red)));

        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);
        // Used as the divisor in onScrollChanged, so the fade finishes after exactly this many
        // pixels of scrolling.
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setStatusBarColor(this);

        // The caller must set Utils.gCurAdvInfo before starting this activity; a null map fails on
        // the next line.
        mapInfo = Utils.gCurAdvInfo;
        // Seeds the pager with the single cover image so the pager and share buttons have an item
        // before GetAdvertise answers.
        mImagePath.add(mapInfo.get("uar_image"));

        // Must run before the button setup below because it is what loads user from the database.
        refreshData();

        // User type "2" sees Swap on other people's ads only and never sees Chat, while any other
        // type gets an invisible Swap and a Chat button shown only when a user id is stored.
        if (user != null && user.user_type != null && user.user_type.equals("2")) {
            // Compares the ad owner's id with the local user's id; on a match Swap is removed with
            // GONE rather than left invisible.
            if (!mapInfo.get("uar_u_id").equals(user.user_id)) {
                findViewById(R.id.btnSwap).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doSwap();
                    }
                });
                findViewById(R.id.btnSwap).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.btnSwap).setVisibility(View.GONE);
            }
            findViewById(R.id.btnChat).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnSwap).setVisibility(View.INVISIBLE);
            // Chat stays GONE without a stored user id, which keeps doOpenChat from reading
            // user.user_id on a null user.
            findViewById(R.id.btnChat).setVisibility(user != null && user.user_id != null ? View.VISIBLE : View.GONE);
            findViewById(R.id.btnChat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doOpenChat();
                }
            });
        }

        // Only user type "1" gets a Buy listener; for other types the button exists but does
        // nothing.
        if (user != null && user.user_type != null && user.user_type.equals("1")) {
            findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doBuyItem();
                }
            });
        }

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare();
            }
        });

        findViewById(R.id.btnShareFB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShareToFacebook();
            }
        });

        // The adapter is attached at once with the seeded cover image; the swap list and full
        // image list arrive later and redraw their own sections.
        refreshImages();
        refreshSwapSection();
        new GetAdvertise(this).execute();
    }

    private void doBuyItem(){
        CustomDialog();
    }

    /**
     * Builds a payment chooser dialog with a transparent window background; the header shows the
     * pay_amount label followed by the advertisement's pay_amount.
     */
    private void CustomDialog(){
        final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.payment_selection_dialog_gift);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        TextView title_payable_amount = (TextView)dialog.findViewById(R.id.title_payable_amount);
        title_payable_amount.setText(String.format(Locale.getDefault(),getString(R.string.pay_amount_new)+mapInfo.get("pay_amount")));
        Button paypal = (Button) dialog.findViewById(R.id.paypal);
        Button stripe = (Button)dialog.findViewById(R.id.stripe);
        Button cancel = (Button)dialog.findViewById(R.id.cancel);
        dialog.show();
        paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stripe();
                dialog.dismiss();
            }
        });
        stripe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Launches the payment screen with the amount and the merchant email from PaytabsConfig; its
     * result returns under STRIPE_REQUEST_CODE with the transaction id in the "id" extra.
     */
    private void Stripe(){
        Intent intent = new Intent(this,StripePayment.class);
        intent.putExtra("pt_amount",mapInfo.get("pay_amount"));
        intent.putExtra("pt_merchant_email", PaytabsConfig.email);
        startActivityForResult(intent,STRIPE_REQUEST_CODE);
    }

    /**
     * Reloads the user, then copies map fields into the author, product, price and offer views and
     * loads a Google Static Maps image with a marker at uar_latitude and uar_longitude.
     */
    private void refreshData() {
        DBHelper dbHelper = DBHelper.getInstance(this);
        dbHelper.open();
        user = dbHelper.getUser();
        dbHelper.close();
        Picasso.with(this).load(mapInfo.get("u_img")).into(((ImageView) findViewById(R.id.imgAuthor)));
        // If either name part is missing the author is shown with the R.string.me text instead.
        if (mapInfo.get("u_first_name") != null && mapInfo.get("u_last_name") != null) {
            ((TextView) findViewById(R.id.txtAuthorName)).setText(mapInfo.get("u_first_name") + " " + mapInfo.get("u_last_name"));
        } else {
            ((TextView) findViewById(R.id.txtAuthorName)).setText(getString(R.string.me));
        }
        ((TextView) findViewById(R.id.txtAuthorAddress)).setText(mapInfo.get("u_address"));
        ((TextView) findViewById(R.id.txtAuthorAddress)).setText(mapInfo.get("u_address"));
        ((TextView) findViewById(R.id.txtContactNo)).setText(mapInfo.get("contact_no"));
        ((TextView) findViewById(R.id.txtAuthorDescription)).setText(mapInfo.get("u_description"));

        ((TextView) findViewById(R.id.txtProductTitle)).setText(mapInfo.get("uar_title"));
        ((TextView) findViewById(R.id.txtCategoryName)).setText(mapInfo.get("category_name"));
        ((TextView) findViewById(R.id.txtPrice)).setText(mapInfo.get("pay_amount"));
        // Joins the enabled offer labels with ", " and adds a separator only once text already
        // exists; for example fixed_price "1", best_offer "0", swapable "1" gives the fixed price
        // label, a comma, then the swap label.
        String strOffer = "";
        if (mapInfo.get("fixed_price") != null && mapInfo.get("fixed_price").equals("1")) {
            strOffer += getString(R.string.fixed_price);
        }
        if (mapInfo.get("best_offer") != null && mapInfo.get("best_offer").equals("1")) {
            strOffer += ((strOffer.length() == 0) ? "" : ", ") + getString(R.string.best_offer);
        }
        if (mapInfo.get("swapable") != null && mapInfo.get("swapable").equals("1")) {
            strOffer += ((strOffer.length() == 0) ? "" : ", ") + getString(R.string.swap);
        }
        ((TextView) findViewById(R.id.txtOfferMethod)).setText(strOffer);


        //gogle map
        Picasso.with(this).load("https://maps.googleapis.com/maps/api/staticmap?zoom=19&size=300x300&markers=color:blue%7Clabel:S%7C" + mapInfo.get("uar_latitude") + "," + mapInfo.get("uar_longitude") + "&key=YOUR_GOOGLE_MAPS_API_KEY").into(((ImageView) findViewById(R.id.imgLocation)));
        //~gogle map
    }

    /**
     * Setting the adapter again makes the pager rebuild its pages from the current mImagePath,
     * which GetAdvertise may have replaced.
     */
    private void refreshImages() {
        viewPager.setAdapter(mImageAdapter);
        mImageAdapter.notifyDataSetChanged();

    }

    /**
     * Reapplies the toolbar alpha and pager offset for the restored scroll position, since no
     * scroll event fires on restore.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        final int baseColor = getResources().getColor(R.color.red);
        // The alpha grows linearly and caps at 1; with a 240 px height a scrollY of 120 gives 0.5,
        // and any scroll past 240 gives 1.
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);

        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // Integer division gives half-speed parallax; scrollY 121 moves the pager down 60 px.
        ViewHelper.setTranslationY(viewPager, scrollY / 2);
    }

    public void onDownMotionEvent() {
    }

    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Opens the message room from the local user to the ad owner for this advertisement, tagged
     * with product type "Ads".
     */
    private void doOpenChat() {
        String strMe = user.user_id;
        String strTo = mapInfo.get("uar_u_id");
        String strProduct = mapInfo.get("uar_id");

        Intent intent = new Intent(this, MessageRoomActivity.class);
        intent.putExtra("from", strMe);
        intent.putExtra("to", strTo);
        intent.putExtra("product_id", strProduct);
        intent.putExtra("product_type","Ads");
        startActivity(intent);
    }

    /**
     * The chosen item id comes back in onActivityResult under request code 1001 and is passed to
     * doProcessSwap.
     */
    private void doSwap() {
        Intent intent = new Intent(this, SwapItemSelectActivity.class);
        startActivityForResult(intent, 1001);
    }


    /**
     * Results with any other code, or not RESULT_OK, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            doProcessSwap(data.getStringExtra("product_id"));
        }else if(requestCode==STRIPE_REQUEST_CODE && resultCode==RESULT_OK){
            String id = data.getStringExtra("id");
            doProcessTransaction(id);
        }
    }

    /**
     * Reports a completed payment to the server from a worker thread; the progress dialog closes
     * whatever the response, and a toast appears only when status is "0".
     */
    private void doProcessTransaction(final String transaction_id){
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                // Parameters go in the query string here with mode 1, unlike the swap calls, which
                // pass name-value pairs with mode 2.
                String requestURL = Urlcollection.url + "action=buyItem&uar_id="+mapInfo.get("uar_id")+"&user_id="+user.user_id
                        +"&transaction_id="+transaction_id;
                ServiceHandler sh = new ServiceHandler();
                String jsonStr = sh.makeServiceCall(requestURL, 1, null);
                // Dialog calls must run on the main looper, so the hide is posted back from the
                // worker thread.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
                try {
                    final JSONObject jsonObject = new JSONObject(jsonStr);
                    // Any other status, or a parse failure caught below, ends silently with no
                    // message to the user.
                    if (jsonObject.getString("status").equals("0")) {
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AdvertiseDetailActivity.this, getString(R.string.item_purchased_successfully), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * One dialog instance shared by all background calls; show reuses it while it exists, and hide
     * dismisses it and drops the reference so the next show builds a fresh one.
     */
    private ProgressDialog progressDialog=null;
    private void showProgressDialog(){
        if(progressDialog==null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }
    private void hideProgressDialog(){
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Rebuilds the swap rows from swapModelList, or hides the whole section when the list is
     * empty.
     */
    private void drawSwapSection() {
        if (swapModelList.size() > 0) {
            findViewById(R.id.layoutSwap).setVisibility(View.VISIBLE);
            LinearLayout layoutSwap = (LinearLayout) findViewById(R.id.layoutSwapContent);
            // Old rows are removed first so that a reload after doProcessSwap does not add
            // duplicates.
            layoutSwap.removeAllViews();
            for (int i = 0; i < swapModelList.size(); i++) {
                View singleView = getLayoutInflater().inflate(R.layout.swap_item, null, false);
                Picasso.with(this).load(swapModelList.get(i).product_photo).into(((ImageView) singleView.findViewById(R.id.imgSwapProduct)));
                Picasso.with(this).load(swapModelList.get(i).user_photo).into(((ImageView) singleView.findViewById(R.id.imgSwapProfile)));
                ((TextView) singleView.findViewById(R.id.txtSwapUserName)).setText(swapModelList.get(i).user_name);
                ((TextView) singleView.findViewById(R.id.txtSwapProductName)).setText(swapModelList.get(i).product_name);

                // Each row carries its own SwapModel as a tag, so the click handler reads the
                // tapped item from the view.
                singleView.setTag(swapModelList.get(i));
                singleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final SwapModel model = (SwapModel)v.getTag();
                        showProgressDialog();
                        new Thread() {
                            @Override
                            public void run() {
                                // Fetches the tapped swap product as an advertisement so a new
                                // detail screen can be opened for it.
                                String requestURL = Urlcollection.url + "action=getOneAdvertise&uar_id="+model.product_id;
                                ServiceHandler sh = new ServiceHandler();
                                String jsonStr = sh.makeServiceCall(requestURL, 1, null);
                                try {
                                    final JSONObject jsonObject = new JSONObject(jsonStr);
                                    if (jsonObject.getString("status").equals("0")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        if(jsonArray.length()>0){
                                            JSONObject result = jsonArray.getJSONObject(0);
                                            String strAdvId = result.getString("uar_id");
                                            String strAdvImage = result.getString("uar_image");
                                            String strAdvUId = result.getString("uar_u_id");
                                            String strAdvPackageId = result.getString("uar_pkg_id");
                                            String strAdvLatitude = result.getString("uar_latitude");
                                            String strAdvLongitude = result.getString("uar_longitude");
                                            String strAdvCId = result.getString("uar_c_id");
                                            String strAdvTitle = result.getString("uar_title");
                                            String strAdvStatus = result.getString("uar_status");
                                            String strPayAmount = result.getString("pay_amount");
                                            String strAdvContactNo = result.getString("contact_no");
                                            // The server field "categoty_name" is stored under
                                            // "category_name" below, which is the key refreshData
                                            // reads.
                                            String strCategoryName = result.getString("categoty_name");
                                            String strUImage = result.getString("u_img");
                                            String strUFirstName = result.getString("u_first_name");
                                            String strULastName = result.getString("u_last_name");
                                            String strUAddress = result.getString("u_address");
                                            String strUDescription = result.getString("u_description");
                                            String strAdvDesc = result.getString("uar_desc");
                                            String strAdvRadius = result.getString("uar_radius");

                                            HashMap<String, String> userMap = new HashMap<String, String>();
                                            userMap.put("uar_id", strAdvId);
                                            userMap.put("uar_image", strAdvImage);
                                            userMap.put("uar_u_id", strAdvUId);
                                            userMap.put("uar_pkg_id", strAdvPackageId);
                                            userMap.put("uar_latitude", strAdvLatitude);
                                            userMap.put("uar_longitude", strAdvLongitude);
                                            userMap.put("uar_c_id", strAdvCId);
                                            userMap.put("uar_title", strAdvTitle);
                                            userMap.put("uar_desc", strAdvDesc);
                                            userMap.put("uar_radius", strAdvRadius);
                                            userMap.put("uar_status", strAdvStatus);
                                            userMap.put("pay_amount", strPayAmount);
                                            userMap.put("contact_no", strAdvContactNo);
                                            userMap.put("u_img", strUImage);
                                            userMap.put("u_first_name", strUFirstName);
                                            userMap.put("u_last_name", strULastName);
                                            userMap.put("u_description", strUDescription);
                                            userMap.put("u_address", strUAddress);
                                            userMap.put("category_name", strCategoryName);
                                            // The three flags are read as ints and stored as text,
                                            // so a 1 becomes "1" and matches the equals("1")
                                            // checks in refreshData.
                                            userMap.put("fixed_price", String.valueOf(result.getInt("fixed_price")));
                                            userMap.put("best_offer", String.valueOf(result.getInt("best_offer")));
                                            userMap.put("swapable", String.valueOf(result.getInt("swapable")));
                                            // The shared map must be replaced before the new
                                            // instance starts, because its onCreate reads
                                            // Utils.gCurAdvInfo.
                                            Utils.gCurAdvInfo = userMap;

                                            new Handler(getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideProgressDialog();
                                                    startActivity(new Intent(AdvertiseDetailActivity.this,AdvertiseDetailActivity.class));
                                                }
                                            });
                                            // Returning here skips the fallback hide below, since
                                            // the posted runnable already hides the dialog.
                                            return;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Reached on non-zero status, empty data or any exception, and
                                // only closes the dialog.
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgressDialog();
                                    }
                                });
                            }
                        }.start();
                    }
                });
                layoutSwap.addView(singleView);
            }
        } else {
            findViewById(R.id.layoutSwap).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the swap offers for this advertisement on a worker thread; on status 0 the list is
     * rebuilt and drawSwapSection is posted to the main thread.
     */
    private void refreshSwapSection() {
        {
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    String requestURL = Urlcollection.url;

                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("action", "getSwap"));
                    nameValuePairs.add(new BasicNameValuePair("uar_id", mapInfo.get("uar_id")));

                    ServiceHandler sh = new ServiceHandler();
                    // Mode 2 sends the action and uar_id as name-value pairs instead of in the
                    // URL.
                    String jsonStr = sh.makeServiceCall(requestURL, 2, nameValuePairs);

                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    try {
                        final JSONObject jsonObject = new JSONObject(jsonStr);
                        // JSONObject.getInt also accepts a numeric string, so both "0" and 0 count
                        // as success.
                        if (jsonObject.getInt("status") == 0) {
                            // The list is cleared only on success, so a failed reload leaves the
                            // previous rows in place.
                            swapModelList.clear();
                            final JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SwapModel newSwap = new SwapModel();
                                newSwap.product_id = jsonArray.getJSONObject(i).getString("product_id");
                                newSwap.product_name = jsonArray.getJSONObject(i).getString("product_name");
                                newSwap.product_photo = jsonArray.getJSONObject(i).getString("product_photo");
                                newSwap.user_id = jsonArray.getJSONObject(i).getString("user_id");
                                newSwap.user_name = jsonArray.getJSONObject(i).getString("user_name");
                                newSwap.user_photo = jsonArray.getJSONObject(i).getString("user_photo");
                                swapModelList.add(newSwap);
                            }
                            new Handler(getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    drawSwapSection();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Sends the chosen item id as target_id against this advertisement; the dialog closes first,
     * then success reloads the swap list and failure shows "Failed".
     */
    public void doProcessSwap(final String swap_id) {
        showProgressDialog();
        {
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    String requestURL = Urlcollection.url;

                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("action", "doSwap"));
                    nameValuePairs.add(new BasicNameValuePair("uar_id", mapInfo.get("uar_id")));
                    nameValuePairs.add(new BasicNameValuePair("target_id", swap_id));

                    ServiceHandler sh = new ServiceHandler();
                    String jsonStr = sh.makeServiceCall(requestURL, 2, nameValuePairs);
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                    try {
                        final JSONObject jsonObject = new JSONObject(jsonStr);
                        if (jsonObject.getInt("status") == 0) {
                            // Starts another background load from this worker thread, which then
                            // redraws the rows on the main thread.
                            refreshSwapSection();
                        } else {
                            new Handler(AdvertiseDetailActivity.this.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AdvertiseDetailActivity.this, "Failed", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new Handler(AdvertiseDetailActivity.this.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AdvertiseDetailActivity.this, "Failed", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            };
            thread.start();

        }
    }

    /**
     * Loads the first pager image as a bitmap, saves it to a file and opens the system chooser
     * with it and the share message; a failed load does nothing.
     */
    private void doShare() {
        Picasso.with(this)
                .load(mImagePath.get(0))
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message));
                        intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap, AdvertiseDetailActivity.this));
                        startActivity(Intent.createChooser(intent, "Share Image"));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }

    /**
     * Writes the bitmap as PNG into the app's external Pictures directory under a timestamped name
     * and returns a file Uri, or null if writing fails.
     */
    public static Uri getLocalBitmapUri(Bitmap bmp, Context context) {
        Uri bmpUri = null;
        try {
            // The millisecond timestamp gives each share its own file name, so a repeated share
            // does not overwrite an earlier file.
            File file =  new File(context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Loads the first pager image and shows it in Facebook's share dialog with the ad title as
     * caption; a failed load does nothing.
     */
    private void doShareToFacebook() {
        Picasso.with(this)
                .load(mImagePath.get(0))
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        SharePhoto photo = new SharePhoto.Builder()
                                .setBitmap(bitmap)
                                .setCaption(mapInfo.get("uar_title"))
                                .build();
                        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                                .addPhoto(photo)
                                .build();
                        new ShareDialog(AdvertiseDetailActivity.this).show(sharePhotoContent, ShareDialog.Mode.AUTOMATIC);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }
    /**
     * Fetches the full image list for this advertisement off the main thread and replaces
     * mImagePath when the server returns a non-empty list.
     */
    class GetAdvertise extends AsyncTask<Void, Void, String> {
        boolean st = false;
        String result;
        String msg,status;
        Context context;

        GetAdvertise(Context ctx) {
            this.context = ctx;
        }

        protected void onPreExecute() {

            super.onPreExecute();
        }

        /**
         * The status and message parsed here are only logged; the raw response is returned and
         * parsed again in onPostExecute.
         */
        protected String doInBackground(Void... params) {

            String requestURL = Urlcollection.url;

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("action", "getAdvertiseImages"));
            nameValuePairs.add(new BasicNameValuePair("advertise_id", mapInfo.get("uar_id")));

            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(requestURL, 2, nameValuePairs);
            Log.d("nameValuePairs: ", "> " + nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            // A null response returns null, and onPostExecute then leaves the image list
            // unchanged.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    status=jsonObj.getString("status");
                    msg=jsonObj.getString("message");
                    Log.e("msg",msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonStr;
            } else {
                return null;
            }
        }

        /**
         * Runs on the main thread; an error status shows the server message as a toast, or an
         * empty toast when the message is null.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if(obj.getString("status").equalsIgnoreCase("0")) {
                        JSONArray jsonArray = obj.getJSONArray("data");
                        if(jsonArray !=null && jsonArray.length()>0){
                            // Cleared only when data has entries, so an empty list keeps the
                            // seeded cover image.
                            mImagePath.clear();
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject singleObject = jsonArray.getJSONObject(i);
                                mImagePath.add(singleObject.getString("image"));
                            }
                        }
                    }else{
                      if(!obj.isNull("message")) {
                        Toast.makeText(AdvertiseDetailActivity.this, obj.getString("message"), Toast.LENGTH_LONG).show();
                      }else{
                          Toast.makeText(AdvertiseDetailActivity.this, "", Toast.LENGTH_LONG).show();
                      }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs after every outcome, including null or unparsable responses, so the pager
            // always rebinds.
            refreshImages();
        }
    }

    /**
     * Pager adapter that reads mImagePath directly, so its count and pages follow the list at the
     * time the pager asks.
     */
    public class ImageAdapter extends PagerAdapter {
        LayoutInflater layoutInflater;

        public ImageAdapter() {
            layoutInflater = (LayoutInflater) AdvertiseDetailActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mImagePath.size();
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            // The cast assumes the root of R.layout.image is a LinearLayout; instantiateItem
            // returns that root as the page key.
            return container == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = layoutInflater.inflate(R.layout.image, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            container.addView(itemView);
            // The image loads asynchronously into the page already added to the container.
            Picasso.with(AdvertiseDetailActivity.this).load(mImagePath.get(position)).into(imageView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }


    /**
     * One swap offer as returned by the getSwap action, with the offered product and the user who
     * offered it.
     */
    public class SwapModel {
        public String product_id;
        public String product_name;
        public String product_photo;
        public String user_id;
        public String user_name;
        public String user_photo;
    }
}
