/*
 * Shows one coupon or gift. onCreate binds the layout's views, copies optional string extras and
 * two parcelable user lists into fields, then calls setData to fill or hide the detail rows from
 * those fields. The extras set the mode: a From value of Purchased swaps the redeem button for a
 * send button, and a validity time already past hides the bottom buttons and shows an expired
 * notice. Sending asks for a recipient email in a dialog, then issues a GET through the
 * application's Volley queue built from the same fields. Redeeming opens another screen for a
 * result and closes this one when that result matches.
 */
package com.alvalix.connect.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.Adapter.RedeemedUserAdapter;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.R;
import com.alvalix.connect.RedeemedUserItem;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.Urlcollection;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are written once in onCreate and then read by setData and sendGift; userEmail is the only
 * field written later, by the email dialog's positive button.
 */
public class GiftDetailActivity extends AppCompatActivity {

    /**
     * Raw string extras. A key missing from the intent leaves its field null, which setData treats
     * like an empty string and encode sends as the literal text null.
     */
    String pd_name_s,pd_price_s,ed_time_s,st_time_s,images_s,giftcode_s,s_text,myEmail,userEmail,user_id,pID,
            purchase_count,redeem_count,category_name,validity,from;
    TextView gift_name,price,coupon_code,start_date,end_date,no_of_purchases,no_of_used,
            txt_category,txt_coupon_expired,txtPurchasedUser,txtRedeemedUser,txtDiscount;
    LinearLayout btn_bottom,layoutUsed,layoutPurchase,layoutCategory,layoutDiscount;
    Button send,btnRedeemCoupon;
    ImageView gift_image,ivBack;
    RecyclerView mRecyclerViewRedeemed,mRecyclerViewPurchased;
    RedeemedUserAdapter mAdapterRedeemedUser,mAdapterPurchasedUser;
    /**
     * Both lists start empty, so the size checks at the end of onCreate hide their cards when no
     * list extra is supplied; a supplied extra replaces the list object itself.
     */
    ArrayList<RedeemedUserItem> mArrRedeemedUser=new ArrayList<>();
    ArrayList<RedeemedUserItem> mArrPurchasedUser=new ArrayList<>();
    CardView cardPurchasedUser,cardRedeemedUser;

