/*
 * Shows one coupon passed in through Intent extras and lets the signed-in user buy it. onCreate
 * reads the extras into fields, loads the stored user and fills the screen through setUpViews. For
 * a purchased coupon, that screen is a QR code; for a listed coupon, it is the full detail view
 * plus a map. The pay button either records a free purchase at once or opens a dialog that hands
 * off to StripePayment or PayTabActivity. onActivityResult then reads the payment id from
 * whichever screen returns and passes it to purchaseCoupon. purchaseCoupon posts the purchase to
 * the server using the coupon_id, bar_code and amount fields set in onCreate.
 */
package com.alvalix.connect.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.GetSet;
import com.alvalix.connect.Service.PaytabsConfig;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.alvalix.connect.intro.SignInUpMainActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import paytabs.project.PayTabActivity;

/**
 * Implements OnMapReadyCallback so the seller map fragment can hand its GoogleMap back to
 * onMapReady once getMapAsync finishes.
 */
public class CouponDetailActivity extends AppCompatActivity implements
        OnMapReadyCallback {

    Toolbar toolbar;
    ImageView ivBack;
    TextView txtTitle, txtTitlePurchased, txtCategory, txtAmount, txtAmountDiscount,
            txtValidity, txtDescription, txtCouponExpired;
    ImageView imgCoupon, imgBarcode;
    RelativeLayout layBarcode;
    ScrollView scrollDetail;
    LinearLayout layoutLocation;
    TextView stripe_submit;
    Button btnPay;
    /**
     * Empty-string defaults keep these values non-null when the activity starts without extras;
     * when extras exist, each is replaced by the extra's value, which may be null.
     */
    String coupon_id = "", bar_code = "", user_id;
    /**
     * amount is the coupon price as the text passed in, and it is the value sent to the server
     * after any payment; expired is compared with "expired" in setUpViews to hide the pay button.
     */
    String amount = "", c_discount = "", validity, expired = "";
    /**
     * The three request codes let onActivityResult tell apart results from the PayPal
     * PaymentActivity, PayTabActivity and StripePayment.
     */
    public static final int PAYPAL_REQUEST_CODE = 124;
    public static final int PAYTAB_REQUEST_CODE = 125;
    public static final int STRIPE_REQUEST_CODE = 126;
    /**
     * Shared PayPal SDK settings, passed to PayPalService in InitPaypal before a PayPalPayment is
     * started.
     */
    public static PayPalConfiguration config = new PayPalConfiguration()
            .clientId("YOUR_PAYPAL_CLIENT_ID")
            .environment("live");
    LoginBean userdata;
    GetSet getSet;
    EditText stripe_card_number, stripe_cvc;
    TextView stripe_expiration_date;
    String card_number, cvc, expiration_date;
    /**
     * Coordinates arrive as strings from the extras and are parsed only in onMapReady.
     */
    String c_longitude, c_latitude;
    GoogleMap mMap;
    SaveSharedPrefrence prefrence;
    /**
     * Parsed forms of c_latitude and c_longitude, set in onMapReady and used for both the marker
     * and the camera target.
     */
    Double lat, lng;
    String email;
    Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any findViewById call below, or those lookups return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        prefrence = new SaveSharedPrefrence();
        //////////// STATUSBAR COLOR //////////////
        setStatusBarColor(this);

        getSet = GetSet.getInstance();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setSupportActionBar must run first; until then getSupportActionBar returns null and the
        // next call would throw.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // load user details
        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
        // The database is opened only long enough to read the stored user, which is kept in
        // userdata for the purchase URL and the payment dialog.
        dbHelper.open();
        userdata = dbHelper.getUser();
        dbHelper.close();

        ///////// Coupon Detail//////
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtCategory = (TextView) findViewById(R.id.txt_category);
        txtAmount = (TextView) findViewById(R.id.txt_price);
        txtAmountDiscount = (TextView) findViewById(R.id.txt_price_offered);
        txtValidity = (TextView) findViewById(R.id.txt_validity);
        txtDescription = (TextView) findViewById(R.id.txt_description);
        txtTitlePurchased = (TextView) findViewById(R.id.txt_title_purchased);
        txtCouponExpired = (TextView) findViewById(R.id.txt_coupon_expired);
        imgCoupon = (ImageView) findViewById(R.id.img_coupon);
        imgBarcode = (ImageView) findViewById(R.id.img_bar_code);
        layBarcode = (RelativeLayout) findViewById(R.id.lay_bar_code);
        scrollDetail = (ScrollView) findViewById(R.id.scroll_detail);
        btnPay = (Button) findViewById(R.id.btn_pay);
        layoutLocation = (LinearLayout) findViewById(R.id.layoutLocation);

        // Without extras, the fields keep their defaults and no views are filled, so the pay
        // button does nothing because amount stays empty.
        if (getIntent().getExtras() != null) {
            coupon_id = getIntent().getExtras().getString("Coupon_Id");
            bar_code = getIntent().getExtras().getString("Coupon_Code");
            amount = getIntent().getExtras().getString("Amount");
            c_discount = getIntent().getExtras().getString("Discount");
            validity = getIntent().getExtras().getString("Validity");
            expired = getIntent().getExtras().getString("expired");
            c_longitude = getIntent().getExtras().getString("c_longitude");
            c_latitude = getIntent().getExtras().getString("c_latitude");

            // The price shown comes from the "Amount" extra, the same key that filled the amount
            // field above, so the text shown and the amount charged match.
            setUpViews(getIntent().getExtras().getString("From"),
                    getIntent().getExtras().getString("Category"),
                    getIntent().getExtras().getString("Title"),
                    getIntent().getExtras().getString("Amount"),
                    getIntent().getExtras().getString("Description"),
                    getIntent().getExtras().getString("Validity"),
                    getIntent().getExtras().getString("Coupon_Code"),
                    getIntent().getExtras().getString("Image"),
                    getIntent().getExtras().getString("Discount"));
        }

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest users are sent to the sign-in screen instead of paying; the coupon screen
                // stays underneath.
                if (SaveSharedPrefrence.isGuestUser(CouponDetailActivity.this)) {
                    startActivity(new Intent(CouponDetailActivity.this, SignInUpMainActivity.class));
                } else {
                    if (NetworkUtils.isNetworkAvailable(CouponDetailActivity.this)) {
                        // TextUtils.isEmpty is true for both null and "", so a missing price skips
                        // purchase entirely. A price of exactly "0" is recorded as free with
                        // transaction id "-1". Any other text, such as "0.0" or "12.5", goes to
                        // the payment dialog and must parse as a double.
                        if (!TextUtils.isEmpty(amount)) {
                            if (!amount.equalsIgnoreCase("0")) {
                                CustomDialog(userdata.user_id, Double.parseDouble(amount));
                            } else {
                                purchaseCoupon("-1", "0");
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * The window flags are changed before the color is set, because the status bar color only
     * takes effect when the window draws the system bar background. Window.setStatusBarColor
     * exists only from API 21, hence the version check.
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

    /**
     * The from value chooses the layout. "PurchasedCoupon" shows only the title and a QR code of
     * the barcode. "FragmentAllCoupon" shows full details and the map. Any other value, or none,
     * leaves both as laid out and only loads the image.
     */
    private void setUpViews(final String from, String category, String title, String amount,
                            String description, String validityDate, String barcode, final String coupon_image, String discount) {
        // if coming from purchased coupon, then show bar code and hide rest of the layout
        if (!TextUtils.isEmpty(from)) {
            if (from.equalsIgnoreCase("PurchasedCoupon")) {
                layBarcode.setVisibility(View.VISIBLE);
                scrollDetail.setVisibility(View.GONE);
                txtTitlePurchased.setText(title);
                // The QR code encodes the coupon's barcode string, not its id, so the scanned
                // value matches the pc_barcode sent at purchase.
                generateQRCode(imgBarcode, barcode);
            } else if (from.equalsIgnoreCase("FragmentAllCoupon")) {
                txtTitle.setText(title);
                txtCategory.setText(category);
                txtAmount.setText("$ " + amount);
                txtAmountDiscount.setText("$ " + discount);
                txtValidity.setText(validityDate);
                txtDescription.setText(description);
                // Expired coupons keep their details visible but lose the pay button, so no
                // payment can start from this screen.
                if (expired.equalsIgnoreCase("expired")) {
                    btnPay.setVisibility(View.GONE);
                    txtCouponExpired.setVisibility(View.VISIBLE);
                    txtCouponExpired.setText(getString(R.string.coupon_expired));
                }

                // The map is requested only after txtTitle is set above, because onMapReady uses
                // that text as the marker title.
                SupportMapFragment mapSeller = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.mapSeller);
                mapSeller.getMapAsync(this);

                layoutLocation.setVisibility(View.VISIBLE);
            }
        }

        // Picasso loads the image asynchronously into imgCoupon; the tap handler below is added
        // only when the URL does not contain "no_img.png", so the placeholder image cannot be
        // opened full screen.
        Picasso.with(this).load(coupon_image).into(imgCoupon);

        if (!coupon_image.contains("no_img.png")) {
            imgCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(CouponDetailActivity.this, FullImageActivity.class);
                    it.putExtra("Image", coupon_image);
                    // FLAG_ACTIVITY_NEW_TASK starts FullImageActivity in a new task rather than
                    // the current one.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                }
            });
        }
    }

    /**
     * Encodes the text as a QR code and draws it into the given ImageView, one pixel per matrix
     * cell.
     */
    private void generateQRCode(ImageView qr_code, String bar_code) {
        Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A one-module quiet zone instead of four leaves more of the 160 by 160 area for the code
        // itself.
        hintMap.put(EncodeHintType.MARGIN, 1); /* default = 4 */
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        try {
            // QRCodeWriter scales the code up to the requested 160 by 160, so the matrix, and the
            // bitmap built from it, are that size.
            BitMatrix bitMatrix = qrCodeWriter.encode(bar_code, BarcodeFormat.QR_CODE, 160, 160, hintMap);

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 has no alpha channel, which is enough for a black and white image. Each set
            // cell becomes black and every other cell white.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            qr_code.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the payment choice dialog. Each payment button starts its payment screen and then
     * closes the dialog, and cancel only closes it. The amount arrives as a double, which is
     * already parsed from the amount field.
     */
    private void CustomDialog(String userId, double amount) {
        final Dialog dialog = new Dialog(CouponDetailActivity.this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.payment_selection_dialog_gift);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // The layout's payable-amount title is hidden, so the dialog shows only the payment
        // buttons.
        dialog.findViewById(R.id.title_payable_amount).setVisibility(View.GONE);

        Button paypal = (Button) dialog.findViewById(R.id.paypal);
        Button stripe = (Button) dialog.findViewById(R.id.stripe);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);

        dialog.show();

        // the "paypal" button opens the Stripe payment screen
        paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The double is turned back into text here, so an amount of 5 reaches
                // StripePayment as "5.0".
                Stripe(String.valueOf(amount));
                dialog.dismiss();
            }
        });

        // the "stripe" button starts the PayTabs payment
        stripe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Paytab(amount);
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
     * Starts StripePayment with the amount as text; on RESULT_OK it must return the payment id in
     * the "id" extra, which onActivityResult forwards to purchaseCoupon.
     */
    private void Stripe(String amount) {
        Intent intent = new Intent(this, StripePayment.class);
        intent.putExtra("pt_amount", amount);
        intent.putExtra("pt_merchant_email", PaytabsConfig.email);
        startActivityForResult(intent, STRIPE_REQUEST_CODE);
    }

    /**
     * Builds the PayTabs payment request from stored user data and starts PayTabActivity. The
     * charge is in USD, times out after 300 seconds, and uses the user id as the order id.
     */
    private void Paytab(final double amount) {

        Intent in = new Intent(CouponDetailActivity.this, PayTabActivity.class);

        in.putExtra("pt_merchant_email", PaytabsConfig.email);
        in.putExtra("pt_secret_key", PaytabsConfig.Secret_key);
        in.putExtra("pt_transaction_title",
                SaveSharedPrefrence.getUserFName(CouponDetailActivity.this));
        in.putExtra("pt_amount", String.valueOf(amount));
        in.putExtra("pt_currency_code", "USD");
        // The same preferences name is read back in onActivityResult to find the PayTabs result,
        // so the two strings must stay equal.
        in.putExtra("pt_shared_prefs_name", "myapp_shared");
        in.putExtra("pt_customer_email",
                SaveSharedPrefrence.getUserEmail(CouponDetailActivity.this));
        in.putExtra("pt_customer_phone_number",
                SaveSharedPrefrence.getUserPhone(CouponDetailActivity.this));
        in.putExtra("pt_order_id", SaveSharedPrefrence.getUserID(CouponDetailActivity.this));
        in.putExtra("pt_product_name", "gift");
        in.putExtra("pt_timeout_in_seconds", "300");


        //Billing Address
        in.putExtra("pt_address_billing",
                SaveSharedPrefrence.getKeyAddressBilling(CouponDetailActivity.this));
        in.putExtra("pt_city_billing",
                SaveSharedPrefrence.getKeyCityBilling(CouponDetailActivity.this));
        in.putExtra("pt_state_billing",
                SaveSharedPrefrence.getKeyStateBilling(CouponDetailActivity.this));
        in.putExtra("pt_country_billing",
                SaveSharedPrefrence.getKeyCountryIsoBilling(CouponDetailActivity.this));
        in.putExtra("pt_postal_code_billing",
                SaveSharedPrefrence.getKeyPostalCodeBilling(CouponDetailActivity.this));

        //Shipping Address
        in.putExtra("pt_address_shipping",
                SaveSharedPrefrence.getKeyAddressBilling(CouponDetailActivity.this));
        in.putExtra("pt_city_shipping",
                SaveSharedPrefrence.getKeyCityBilling(CouponDetailActivity.this));
        in.putExtra("pt_state_shipping",
                SaveSharedPrefrence.getKeyStateBilling(CouponDetailActivity.this));
        in.putExtra("pt_country_shipping",
                SaveSharedPrefrence.getKeyCountryIsoBilling(CouponDetailActivity.this));
        in.putExtra("pt_postal_code_shipping",
                SaveSharedPrefrence.getKeyPostalCodeBilling(CouponDetailActivity.this));
        startActivityForResult(in, PAYTAB_REQUEST_CODE);
    }

    /**
     * Every successful branch ends in purchaseCoupon with the amount field, not the amount passed
     * to the payment screen. Only the Stripe branch reads the result from the returned Intent; the
     * PayTabs branch reads it from shared preferences.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PAYPAL_REQUEST_CODE) {
            // If the result is OK, i.e. the user went through with the payment.
            if (resultCode == RESULT_OK) {
                // PaymentConfirmation info received from PayPal
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        confirm.toJSONObject().toString(4);
                        // The transaction id and state come from the "response" object inside the
                        // PayPal confirmation JSON; any failure while reading them is logged and
                        // the purchase is not recorded.
                        JSONObject pay_response = confirm.toJSONObject().getJSONObject("response");
                        String transaction_id = pay_response.getString("id");
                        String state = pay_response.getString("state");

                        Log.e("paymentExample", "\n\nresponse : " + pay_response);
                        Log.e("paymentExample", "\ntransaction_id : " + transaction_id);
                        Log.e("paymentExample", "\nstate : " + state);

                        purchaseCoupon(transaction_id, amount);
                    } catch (Exception e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                    }
                }
            }
            // If the result was cancelled.
            else if (resultCode == RESULT_CANCELED) {
                Log.e("paymentExample", "The user canceled.");
                Toast.makeText(CouponDetailActivity.this,
                        getResources().getString(R.string.usercancelerror),
                        Toast.LENGTH_LONG).show();
            }
            // If the payment was invalid.
            else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.e("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
                Toast.makeText(CouponDetailActivity.this,
                        getResources().getString(R.string.invalidconfigurationerror),
                        Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PAYTAB_REQUEST_CODE) {
            // PayTabActivity stores its outcome in the "myapp_shared" preferences instead of the
            // result Intent, so resultCode is not checked here.
            SharedPreferences prefs = getSharedPreferences("myapp_shared", MODE_PRIVATE);

            String response_code = prefs.getString("pt_response_code", "");
            // Only response code "100" counts as success; any other code, or none, makes getString
            // return "" and nothing is recorded.
            if (response_code.equalsIgnoreCase("100")) { // payment successful
                String transaction_id = prefs.getString("pt_transaction_id", "");
                purchaseCoupon(transaction_id, amount);
            } // else failed
        } else if (requestCode == STRIPE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String paymentId = data.getStringExtra("id");
                purchaseCoupon(paymentId, amount);
            }
        }
    }

    /**
     * Starts PayPalService with the shared config, then opens the PayPal PaymentActivity for a USD
     * sale of the given amount. Before launching, it stores the amount in the GetSet singleton;
     * the result returns under PAYPAL_REQUEST_CODE.
     */
    public void InitPaypal(double amount) {

        Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        startService(intent);
        PayPalPayment thingsToBuy = new PayPalPayment(new BigDecimal(amount),
                "USD", "Onetimepayment",
                PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent1 = new Intent(getApplicationContext(), PaymentActivity.class);
        intent1.putExtra(PaymentActivity.EXTRA_PAYMENT, thingsToBuy);

        getSet.setAmount(amount);
        // Start  for payment
        startActivityForResult(intent1, PAYPAL_REQUEST_CODE);
    }


    /**
     * Records a purchase on the server. All values are appended to the URL as query parameters, so
     * the POST has no body. For a free coupon, transaction_id is "-1" and amount is "0".
     */
    private void purchaseCoupon(String transaction_id, String amount) {
        String url = Urlcollection.urlBuyerPurchaseCoupon + "&buyer_id=" + userdata.user_id
                + "&pc_c_id=" + coupon_id + "&pc_barcode=" + bar_code + "&pc_tx_id=" + transaction_id
                + "&pc_amount=" + amount;
        Log.e("url", url);

        final ProgressDialog pDialog = new ProgressDialog(CouponDetailActivity.this);
        pDialog.setMessage(getResources().getString(R.string.pdialog));
        pDialog.setCancelable(false);
        // The progress dialog cannot be cancelled, so the user waits until one of the two
        // listeners dismisses it.
        pDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissing before parsing ensures a JSONException cannot leave the dialog on
                    // screen.
                    pDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // Status "0" is treated as success; for any other status, the server's message
                    // is shown, or an empty toast if the message is missing or JSON null.
                    if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.coupon_purchased_successfully), Toast.LENGTH_LONG).show();
                    } else {
                        String msg = !jsonObject.isNull("message") ? jsonObject.getString("message")
                                : "";
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // Any Volley error, including a timeout or an HTTP error status, gets the same
                // "server not reachable" message.
                Toast.makeText(getApplicationContext(), getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
            }
        });

        // Requests go through the application-wide queue, which runs them off the main thread and
        // calls the listeners back on it.
        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Double.valueOf throws on null or non-numeric text, so this needs valid c_latitude and
        // c_longitude extras.
        lat = Double.valueOf(c_latitude);
        lng = Double.valueOf(c_longitude);

        Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.mipmap.mapmarkernew)).getBitmap();
        // The marker icon is scaled to 40 by 60 pixels without filtering before it is added.
        Bitmap small_marker = Bitmap.createScaledBitmap(icon, 40, 60, false);
        marker = mMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(small_marker))
                .position(new LatLng(lat, lng))
                .title(txtTitle.getText().toString())
                .zIndex(Float.parseFloat("2")));

        // The info window is opened at once, so the coupon title shows without tapping the marker.
        marker.showInfoWindow();

        // The camera targets the same point as the marker at zoom level 15 and moves there with an
        // animation instead of jumping.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                new LatLng(lat, lng)).zoom(15).build();
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }
}