    /**
     * The translucent flag is cleared and bar backgrounds are enabled so that the colour set next
     * is drawn. The colour call exists only from Lollipop on, so older devices get the flag
     * changes without a colour. The context only resolves the colour; the window is always this
     * activity's own.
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
        setContentView(R.layout.activity_gift_detail);
        setStatusBarColor(GiftDetailActivity.this);
        gift_name=(TextView) findViewById(R.id.gift_name);
        price=(TextView) findViewById(R.id.price);
        coupon_code=(TextView) findViewById(R.id.coupon_code);
        start_date=(TextView) findViewById(R.id.start_date);
        end_date=(TextView) findViewById(R.id.end_date);
        no_of_purchases=(TextView) findViewById(R.id.no_of_purchases);
        no_of_used=(TextView) findViewById(R.id.no_of_used);
        txt_category=(TextView) findViewById(R.id.txt_category);
        txt_coupon_expired=(TextView) findViewById(R.id.txt_coupon_expired);
        btn_bottom=(LinearLayout)findViewById(R.id.btn_bottom);

        txtPurchasedUser=(TextView)findViewById(R.id.txtPurchasedUser);
        txtRedeemedUser=(TextView)findViewById(R.id.txtRedeemedUser);

        layoutDiscount=(LinearLayout)findViewById(R.id.layoutDiscount);
        layoutCategory=(LinearLayout)findViewById(R.id.layoutCategory);
        layoutPurchase=(LinearLayout)findViewById(R.id.layoutPurchase);
        layoutUsed=(LinearLayout)findViewById(R.id.layoutUsed);

        ivBack=(ImageView)findViewById(R.id.ivBack);

        txtDiscount=(TextView)findViewById(R.id.txtDiscount);
        mRecyclerViewRedeemed=(RecyclerView)findViewById(R.id.recyclerViewRedeemedUser);
        mRecyclerViewPurchased=(RecyclerView)findViewById(R.id.recyclerViewPurchasedUser);

        cardRedeemedUser=(CardView)findViewById(R.id.cardRedeemedUser);
        cardPurchasedUser=(CardView)findViewById(R.id.cardPurchasedUser);
        gift_image=(ImageView) findViewById(R.id.gift_image);
        send=(Button)findViewById(R.id.send);
        // Hidden by default; setData shows it again only when From is Purchased.
        send.setVisibility(View.GONE);
        btnRedeemCoupon=(Button) findViewById(R.id.btn_redeem);

        mRecyclerViewRedeemed.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        mRecyclerViewPurchased.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GiftDetailActivity.this);
                builder.setTitle("User Email");
// Set up the input
                final EditText input = new EditText(GiftDetailActivity.this);
// Specify the type of input expected: an e-mail address
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                builder.setView(input);
// Set up the buttons
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        userEmail = input.getText().toString();
                        // Only an empty entry is rejected. The text is not checked for email form
                        // and is sent after URL encoding.
                        if(userEmail.isEmpty())
                        {
                            Toast.makeText(GiftDetailActivity.this, getString(R.string.emailrequired),Toast.LENGTH_LONG).show();
                        }
                       else {
                           sendGift();
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

        btnRedeemCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(GiftDetailActivity.this, RedeemCouponActivity.class);
                // Request code 401 is passed here, but onActivityResult compares the result code
                // with 401. The child must finish with result code 401 for this screen to close.
                startActivityForResult(i,401);

            }
        });

        // getExtras returns null when the launching intent has no extras, and the containsKey
        // calls below would then throw, so every launch must supply a bundle.
        Bundle extras = getIntent().getExtras();
        if(extras.containsKey("pd_name"))
            pd_name_s= extras.getString("pd_name");
        // Both list extras must hold RedeemedUserItem parcelables; one item type serves purchased
        // and redeemed users alike.
        if(extras.containsKey("redeemed_item"))
            mArrRedeemedUser = extras.getParcelableArrayList("redeemed_item");

        if(extras.containsKey("purchased_item"))
            mArrPurchasedUser = extras.getParcelableArrayList("purchased_item");
        // The discount row shows a dollar prefix whenever the key exists, even if its value is
        // empty; only a missing key hides the row.
        if(extras.containsKey("discount_price")) {
            txtDiscount.setText("$ "+extras.getString("discount_price"));
        } else {
            layoutDiscount.setVisibility(View.GONE);
        }
        if(extras.containsKey("pd_price"))
            pd_price_s= extras.getString("pd_price");

        // Picasso loads the image asynchronously into gift_image; without the key the layout's own
        // image stays in place.
        if(extras.containsKey("images")) {
            images_s= extras.getString("images");
            Picasso.with(this)
                    .load(images_s)
                    .into(gift_image);
        }

        if(extras.containsKey("st_time"))
            st_time_s= extras.getString("st_time");
        if(extras.containsKey("ed_time"))
            ed_time_s= extras.getString("ed_time");
        if(extras.containsKey("giftcode"))
            giftcode_s= extras.getString("giftcode");
        if(extras.containsKey("emailaddress"))
            myEmail= extras.getString("emailaddress");
        if(extras.containsKey("userid"))
            user_id= extras.getString("userid");
        if(extras.containsKey("s_text"))
            s_text= extras.getString("s_text");
        if(extras.containsKey("pdid"))
            pID= extras.getString("pdid");


        if(extras.containsKey("purchase_count"))
            purchase_count= extras.getString("purchase_count");
        if(extras.containsKey("redeem_count"))
            redeem_count= extras.getString("redeem_count");

        if(extras.containsKey("category_name"))
            category_name= extras.getString("category_name");

        if(extras.containsKey("validity"))
            validity= extras.getString("validity");

        if(extras.containsKey("From"))
            from= extras.getString("From");

        // Must run after every extra is read, because setData reads only the fields.
        setData();

        // Both adapters ignore item clicks; they differ only in the list each receives.
        mAdapterRedeemedUser = new RedeemedUserAdapter(GiftDetailActivity.this, new RedeemedUserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RedeemedUserItem obj, int position) {
            }
        });
        mAdapterPurchasedUser = new RedeemedUserAdapter(GiftDetailActivity.this, new RedeemedUserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RedeemedUserItem obj, int position) {
            }
        });
        mAdapterRedeemedUser.addAll(mArrRedeemedUser);
        mAdapterPurchasedUser.addAll(mArrPurchasedUser);
        mRecyclerViewRedeemed.setAdapter(mAdapterRedeemedUser);
        mRecyclerViewPurchased.setAdapter(mAdapterPurchasedUser);

        // An empty list hides its card. On a Purchased screen setData has already hidden the
        // redeemed card, so either check leaves it hidden.
        if(mArrRedeemedUser.size()==0)
            cardRedeemedUser.setVisibility(View.GONE);
        if(mArrPurchasedUser.size()==0)
            cardPurchasedUser.setVisibility(View.GONE);
    }

    /**
     * Fills the views from the values read out of the extras.
     */
    private void setData() {

        // Name, price, dates and code keep the layout's default text when missing or empty, while
        // the count and category rows below are hidden instead.
        if(pd_name_s!=null && pd_name_s.length()>0) {
            gift_name.setText(pd_name_s);
        }
        if(pd_price_s!=null && pd_price_s.length()>0) {
            price.setText("$ "+pd_price_s);
        }
        if(st_time_s!=null && st_time_s.length()>0)
            start_date.setText(st_time_s);
        if(ed_time_s!=null && ed_time_s.length()>0)
            end_date.setText(ed_time_s);
        if(giftcode_s!=null && giftcode_s.length()>0)
            coupon_code.setText(giftcode_s);

        if(purchase_count!=null && purchase_count.length()>0)
            no_of_purchases.setText(purchase_count);
        else
            layoutPurchase.setVisibility(View.GONE);

        if(redeem_count!=null && redeem_count.length()>0)
            no_of_used.setText(redeem_count);
        else
            layoutUsed.setVisibility(View.GONE);

        if(category_name!=null && category_name.length()>0)
            txt_category.setText(category_name);
        else
            layoutCategory.setVisibility(View.GONE);

        if(validity!=null && validity.length()>0) {
            // TimeUtils parses validity with this pattern, and the result is compared with the
            // current time in milliseconds. A value even one millisecond before now counts as
            // expired.
            long val_date=TimeUtils.getDateTimeLong("yyyy-MM-dd HH:mm:ss", validity);
            if(val_date<(Calendar.getInstance().getTimeInMillis())) {
                // Expiry hides the whole bottom button area and replaces it with the expired
                // notice.
                btn_bottom.setVisibility(View.GONE);
                txt_coupon_expired.setVisibility(View.VISIBLE);
                txt_coupon_expired.setText(getString(R.string.coupon_expired));
            }
        }

        // Case is ignored, so purchased or PURCHASED also switch to send mode; any other value, or
        // none, keeps redeem mode.
        if(from!=null && from.equalsIgnoreCase("Purchased")) {
            btnRedeemCoupon.setVisibility(View.GONE);
            cardRedeemedUser.setVisibility(View.GONE);
            send.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Encodes a query parameter value; null is written as "null".
     */
    private static String encode(String value) {
        if(value==null)
            return "null";
        // Java platforms must support UTF-8, so the fallback that returns the raw value is not
        // reached in practice.
        try {
            // Spaces become plus signs and reserved characters are percent-escaped, so "a b@c"
            // becomes "a+b%40c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Builds a GET URL from the sender id and email, the recipient email, the date range, the gift
     * code, the product id and s_text, passing each through encode. It then shows a blocking
     * progress dialog and queues the request; both callbacks dismiss the dialog.
     */
    private void sendGift() {
        String url = Urlcollection.url+"action=sendGiftToUser&lang=en&s_id="+encode(user_id)+"&s_email="+encode(myEmail)+"&u_email="+encode(userEmail)+"&stt="+encode(st_time_s)+"&edt="+encode(ed_time_s)+"&gcode="+encode(giftcode_s)+"&pd_id="+encode(pID)+"&s_text="+encode(s_text);
        // The full URL, including both email addresses, is written to the error log.
        Log.e("url",url);
        final ProgressDialog pDialog = new ProgressDialog(GiftDetailActivity.this);
        pDialog.setMessage(getResources().getString(R.string.pdialog));
        // The user cannot dismiss this dialog, so each callback below must dismiss it or it stays
        // on screen.
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing, so a malformed body cannot leave the
                            // dialog showing.
                            pDialog.dismiss();
                            JSONObject object = new JSONObject(response);
                            // A status of "0" counts as success, and any other value shows the
                            // server's message. A missing status or message key throws
                            // JSONException, which is reported like an unreachable server.
                            if(object.getString("status").equals("0"))
                            {
                                Log.e("giftsend","gift send");
                                Toast.makeText(GiftDetailActivity.this, getResources().getString(R.string.couponsent), Toast.LENGTH_LONG).show();
                                // Opens the buyer coupon screen without finishing this one, so
                                // pressing back returns here.
                                startActivity(new Intent(GiftDetailActivity.this, BuyerCouponActivity.class));
                            }
                            else
                            {
                                Toast.makeText(GiftDetailActivity.this, "Failed:"+ object.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(GiftDetailActivity.this, getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures only close the dialog; no message reaches the
                        // user.
                        pDialog.dismiss();
                    }
                }
        ) ;
        // Goes through the shared application queue. Volley delivers both callbacks on the main
        // thread, which the Toast and dialog calls require.
        MyApplication.getInstance().addToRequestQueue(postRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, including a cancel, leaves this screen open. Code 401 marks this
        // screen's own result as RESULT_OK for whoever started it, then closes it.
        if(resultCode==401) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super. The result stays at the default unless
        // onActivityResult has already set RESULT_OK.
        finish();
    }
}
