/*
 * Builds the navigation drawer menu: onCreate reads the stored profile and language, and
 * onCreateView inflates the menu, links its rows to their screens and chooses which menu block is
 * visible from the user type in the local database. While the view exists, a self-reposting
 * runnable on the shared handler polls the server's notification count every ten seconds. onResume
 * reloads the user, registers a refresh receiver and counts unread chat messages from the Firebase
 * "chat_rooms" tree. The host must call setUp with its DrawerLayout before rows are tapped,
 * because many click handlers and SwitchUser close the drawer through mDrawerLayout. Other paths
 * invite phone contacts, switch account type, log out and update the user's location.
 */
package com.alvalix.connect.fragement;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.LocationAddress;
import com.alvalix.connect.Service.LocationUpdaterService;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Service.TrackGPS;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.Utils;
import com.alvalix.connect.activities.AddWishListActivity;
import com.alvalix.connect.activities.AllAdsActivity;
import com.alvalix.connect.activities.BookNowActivity;
import com.alvalix.connect.activities.BroadcastListActivity;
import com.alvalix.connect.activities.BuyerCouponActivity;
import com.alvalix.connect.activities.ContestListActivity;
import com.alvalix.connect.activities.ContestListBuyerActivity;
import com.alvalix.connect.activities.HomeActivity;
import com.alvalix.connect.activities.HowtoActivity;
import com.alvalix.connect.activities.LocationActivity;
import com.alvalix.connect.activities.MessageRoomListActivity;
import com.alvalix.connect.activities.MyCreatedCouponActivity;
import com.alvalix.connect.activities.MyWishListActivity;
import com.alvalix.connect.activities.NotiSettingsActivity;
import com.alvalix.connect.activities.NotificationActivity;
import com.alvalix.connect.activities.SellerAdsActivity;
import com.alvalix.connect.activities.SellerPostAdvActivity;
import com.alvalix.connect.activities.SellerServiceSetActivity;
import com.alvalix.connect.activities.SellerSubscribedPlans;
import com.alvalix.connect.activities.WonGiftActivity;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.alvalix.connect.dialog.InviteDialog;
import com.alvalix.connect.global.Global;
import com.alvalix.connect.intro.SignInUpMainActivity;
import com.alvalix.connect.model.ContactInfo;
import com.alvalix.connect.model.Message;
import com.alvalix.connect.model.MessageRoom;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDrawerFragment extends Fragment {

    private static String TAG = NewDrawerFragment.class.getSimpleName();
    /**
     * Bound to the looper of the thread that constructs the fragment, normally the main thread.
     * statusRunnable reposts itself here, and onDestroyView removes it from this handler.
     */
    final Handler handler = new Handler();
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private Context mContext;
    /**
     * The user row from DBHelper.getUser(), reloaded in onCreateView and onResume. The unread chat
     * count, the notification poll, SwitchUser, Logoutuser and the location update all read it.
     */
    LoginBean userdata;
    RadioButton radio_female, radio_male;
    RadioGroup group_gender;
    TextView tv_welusername, counter, mChatCount, tv_location, tv_switch_user;
    ImageView iv1, imgGps;
    /**
     * Static, so it always refers to the label from the drawer view most recently inflated by
     * onCreateView.
     */
    public static TextView txt_user_reward;
    /**
     * The u_ values are cached from SaveSharedPrefrence in onCreate and refreshed in onResume.
     * userid comes from the DBHelper row instead, and it is what the signed-in checks in the click
     * handlers test.
     */
    String userid, u_id, u_first_name, u_last_name, u_image, u_gender;
    RelativeLayout rt_location;
    SaveSharedPrefrence sharedPreferences, saveSharedPrefrence;
    Button btn_log;
    LinearLayout lt_Buyer, lt_seller, lt_message, lt_creteJob, lt_create_ad, lt_notification, lt_chat, lt_wish, lt_wish_seller,
            lt_create_wish, lt_coupon, lt_gift, lt_gift1, lt_shopping, lt_setting, lt_switch_view, layout_ads_list,
            lt_contest, lt_broadcast, lt_contest_buyer, lt_help, lt_contest_buyer_guest, lt_draw_coupon_guest, lt_subscripe, lt_services,
            lt_Ads, layoutGender, lt_seller_buyer_gift, lt_draw_search_ads,
            layoutGuest;
    String u_type, lang, language;
    /**
     * Set to "true" or "false" by the switch row just before showSwitchDialog. SwitchUser sends it
     * as is_social and uses it to decide whether the social provider id goes with the request.
     */
    private String isSocialLogin = "";
    DBHelper dbHelper;
    /**
     * Registered in onResume for "ACTION_REFRESH_NOTIFICATION" and unregistered in onPause, so it
     * only listens while the fragment is resumed. Each broadcast reruns the Firebase unread chat
     * count and redraws the badge.
     */
    BroadcastReceiver updateChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChatUnReadCount();
        }
    };
    String u_latitute, u_longitute, status, msg, country;
    Geocoder geocoder;
    TrackGPS gps;
    ProgressDialog progressDialog = null;
    ArrayList<HashMap<String, String>> list;
    HashMap<String, String> map;
    /**
     * Created in onCreateView. Each run starts one getAllNotification task and queues itself again
     * on handler after 10000 ms, so polling continues until onDestroyView removes it.
     */
    private Runnable statusRunnable;

    public static interface FragmentDrawerListener {
        public void onDrawerItemSelected(View view, int position);
    }

    /**
     * Parses phoneNumber with libphonenumber under the region for a numeric calling code, and
     * returns whether the parsed number is valid. A non-numeric code throws NumberFormatException
     * and an unparseable number throws NumberParseException. Both are printed to stderr and leave
     * phoneNumberProto null, so the method returns false. filterContactsList relies on this: if it
     * passes ISO letters instead of digits, every local number is rejected.
     */
    public static boolean IsValidatePhoneNumber(final String countryCodeStr,
                                                final String phoneNumber) {
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumberProto = null;
        try {
            final String regionCode = phoneUtil
                    .getRegionCodeForCountryCode(Integer.parseInt(countryCodeStr));
            phoneNumberProto = phoneUtil.parse(phoneNumber, regionCode);
        } catch (final NumberParseException | NumberFormatException e) {
            System.err.println(e);
        }
        if (phoneNumberProto == null) {
            return false;
        }
        if (phoneUtil.isValidNumber(phoneNumberProto)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The SDK is initialised before anything else, since much of this class takes its
        // application context from FacebookSdk.getApplicationContext().
        FacebookSdk.sdkInitialize(getActivity());
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        sharedPreferences = new SaveSharedPrefrence();
        // lang comes from preferences and is sent to the server with location and notification
        // requests. language, read below from DBHelper, is what onCreateView compares with
        // "english" when choosing the login button text.
        lang = sharedPreferences.getlang(mContext);
        u_id = SaveSharedPrefrence.getUserID(mContext);
        u_first_name = SaveSharedPrefrence.getUserFName(mContext);
        u_last_name = sharedPreferences.getUserLName(mContext);
        u_image = sharedPreferences.getUserImage(mContext);
        u_type = sharedPreferences.getUserType(mContext);
        u_gender = sharedPreferences.getUserGender(mContext);
        sharedPreferences.getSocialProviderId(mContext);
        // Only setLocation uses this tracker.
        gps = new TrackGPS(getContext());

        geocoder = new Geocoder(mContext, Locale.getDefault());

        saveSharedPrefrence = new SaveSharedPrefrence();

        dbHelper = DBHelper.getInstance(mContext);

        language = dbHelper.getLang();
    }

    /**
     * Shows the shared Utils.gUnReadChatCount on the chat badge and hides the badge when the count
     * is zero or less. For example, 150 shows "99+" and 7 shows "7". It changes a view, so it must
     * run on the main thread; this is why the background counting posts to the main looper before
     * calling it.
     */
    private void refreshChatUnReadCount() {
        if (Utils.gUnReadChatCount > 0) {
            mChatCount.setVisibility(View.VISIBLE);
            mChatCount.setText(Utils.gUnReadChatCount > 99 ? "99+" : String.valueOf(Utils.gUnReadChatCount));
        } else {
            mChatCount.setVisibility(View.GONE);
        }
    }

    /**
     * Counts unread chat messages for the stored user from Firebase and then redraws the badge.
     * User type "1" queries rooms whose "from" is the user and counts every unread message from
     * others. Type "2" queries rooms whose "to" is the user and adds at most one per room. Any
     * other type, or no user row, leaves the badge alone.
     */
    private void loadChatUnReadCount() {
        if (userdata != null && userdata.user_type != null && userdata.user_type.equals("1")) {
            Utils.gDatabase.child("chat_rooms").orderByChild("from").equalTo(userdata.user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    // Walking every room and message can be long, so the tally runs on a plain
                    // thread. The total lives in a static that SwitchUser and Logoutuser also
                    // reset.
                    if (dataSnapshot.exists()) {
                        new Thread() {
                            @Override
                            public void run() {
                                // Reset first so that a repeated load replaces the previous total
                                // instead of adding to it.
                                Utils.gUnReadChatCount = 0;

                                for (DataSnapshot roomSnapshot : dataSnapshot.getChildren()) {
                                    MessageRoom messageRoom = roomSnapshot.getValue(MessageRoom.class);
                                    // The query already filters on "from", but each room is
                                    // checked again before its messages are read.
                                    if (!messageRoom.from.equals(userdata.user_id)) {
                                        continue;
                                    }
                                    messageRoom.id = roomSnapshot.getKey();

                                    DataSnapshot messages = roomSnapshot.child("messages");
                                    if (messages == null) {
                                        continue;
                                    }

                                    for (DataSnapshot messageSnapshot : messages.getChildren()) {
                                        Message message = messageSnapshot.getValue(Message.class);
                                        // A message counts when another user sent it and its read
                                        // flag is 0.
                                        if (!message.from.equals(userdata.user_id) && message.read == 0) {
                                            Utils.gUnReadChatCount++;
                                        }
                                    }


                                }

                                // Posted to the main looper because refreshChatUnReadCount touches
                                // the badge view.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshChatUnReadCount();
                                    }
                                });
                            }
                        }.start();

                    } else {
                        // When no rooms exist the count is not reset, so the badge shows whatever
                        // Utils.gUnReadChatCount already holds.
                        refreshChatUnReadCount();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled query also redraws the badge from the existing count.
                    refreshChatUnReadCount();
                }
            });
        } else if (userdata != null && userdata.user_type != null && userdata.user_type.equals("2")) {
            // Type "2" users sit on the "to" side of a room, so the query and the check below use
            // "to".
            Utils.gDatabase.child("chat_rooms").orderByChild("to").equalTo(userdata.user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        new Thread() {
                            @Override
                            public void run() {
                                Utils.gUnReadChatCount = 0;

                                for (DataSnapshot roomSnapshot : dataSnapshot.getChildren()) {
                                    MessageRoom messageRoom = roomSnapshot.getValue(MessageRoom.class);
                                    if (!messageRoom.to.equals(userdata.user_id)) {
                                        continue;
                                    }

                                    messageRoom.id = roomSnapshot.getKey();

                                    DataSnapshot messages = roomSnapshot.child("messages");
                                    if (messages == null) {
                                        continue;
                                    }

                                    for (DataSnapshot messageSnapshot : messages.getChildren()) {
                                        Message message = messageSnapshot.getValue(Message.class);
                                        if (!message.from.equals(userdata.user_id) && message.read == 0) {
                                            Utils.gUnReadChatCount++;
                                            // Stops at the first unread message, so each room adds
                                            // at most 1. For example, a room with three unread
                                            // messages adds 1, and the badge shows the number of
                                            // rooms with unread messages.
                                            break;
                                        }
                                    }

                                }

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshChatUnReadCount();
                                    }
                                });
                            }
                        }.start();
                    } else {
                        refreshChatUnReadCount();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    refreshChatUnReadCount();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the drawer and binds its rows. It fills in the greeting, photo, gender and
        // login label from stored data, starts the notification poll and sets which menu block is
        // visible by user type.
        View layout = inflater.inflate(R.layout.fragment_draw_menu, container, false);
        lt_Buyer = (LinearLayout) layout.findViewById(R.id.lt_menu_buyer);
        lt_seller = (LinearLayout) layout.findViewById(R.id.lt_menu_seller);
        tv_welusername = (TextView) layout.findViewById(R.id.tv_welusername);
        iv1 = (ImageView) layout.findViewById(R.id.iv1);
        imgGps = (ImageView) layout.findViewById(R.id.img_gps);
        lt_message = (LinearLayout) layout.findViewById(R.id.message_layout);
        lt_creteJob = (LinearLayout) layout.findViewById(R.id.lt_create_job);
        lt_create_ad = (LinearLayout) layout.findViewById(R.id.lt_create_ads);
        lt_notification = (LinearLayout) layout.findViewById(R.id.notification_layout);
        lt_chat = (LinearLayout) layout.findViewById(R.id.draw_chat);
        rt_location = (RelativeLayout) layout.findViewById(R.id.rt_location);
        txt_user_reward = (TextView) layout.findViewById(R.id.txt_user_reward);
        lt_wish = (LinearLayout) layout.findViewById(R.id.lt_draw_wish);
        lt_wish_seller = (LinearLayout) layout.findViewById(R.id.lt_draw_wish_seller);
        lt_create_wish = (LinearLayout) layout.findViewById(R.id.lt_create_wish);
        lt_gift = (LinearLayout) layout.findViewById(R.id.lt_draw_gift);
        lt_gift1 = (LinearLayout) layout.findViewById(R.id.lt_draw_gift1);
        lt_coupon = (LinearLayout) layout.findViewById(R.id.lt_draw_coupon);
        lt_shopping = (LinearLayout) layout.findViewById(R.id.lt_draw_shopping);
        lt_setting = (LinearLayout) layout.findViewById(R.id.lt_draw_setting);
        lt_switch_view = (LinearLayout) layout.findViewById(R.id.lt_draw_switch_view);
        btn_log = (Button) layout.findViewById(R.id.btn_draw_log);
        tv_switch_user = (TextView) layout.findViewById(R.id.txt_switch_user);
        lt_contest = (LinearLayout) layout.findViewById(R.id.lt_contest);
        lt_broadcast = (LinearLayout) layout.findViewById(R.id.lt_broadcast);
        lt_contest_buyer = (LinearLayout) layout.findViewById(R.id.lt_contest_buyer);
        lt_help = (LinearLayout) layout.findViewById(R.id.lt_draw_help);
        layoutGender = (LinearLayout) layout.findViewById(R.id.layoutGender);
        layoutGuest = (LinearLayout) layout.findViewById(R.id.layoutGuest);
        lt_contest_buyer_guest = (LinearLayout) layout.findViewById(R.id.lt_contest_buyer_guest);
        lt_draw_coupon_guest = (LinearLayout) layout.findViewById(R.id.lt_draw_coupon_guest);
        lt_seller_buyer_gift = (LinearLayout) layout.findViewById(R.id.lt_seller_buyer_gift);
        lt_draw_search_ads = (LinearLayout) layout.findViewById(R.id.lt_draw_search_ads);
        group_gender = (RadioGroup) layout.findViewById(R.id.group_gender);
        radio_male = (RadioButton) layout.findViewById(R.id.male_radio);
        radio_female = (RadioButton) layout.findViewById(R.id.female_radio);
        // Every child of the gender group is disabled, so the radios only display the stored
        // gender.
        for (int i = 0; i < group_gender.getChildCount(); i++) {
            group_gender.getChildAt(i).setEnabled(false);
        }
        lt_services = (LinearLayout) layout.findViewById(R.id.lt_draw_sevice);
        lt_subscripe = (LinearLayout) layout.findViewById(R.id.lt_draw_subscripe);
        lt_Ads = (LinearLayout) layout.findViewById(R.id.lt_draw_ads);
        layout_ads_list = (LinearLayout) layout.findViewById(R.id.lt_ads_list);
        tv_location = (TextView) layout.findViewById(R.id.tv_draw_location);

        // Shows the last saved address. Tapping the row opens LocationActivity with request code
        // 204, and onActivityResult handles the result for that code.
        tv_location.setText(SaveSharedPrefrence.getUserLocationAddress(mContext));
        rt_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, LocationActivity.class), 204);
            }
        });

        counter = (TextView) layout.findViewById(R.id.counter);
        mChatCount = (TextView) layout.findViewById(R.id.txtChatCount);
        // Both badges start hidden. The notification poll and refreshChatUnReadCount show them
        // again when their counts are non-zero.
        counter.setVisibility(View.GONE);
        mChatCount.setVisibility(View.GONE);
        Typeface tf1 = Typeface.createFromAsset(mContext.getAssets(), "fonts/16023_futuran_0.ttf");
        tv_welusername.setTypeface(tf1);

        lt_subscripe.setVisibility(View.GONE);
        lt_services.setVisibility(View.GONE);
        // A first greeting from preferences. It is replaced below for signed-in users, and again
        // by onResume.
        tv_welusername.setText(u_first_name + " " + u_last_name);

        // u_gender comes from preferences and must not be null here. A value other than "M" or "F"
        // in any case leaves both radios unchecked.
        if (u_gender.equalsIgnoreCase("M")) {
            radio_male.setChecked(true);
        } else if (u_gender.equalsIgnoreCase("F")) {
            radio_female.setChecked(true);
        }

        // The user row is read from the local database. userid from this row decides guest versus
        // signed-in in the handlers below.
        DBHelper db = DBHelper.getInstance(mContext);
        db.open();
        userdata = db.getUser();
        userid = db.getUser().user_id;
        Log.e("userid", "" + userid);
        db.close();

        // Draws the badge from the count already held in Utils.gUnReadChatCount until onResume
        // starts a fresh count.
        refreshChatUnReadCount();
        // An id that is null, empty or "0" marks a guest. The same three-way test guards most of
        // the menu rows below.
        if (userid == null || userid.length() <= 0 || userid.equals("0")) {
            // Any language value other than "english" gets the other label. btn_log's click
            // handler compares its text against these same two login strings, so they must stay
            // identical.
            if (language.equals("english")) {
                btn_log.setText("Login");
            } else {
                btn_log.setText("تسجيل الدخول");
            }
        } else {
            if (language.equals("english")) {
                btn_log.setText(getString(R.string.logout));
            } else {
                btn_log.setText("الخروج");
            }
            // Signed-in greeting built from the database row, not from preferences.
            tv_welusername.setText(getString(R.string.welcome) + "\n" + userdata.u_first_name.toString() + " " + userdata.u_last_name.toString());
            // Loads the stored photo URL with Picasso. If loading fails, or no URL is stored, the
            // bundled default avatar is shown without a tint.
            if (u_image != null && !u_image.equalsIgnoreCase("")) {
                Picasso.with(getContext()).load(u_image).into(iv1, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        iv1.invalidate();
                    }

                    @Override
                    public void onError() {
                        iv1.setImageDrawable(Config.getIconDrawable(FacebookSdk.getApplicationContext(), R.mipmap.damyuser, Config.COLOR_NO_TINT));
                    }
                });
            } else {
                iv1.setImageDrawable(Config.getIconDrawable(FacebookSdk.getApplicationContext(), R.mipmap.damyuser, Config.COLOR_NO_TINT));

            }
        }
        // Polls the notification count every 10 seconds
        statusRunnable = new Runnable() {
            @Override
            public void run() {

                // The task uses the application context from FacebookSdk. Its result arrives on
                // the main thread later, possibly after the next run has already been posted.
                new getAllNotification(FacebookSdk.getApplicationContext()).execute();
                handler.postDelayed(statusRunnable, 10000);
            }
        };

        lt_creteJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(mContext, BookNowActivity.class);
                startActivity(in);
                mDrawerLayout.closeDrawers();
            }
        });

        // The reward text is filled from preferences, but the label is then hidden.
        txt_user_reward.setText("Rewards Point: " + SaveSharedPrefrence.getUserRewardsPoint(mContext));
        txt_user_reward.setVisibility(View.GONE);
        // Runs the first poll at once. Later polls come from the runnable's own postDelayed call.
        statusRunnable.run();
        lt_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NotificationActivity.class);
                mContext.startActivity(intent);
                mDrawerLayout.closeDrawers();
            }
        });

        lt_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MessageRoomListActivity.class);
                mContext.startActivity(intent);
                mDrawerLayout.closeDrawers();
            }
        });
        lt_create_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SellerPostAdvActivity.class);
                startActivity(intent);
                mDrawerLayout.closeDrawers();
            }
        });
        u_latitute = SaveSharedPrefrence.getUserLatitute(mContext);
        u_longitute = SaveSharedPrefrence.getUserLongitute(mContext);
        lt_wish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-in users open their wish list. Guests get SignInUpMainActivity as a new
                // cleared task, and the host activity finishes so Back cannot return to it.
                // mContext is cast to Activity, so the fragment must be attached to one.
                if (userid != null && userid.length() > 0
                        && !userid.equals("0")) {
                    Intent intent = new Intent(mContext,
                            MyWishListActivity.class);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                } else {
                    Intent intent = new Intent(mContext,
                            SignInUpMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                    ((Activity) mContext).finish();
                }
            }
        });
        // Inviting needs both contact permissions. If either is missing, both are requested with
        // Global.PERMISSIONS_REQUEST_CONTACT, and onRequestPermissionsResult continues the invite.
        layout.findViewById(R.id.lt_draw_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    doInviteFriend();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, Global.PERMISSIONS_REQUEST_CONTACT);
                }
            }
        });
        // Same guest redirect as the buyer wish row, for the seller menu.
        lt_wish_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userid != null && userid.length() > 0
                        && !userid.equals("0")) {
                    Intent intent = new Intent(mContext,
                            MyWishListActivity.class);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                } else {
                    Intent intent = new Intent(mContext,
                            SignInUpMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                    ((Activity) mContext).finish();
                }
            }
        });

        lt_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HowtoActivity.class);
                mContext.startActivity(intent);
                mDrawerLayout.closeDrawers();
            }
        });


        lt_create_wish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddWishListActivity.class);
                mContext.startActivity(intent);
                mDrawerLayout.closeDrawers();
            }
        });

        // The gift row and the coupon row both open BuyerCouponActivity for signed-in users.
        lt_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userid != null && userid.length() > 0
                        && !userid.equals("0")) {
                    Intent intent = new Intent(mContext,
                            BuyerCouponActivity.class);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                } else {
                    Intent intent = new Intent(mContext,
                            SignInUpMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                    ((Activity) mContext).finish();
                }
            }
        });

        // Signed-in users see the coupons they created; guests get the cleared-task sign-in
        // redirect.
        lt_gift1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userid != null && userid.length() > 0
                        && !userid.equals("0")) {
                    Intent intent = new Intent(mContext,
                            MyCreatedCouponActivity.class);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                } else {
                    Intent intent = new Intent(mContext,
                            SignInUpMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                    ((Activity) mContext).finish();
                }
            }
        });


        // Only closes the drawer; no screen opens.
        lt_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
            }
        });

        lt_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userid != null && userid.length() > 0 && !userid.equals("0")) {
                    Intent intent = new Intent(mContext,
                            BuyerCouponActivity.class);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                } else {
                    Intent intent = new Intent(mContext,
                            SignInUpMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                    ((Activity) mContext).finish();
                }
            }
        });

        // For signed-in users, a stored getHasChangePassword of true gives isSocialLogin "false",
        // otherwise "true". The confirmation dialog opens only when the network is available.
        // Guests are sent to sign-in.
        lt_switch_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userid != null && userid.length() > 0
                        && !userid.equals("0")) {

                    if (sharedPreferences.getHasChangePassword(mContext)) {
                        isSocialLogin = "false";
                    } else {
                        isSocialLogin = "true";
                    }
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        showSwitchDialog(mContext);
                    } else {
                        Toast.makeText(FacebookSdk.getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Intent intent = new Intent(mContext,
                            SignInUpMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                    ((Activity) mContext).finish();
                }
            }
        });


        lt_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        NotiSettingsActivity.class);
                mContext.startActivity(intent);
                mDrawerLayout.closeDrawers();
            }

        });

        radio_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
                u_gender = "M";
            }
        });

        radio_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
                u_gender = "F";
            }
        });

        // The button's current label decides the action. Either login label opens sign-in. Any
        // other text counts as logout and, only when online, asks for confirmation through
        // showDialogForLogout.
        btn_log.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                if (btn_log.getText().toString().equalsIgnoreCase("Login") || btn_log.getText().toString().equalsIgnoreCase("تسجيل الدخول")) {
                    Intent intent = new Intent(mContext,
                            SignInUpMainActivity.class);
                    startActivity(intent);
                } else {
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        showDialogForLogout(mContext);
                    } else {
                        Toast.makeText(mContext,
                                getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        // The user type from the database row chooses the menu. Type "2" shows lt_seller with a
        // buyer-side switch label. Type "1" shows lt_Buyer with a seller-side switch label.
        // Anything else is a guest: the guest block shows, and the chat and switch rows are
        // hidden. getIsMoreEmail picks "continue as" or "sign up as" wording, which
        // showSwitchDialog later compares against.
        if (userdata.user_type != null && userdata.user_type.equals("2")) {
            lt_Buyer.setVisibility(View.GONE);
            layoutGuest.setVisibility(View.GONE);
            lt_seller.setVisibility(View.VISIBLE);
            layoutGender.setVisibility(View.VISIBLE);
            if (sharedPreferences.getIsMoreEmail(FacebookSdk.getApplicationContext())) {
                tv_switch_user.setText(getString(R.string.continue_as_buyer));
            } else {
                tv_switch_user.setText(getString(R.string.action_sign_up_as_buyer));
            }
            lt_chat.setVisibility(View.VISIBLE);
        } else if (userdata.user_type != null && userdata.user_type.equals("1")) {
            lt_Buyer.setVisibility(View.VISIBLE);
            lt_seller.setVisibility(View.GONE);
            layoutGender.setVisibility(View.VISIBLE);
            if (sharedPreferences.getIsMoreEmail(FacebookSdk.getApplicationContext())) {
                tv_switch_user.setText(getString(R.string.continue_as_seller));
            } else {
                tv_switch_user.setText(getString(R.string.action_sign_up_as_seller));
            }
            layoutGuest.setVisibility(View.GONE);
            lt_chat.setVisibility(View.VISIBLE);
        } else {
            lt_Buyer.setVisibility(View.GONE);
            lt_seller.setVisibility(View.GONE);
            lt_switch_view.setVisibility(View.GONE);
            tv_welusername.setText("Guest user");
            layoutGender.setVisibility(View.GONE);
            layoutGuest.setVisibility(View.VISIBLE);
            lt_chat.setVisibility(View.GONE);

        }

        // Unlike the rows above, this guest redirect starts sign-in without NEW_TASK and
        // CLEAR_TASK flags and then finishes the host activity. The services, ads, contest,
        // broadcast and gift rows below do the same.
        lt_subscripe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userid != null && userid.length() > 0
                        && !userid.equals("0")) {
                    Intent intent = new Intent(mContext,
                            SellerSubscribedPlans.class);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                } else {
                    Intent intent = new Intent(mContext,
                            SignInUpMainActivity.class);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                    ((Activity) mContext).finish();
                }
            }
        });
        lt_services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userid != null && userid.length() > 0
                        && !userid.equals("0")) {
                    Intent intent = new Intent(FacebookSdk.getApplicationContext(), SellerServiceSetActivity.class);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                } else {
                    Intent intent = new Intent(mContext,
                            SignInUpMainActivity.class);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                    ((Activity) mContext).finish();
                }
            }
        });


        lt_Ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userid != null && userid.length() > 0
                        && !userid.equals("0")) {
                    // Started through the host activity with request code 203, so the result goes
                    // to that activity's onActivityResult, not this fragment's.
                    Intent intent = new Intent(FacebookSdk.getApplicationContext(),
                            SellerAdsActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 203);
                    mDrawerLayout.closeDrawers();
                } else {
                    Intent intent = new Intent(mContext,
                            SignInUpMainActivity.class);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                    ((Activity) mContext).finish();
                }
            }
        });

        // Opens BuyerCouponActivity with no signed-in check.
        layout_ads_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        BuyerCouponActivity.class);
                startActivity(intent);
                mDrawerLayout.closeDrawers();
            }
        });

        lt_contest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userid != null && userid.length() > 0
                        && !userid.equals("0")) {
                    Intent intent = new Intent(mContext,
                            ContestListActivity.class);
                    startActivity(intent);
                    mDrawerLayout.closeDrawers();
                } else {
                    Intent intent = new Intent(mContext,
                            SignInUpMainActivity.class);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                    ((Activity) mContext).finish();
                }
            }
        });

        lt_broadcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userid != null && userid.length() > 0
                        && !userid.equals("0")) {
                    Intent intent = new Intent(mContext,
                            BroadcastListActivity.class);
                    startActivity(intent);
                    mDrawerLayout.closeDrawers();
                } else {
                    Intent intent = new Intent(mContext,
                            SignInUpMainActivity.class);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                    ((Activity) mContext).finish();
                }
            }
        });

        lt_seller_buyer_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userid != null && userid.length() > 0
                        && !userid.equals("0")) {
                    Intent intent = new Intent(mContext,
                            WonGiftActivity.class);
                    startActivity(intent);
                    mDrawerLayout.closeDrawers();
                } else {
                    Intent intent = new Intent(mContext,
                            SignInUpMainActivity.class);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                    ((Activity) mContext).finish();
                }
            }
        });

        lt_draw_search_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tests userdata.user_id for empty only, not userid, so an id of "0" counts as
                // signed in here. This row does not close the drawer.
                if (userdata.user_id != null && userdata.user_id.length() > 0) {
                    startActivity(new Intent(mContext, AllAdsActivity.class));
                } else {
                    startActivity(new Intent(mContext, SignInUpMainActivity.class));
                    ((Activity) mContext).finish();
                }
            }
        });

        lt_contest_buyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        ContestListBuyerActivity.class);
                startActivity(intent);
                mDrawerLayout.closeDrawers();
            }
        });

        lt_contest_buyer_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        ContestListBuyerActivity.class);
                startActivity(intent);
                mDrawerLayout.closeDrawers();
            }
        });

        // Adds the extra "from" = "guest"; the signed-in coupon rows send no extra.
        lt_draw_coupon_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        BuyerCouponActivity.class);
                intent.putExtra("from", "guest");
                mContext.startActivity(intent);
                mDrawerLayout.closeDrawers();

            }
        });
        return layout;
    }

    /**
     * Ignores requestCode and grantResults and checks both contact permissions again. The invite
     * continues only if both are now granted, whatever request led here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            doInviteFriend();
        }
    }

    /**
     * Reads every row of the contacts Data table and groups rows by CONTACT_ID into one
     * ContactInfo per contact, kept in first-seen order. Phone rows set phone_number only for
     * mobile-type numbers, and a later mobile row for the same contact overwrites an earlier one.
     * Name rows set display_name. Errors are printed, and whatever was gathered is returned. The
     * cursor is closed in finally.
     */
    private List<ContactInfo> getRawContactsIdList() {
        Map<Integer, ContactInfo> idToPerson = new HashMap<Integer, ContactInfo>();
        List<ContactInfo> contactInfoList = new ArrayList<ContactInfo>();
        ContentResolver resolver = mContext.getContentResolver();
        // Phone.NUMBER and StructuredName.DISPLAY_NAME are both the DATA1 column, and Phone.TYPE
        // is DATA2. These four columns therefore cover every getColumnIndex lookup below.
        String[] projection = new String[]{ContactsContract.Data.CONTACT_ID,
                ContactsContract.Contacts.Data.MIMETYPE,
                ContactsContract.Contacts.Data.DATA1,
                ContactsContract.Contacts.Data.DATA2
        };
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                // With an empty result the first getInt throws, the catch absorbs it, and an empty
                // list is returned.
                cursor.moveToFirst();
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    ContactInfo contactInfo = idToPerson.get(id);
                    if (contactInfo == null) {
                        contactInfo = new ContactInfo();
                        idToPerson.put(id, contactInfo);
                        contactInfoList.add(contactInfo);
                    }
                    String type = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));
                    if (type.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                        int typeInfo = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        // Only mobile numbers are kept
                        switch (typeInfo) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                contactInfo.phone_number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                break;
                        }
                    } else if (type.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                        contactInfo.display_name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                    }
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactInfoList;
    }


    /**
     * Turns each contact's mobile number into an international form, and drops blanks, local
     * numbers that fail validation, and duplicates. Example: if CountryCodes maps the network ISO
     * to "44" and "07700 900123" validates, it becomes "+447700900123". A number such as "0044
     * 20..." only has its "00" replaced by "+" and is kept without validation.
     */
    private List<ContactInfo> filterContactsList(List<ContactInfo> rawContactList) {
        // If no array entry matches, currentISOCode keeps the ISO letters. IsValidatePhoneNumber
        // then cannot parse it as a number, so every local number is dropped and only numbers with
        // "+" or "00" survive.
        String currentISOCode = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        String[] countries = getResources().getStringArray(R.array.CountryCodes);
        // Map the network ISO code to its dialing code
        for (int i = 0; i < countries.length; i++) {
            String country = countries[i];
            // Each CountryCodes entry is read as "code,iso" by position and must contain a comma;
            // otherwise split(",")[1] throws.
            if (country.split(",")[1].trim().toLowerCase().equals(currentISOCode.toLowerCase())) {
                currentISOCode = country.split(",")[0].trim();
                break;
            }
        }

        List<ContactInfo> contactInfoList = new ArrayList<ContactInfo>();
        Map<String, ContactInfo> addressedIdSet = new HashMap<String, ContactInfo>();

        for (ContactInfo contactInfo : rawContactList) {
            if (TextUtils.isEmpty(contactInfo.phone_number)) {
                continue;
            }

            // Only spaces and hyphens are removed; other characters such as brackets stay in the
            // number.
            String filteredContact = contactInfo.phone_number.replace(" ", "").replace("-", "");

            if (filteredContact.startsWith("00")) {
                filteredContact = "+" + filteredContact.substring(2);
            }
            if (!filteredContact.startsWith("+")) {
                if (!IsValidatePhoneNumber(currentISOCode, filteredContact)) {
                    continue;
                }
                // Only one leading zero is removed. For example, "0501234567" with code "971"
                // becomes "+971501234567".
                filteredContact = "+" + currentISOCode + filteredContact.replaceFirst("^0", "");
            }

            // Deduplicates on the normalised number, so the first contact's name wins. New
            // ContactInfo objects are built, so the raw list is left unchanged.
            if (addressedIdSet.get(filteredContact) == null) {
                ContactInfo contactInfoNew = new ContactInfo();
                contactInfoNew.phone_number = filteredContact;
                contactInfoNew.display_name = contactInfo.display_name;
                contactInfoList.add(contactInfoNew);
                addressedIdSet.put(filteredContact, contactInfoNew);
            }
        }
        return contactInfoList;
    }

    /**
     * Reuses one dialog for the fragment's lifetime and creates it only on first use.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getResources().getString(R.string.loading));
        }

        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the spinner, then reads and filters contacts on a background thread. Back on the main
     * looper it either shows InviteDialog with the list or shows a toast saying no contacts were
     * found. On confirm, the selection goes to the server on another thread, and the count dialog
     * appears at once without waiting for the reply.
     */
    private void doInviteFriend() {
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {

                List<ContactInfo> rawContactList = getRawContactsIdList();
                final List<ContactInfo> finalContactList = filterContactsList(rawContactList);
                if (finalContactList.size() > 0) {
                    // Dialogs and toasts must be created on the main thread, so the result is
                    // posted to the context's main looper.
                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            InviteDialog inviteDialog = new InviteDialog(mContext, new InviteDialog.Callback() {
                                @Override
                                public void onSelect(final List<ContactInfo> selectedContactList) {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            String URL = Urlcollection.url;

                                            // Building Parameters
                                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                                            Gson gson = new Gson();
                                            params.add(new BasicNameValuePair("action", "invite_member"));
                                            // Gson serialises the whole selected ContactInfo list,
                                            // including each phone_number and display_name.
                                            params.add(new BasicNameValuePair("numbers", gson.toJson(selectedContactList)));

                                            // With no stored user id, "-1" is sent in its place.
                                            if (TextUtils.isEmpty(userdata.user_id)) {
                                                params.add(new BasicNameValuePair("user_id", "-1"));
                                            } else {
                                                params.add(new BasicNameValuePair("user_id", userdata.user_id));
                                            }


                                            ServiceHandler serviceHandler = new ServiceHandler();
                                            // The server reply is not read; the request is sent
                                            // without waiting for an answer.
                                            serviceHandler.makeServiceCall(URL, 2, params);
                                        }
                                    }.start();

                                    // Runs straight after the upload thread starts and reports how
                                    // many contacts were picked, not how many the server accepted.
                                    CustomDialog(selectedContactList.size());
                                }

                                @Override
                                public void onCancel() {
                                    hideProgressDialog();
                                }

                            }, finalContactList, false, 0);
                            inviteDialog.show();
                        }
                    });
                } else {
                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, getResources().getString(R.string.no_contact), Toast.LENGTH_LONG).show();
                            hideProgressDialog();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Reuses the logout dialog layout as a one-button notice. The text is the members_invited
     * format filled with count, the yes button becomes OK and dismisses, and the no button is
     * hidden.
     */
    private void CustomDialog(int count) {

        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.custom_layout_logout);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        Button no = (Button) dialog.findViewById(R.id.btnno);
        Button ok = (Button) dialog.findViewById(R.id.btnyes);
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        tv.setText(String.format(getString(R.string.members_invited), count));
        dialog.show();
        ok.setText(getString(R.string.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        no.setVisibility(View.GONE);
    }

    /**
     * Picks the confirmation text by comparing tv_switch_user's label, set in onCreateView, with
     * the matching "continue" string. A type "2" user gets the buyer wording; anyone else gets the
     * seller wording. Confirming resets the unread chat count and runs SwitchUser.
     */
    private void showSwitchDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_layout_logout);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        if (userdata.user_type != null && userdata.user_type.length() > 0
                && userdata.user_type.equals("2")) {
            if(tv_switch_user.getText().toString().equalsIgnoreCase(getString(R.string.continue_as_buyer))){
                tv.setText(getString(R.string.sure_to_continue_as_buyer));
            }else{
                tv.setText(getString(R.string.sure_to_switch_account_as_buyer));
            }
        } else {
            if(tv_switch_user.getText().toString().equalsIgnoreCase(getString(R.string.continue_as_seller))){
                tv.setText(getString(R.string.sure_to_continue_as_seller));
            }else{
                tv.setText(getString(R.string.sure_to_switch_account_as_seller));
            }
        }
        Button no = (Button) dialog.findViewById(R.id.btnno);
        Button ok = (Button) dialog.findViewById(R.id.btnyes);
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Cleared before the account changes, so the badge does not carry the previous
                // account's total.
                Utils.gUnReadChatCount = 0;

                new SwitchUser(mContext).execute();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Maps the home and work email types to labels; any other type gives "".
     */
    private String getEmailTypeString(int type) {
        switch (type) {
            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                return "Home";

            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                return "Work";

            default:
                return "";
        }
    }

    /**
     * Maps the home, work and mobile phone types to labels; any other type gives "".
     */
    private String getPhoneTypeString(int type) {
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return "Home";

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                return "Work";

            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return "Mobile";

            default:
                return "";
        }
    }

    /**
     * Sends the user's coordinates and saved address to the server as a GET query built by string
     * concatenation. Urlcollection.url is followed directly by "action=", so it must already end
     * with the query separator. Only the address is URI-encoded. The status and message are read
     * from the reply but not used, and network errors are ignored.
     */
    private void UpdateMyLocation(final String userid, final String latitute, final String longitute) {
        String URL = Urlcollection.url + "action=updateUserLocation&lang=" + lang + "&u_id=" + userid + "&u_latitute="
                + latitute + "&u_longitute=" + longitute;
        // The address is read back from preferences, so a caller must save the new address before
        // calling, as onActivityResult does.
        URL += "&u_address=" + android.net.Uri.encode(SaveSharedPrefrence.getUserLocationAddress(mContext));
        StringRequest request = new StringRequest(StringRequest.Method.GET,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    jObj.getString("status");
                    jObj.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * One poll of the server's notificationCount action for the stored user. doInBackground sends
     * u_id and lang through ServiceHandler. onPostExecute, on the main thread, shows the counter
     * when status is "0" and data is a non-zero number, and hides it when data is "0". Other
     * statuses, a null reply or malformed JSON leave the counter unchanged.
     */
    class getAllNotification extends AsyncTask<Void, Void, String> {

        Context context;
        ProgressDialog pDialog;

        getAllNotification(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String URL = Urlcollection.url;

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "notificationCount"));
            params.add(new BasicNameValuePair("u_id",
                    userdata.user_id));
            params.add(new BasicNameValuePair("lang", saveSharedPrefrence.getlang(FacebookSdk.getApplicationContext())));

            ServiceHandler sh = new ServiceHandler();
            return sh.makeServiceCall(URL, 2, params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");

                    if (status.equalsIgnoreCase("0")) {
                        String totalCount = jsonObject.getString("data");
                        if (!totalCount.equalsIgnoreCase("0")) {

                            if (!TextUtils.isEmpty(jsonObject.getString("data"))) {
                                try {
                                    // For example, "120" shows "99+" and "5" shows "5".
                                    // Non-numeric data makes parseInt throw; the exception is
                                    // caught and the counter stays as it was.
                                    if (Integer.parseInt(jsonObject.getString("data")) > 99) {
                                        counter.setText("99+");
                                    } else {
                                        counter.setText(jsonObject.getString("data"));
                                    }


                                    counter.setVisibility(View.VISIBLE);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            counter.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Calls the logoutUser action with the user id and device token while a spinner shows. On
     * status "0" it logs out of LoginManager, clears all preferences, opens sign-in, stops
     * LocationUpdaterService if it is running, shows the server message in a toast and finishes
     * the host activity. Other statuses only show the message, and network errors show a
     * connectivity warning.
     */
    private void Logoutuser(final Context context) {
        // Zeroed so a later sign-in does not start with this account's unread total.
        Utils.gUnReadChatCount = 0;

        // Reads the id from the userdata object in memory, which still holds it after
        // showDialogForLogout has deleted the database row.
        String URL = Urlcollection.url + "action=logoutUser&user_id="
                + userdata.user_id + "&device_token="
                + sharedPreferences.getDeviceToken(FacebookSdk.getApplicationContext());
        Log.e("url", URL);
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();

        StringRequest request = new StringRequest(StringRequest.Method.GET,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String msg = jObj.getString("message");
                    Log.e("msg", msg);

                    if (status.equalsIgnoreCase("0")) {

                        LoginManager.getInstance().logOut();
                        SaveSharedPrefrence.cleanAllPreferences(context);
                        LoginManager.getInstance().logOut();
                        Intent intent = new Intent(context,
                                SignInUpMainActivity.class);
                        startActivity(intent);

                        // Stopped only if it is running, checked by scanning the running services.
                        if (isMyServiceRunning(LocationUpdaterService.class)) {
                            Log.e("service", "stopping");
                            Intent serviceIntent = new Intent(context,
                                    LocationUpdaterService.class);
                            context.stopService(serviceIntent);
                        }
                        Toast.makeText(
                                FacebookSdk.getApplicationContext(),
                                !jObj.isNull("message") ? jObj.getString("message") : "", Toast.LENGTH_LONG).show();
                        ((Activity) mContext).finish();

                    } else {
                        Toast.makeText(
                                FacebookSdk.getApplicationContext(),
                                !jObj.isNull("message") ? jObj.getString("message") : "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext,
                        getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * When TrackGPS can supply a fix, this starts a reverse geocode whose result GeocoderHandler
     * writes into tv_location. If online, it also sends the raw coordinates with UpdateMyLocation.
     * The address sent with them is the one already in preferences, because the geocoded result
     * only reaches the label. Without a fix, it shows TrackGPS's settings alert and resets the
     * label.
     */
    private void setLocation() {

        if (gps.canGetLocation()) {

            double longitude = gps.getLongitude();
            double latitude = gps.getLatitude();
            LocationAddress locationAddress = new LocationAddress();
            locationAddress.getAddressFromLocation(latitude, longitude,
                    FacebookSdk.getApplicationContext(), new GeocoderHandler());
            if (NetworkUtils.isNetworkAvailable(FacebookSdk.getApplicationContext())) {
                UpdateMyLocation(userdata.user_id,
                        String.valueOf(latitude), String.valueOf(longitude));
            } else {
                Toast.makeText(FacebookSdk.getApplicationContext(),
                        FacebookSdk.getApplicationContext().getResources()
                                .getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
            }

        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
            tv_location.setText(getString(R.string.location));
        }

    }

    /**
     * The ids are crossed: the btnno view is bound as ok and only dismisses, while the btnyes view
     * is bound as no and performs the logout.
     */
    private void showDialogForLogout(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_layout_logout);
        dialog.getWindow().getDecorView()
                .setBackgroundResource(android.R.color.transparent);
        Button ok = (Button) dialog.findViewById(R.id.btnno);
        Button no = (Button) dialog.findViewById(R.id.btnyes);
        dialog.show();

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // The local row is deleted and ACTION_REFRESH_USER is broadcast before the server
                // call, so local sign-out happens even if the request then fails.
                DBHelper db = DBHelper.getInstance(context);
                db.open();
                db.deleteUser();
                db.close();
                mContext.sendBroadcast(new Intent("ACTION_REFRESH_USER"));

                // Clears the stored id before the network call; the id sent comes from userdata
                // instead.
                SaveSharedPrefrence.saveUserID(context, "");
                SaveSharedPrefrence.getUserID(context);
                Logoutuser(context);

            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks every running service reported by ActivityManager and matches on the fully qualified
     * class name. From API 26 this list covers only the app's own services, which is enough to
     * find LocationUpdaterService.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the server to switch the current account to the other user type. onPreExecute shows a
     * spinner that cannot be cancelled and reloads u_type. doInBackground swaps the type. On
     * status "0", onPostExecute rewrites the DBHelper row and the profile preferences from the
     * returned data, then opens HomeActivity as a fresh task. Other statuses show the server
     * message, and a null reply only dismisses the spinner.
     */
    class SwitchUser extends AsyncTask<Void, Void, String> {

        Context context;
        ProgressDialog pDialog;

        SwitchUser(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage(getResources().getString(R.string.pdialog));
            pDialog.setCancelable(false);
            pDialog.show();
            // Read again from preferences on the main thread before doInBackground swaps it, so
            // the swap always starts from the stored type.
            u_type = sharedPreferences.getUserType(mContext);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String URL = Urlcollection.url;

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "switchToNewUser"));
            params.add(new BasicNameValuePair("u_id", userdata.user_id));
            params.add(new BasicNameValuePair("device_type", "0"));
            params.add(new BasicNameValuePair("u_phone", userdata.u_phone));
            params.add(new BasicNameValuePair("device_token", sharedPreferences.getDeviceToken(FacebookSdk.getApplicationContext())));
            params.add(new BasicNameValuePair("is_social", isSocialLogin));
            params.add(new BasicNameValuePair("sm_social_provider", sharedPreferences.getSMSocialProvider(FacebookSdk.getApplicationContext())));
            if (isSocialLogin.equalsIgnoreCase("true")) {
                params.add(new BasicNameValuePair("sm_social_provider_id", sharedPreferences.getSocialProviderId(FacebookSdk.getApplicationContext())));
            } else {
                params.add(new BasicNameValuePair("sm_social_provider_id", ""));
            }
            // Request the opposite account type
            if (u_type.equals("1")) {
                // For example, a stored "1" is sent as "2". Any value other than "1" or "2" is
                // sent unchanged.
                u_type = "2";
            } else if (u_type.equals("2")) {
                u_type = "1";
            }
            params.add(new BasicNameValuePair("u_type", u_type));
            params.add(new BasicNameValuePair("u_email", userdata.email));
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(URL, 2, params);

            if (jsonStr != null) {
                return jsonStr;

            } else {
                return null;

            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            if (result == null) {
                return;
            }
            JSONObject jObj;
            try {
                jObj = new JSONObject(result);
                String status = jObj.getString("status");

                if (status.equalsIgnoreCase("0")) {
                    LoginBean loginBean = new LoginBean();
                    // Each getString throws JSONException on a missing field. The exception is
                    // caught below and stops the update part-way. "u_country_code" is only read
                    // after the database row has already been replaced.
                    JSONObject userObj = jObj.getJSONObject("data");
                    loginBean.user_id = userObj.getString("u_id");
                    loginBean.email = userObj.getString("u_email");
                    loginBean.password = userObj.getString("u_password");
                    loginBean.user_type = userObj.getString("u_type");
                    loginBean.u_first_name = userObj.getString("u_first_name");
                    loginBean.u_last_name = userObj.getString("u_last_name");
                    loginBean.u_phone = userObj.getString("u_phone");
                    loginBean.u_country = userObj.getString("u_country");
                    loginBean.u_city = userObj.getString("u_city");
                    loginBean.u_gender = userObj.getString("u_gender");
                    loginBean.u_image = userObj.getString("u_img");

                    // The old row is deleted before the new one is added, so one user row is
                    // stored and the drawer reads the new account.
                    DBHelper db = DBHelper.getInstance(mContext);
                    db.open();
                    db.deleteUser();
                    db.addUser(loginBean);
                    db.close();
                    mContext.sendBroadcast(new Intent("ACTION_REFRESH_USER"));

                    SaveSharedPrefrence.saveUserID(FacebookSdk.getApplicationContext(), userObj.getString("u_id"));
                    sharedPreferences.saveUserFName(FacebookSdk.getApplicationContext(), userObj.getString("u_first_name"));
                    sharedPreferences.saveUserLName(FacebookSdk.getApplicationContext(), userObj.getString("u_last_name"));
                    sharedPreferences.saveUserPhone(FacebookSdk.getApplicationContext(), userObj.getString("u_phone"));
                    SaveSharedPrefrence.setUserCountryCode(FacebookSdk.getApplicationContext(), userObj.getString("u_country_code"));
                    sharedPreferences.saveUserEmail(FacebookSdk.getApplicationContext(), userObj.getString("u_email"));
                    sharedPreferences.saveUserCountry(FacebookSdk.getApplicationContext(), userObj.getString("u_country"));
                    sharedPreferences.saveUserCity(FacebookSdk.getApplicationContext(), userObj.getString("u_city"));
                    sharedPreferences.saveUserGender(FacebookSdk.getApplicationContext(), userObj.getString("u_gender"));
                    sharedPreferences.saveUserImage(FacebookSdk.getApplicationContext(), userObj.getString("u_img"));
                    sharedPreferences.saveUserType(FacebookSdk.getApplicationContext(), userObj.getString("u_type"));
                    sharedPreferences.saveu_is_notification_sound(FacebookSdk.getApplicationContext(), userObj.getString("u_is_notification_sound"));
                    sharedPreferences.saveUserLatitute(FacebookSdk.getApplicationContext(), userObj.getString("u_latitute"));
                    sharedPreferences.saveUserLongitute(FacebookSdk.getApplicationContext(), userObj.getString("u_longitute"));
                    SaveSharedPrefrence.setUserLocationAddress(FacebookSdk.getApplicationContext(), userObj.getString("u_address"));
                    sharedPreferences.saveUserRemember(FacebookSdk.getApplicationContext(),
                            "true");
                    sharedPreferences.getNewReg(FacebookSdk.getApplicationContext());
                    // Setting this to true makes the next drawer show "continue as" wording on the
                    // switch row.
                    sharedPreferences.saveIsMoreEmail(FacebookSdk.getApplicationContext(), true);

                    Intent intent = new Intent(
                            mContext,
                            HomeActivity.class);
                    // NEW_TASK with CLEAR_TASK replaces the whole back stack, so no screen from
                    // the old account remains.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                    mDrawerLayout.closeDrawers();
                    ((Activity) mContext).finish();
                } else {
                    Toast.makeText(FacebookSdk.getApplicationContext(),
                            !jObj.isNull("message") ? jObj.getString("message") : "", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives LocationAddress's reply. When what is 1, the address is in the "address" bundle
     * key. Any other value sets the label to null, which clears it.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message message) {
            String locationAddress;
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = null;
            }
            tv_location.setText(locationAddress);
        }
    }

    /**
     * Reloads the profile from preferences and the user row from DBHelper on every resume, so
     * changes made in other screens reach the header. It then registers the chat receiver, which
     * onPause unregisters, and starts a fresh unread count.
     */
    @Override
    public void onResume() {
        super.onResume();
        sharedPreferences = new SaveSharedPrefrence();
        u_id = SaveSharedPrefrence.getUserID(FacebookSdk.getApplicationContext());
        u_first_name = SaveSharedPrefrence.getUserFName(FacebookSdk.getApplicationContext());
        u_last_name = sharedPreferences.getUserLName(FacebookSdk.getApplicationContext());
        u_image = sharedPreferences.getUserImage(FacebookSdk.getApplicationContext());
        userdata = new LoginBean();
        DBHelper db = DBHelper.getInstance(mContext);
        db.open();
        userdata = db.getUser();
        userid = db.getUser().user_id;
        Log.e("userid", "" + userid);
        db.close();
        // The same guest test as in onCreateView; guests get the guest label and the default
        // avatar.
        if (userid == null || userid.length() <= 0 || userid.equals("0")) {
            tv_welusername.setText("");
            tv_welusername.setText(R.string.guest_user);
            iv1.setImageDrawable(Config.getIconDrawable(FacebookSdk.getApplicationContext(), R.mipmap.damyuser, Config.COLOR_NO_TINT));
        } else {
            tv_welusername.setText(getString(R.string.welcome) + "\n" + userdata.u_first_name + " " + userdata.u_last_name);
            if (u_image != null && !u_image.equalsIgnoreCase("")) {
                Picasso.with(getContext()).load(u_image).into(iv1, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        iv1.invalidate();
                    }

                    @Override
                    public void onError() {
                        iv1.setImageDrawable(Config.getIconDrawable(FacebookSdk.getApplicationContext(), R.mipmap.damyuser, Config.COLOR_NO_TINT));
                    }
                });
            } else {
                iv1.setImageDrawable(Config.getIconDrawable(FacebookSdk.getApplicationContext(), R.mipmap.damyuser, Config.COLOR_NO_TINT));
            }
        }

        mContext.registerReceiver(updateChatReceiver, new IntentFilter("ACTION_REFRESH_NOTIFICATION"));

        loadChatUnReadCount();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LocationActivity's pick: shown, kept and sent to the server
        if (requestCode == 204 && resultCode == Activity.RESULT_OK && data.hasExtra(Config.EXTRA_LAT)) {
            // Preferences are written before UpdateMyLocation, because that request reads the
            // address back from SaveSharedPrefrence.
            String address = data.getStringExtra(Config.EXTRA_LOCATION);
            String latitude = data.getStringExtra(Config.EXTRA_LAT);
            String longitude = data.getStringExtra(Config.EXTRA_LONG);
            tv_location.setText(address);
            SaveSharedPrefrence.setUserLocationAddress(mContext, address);
            sharedPreferences.saveUserLatitute(mContext, latitude);
            sharedPreferences.saveUserLongitute(mContext, longitude);
            UpdateMyLocation(userdata.user_id, latitude, longitude);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each resume registers once and each pause
        // unregisters once.
        if (updateChatReceiver != null)
            mContext.unregisterReceiver(updateChatReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops future polls; a getAllNotification task already running still finishes and may
        // update the counter.
        handler.removeCallbacks(statusRunnable);
    }

    /**
     * Called by the host once the view exists, giving the DrawerLayout that the click handlers
     * close and creating the ActionBarDrawerToggle. Opening or closing invalidates the options
     * menu. Sliding fades the toolbar from alpha 1 to 0.5 at full open (1 - 1/2). syncState is
     * posted so it runs after the layout has restored the drawer state.
     */
    public void setUp(int mfragmentId, DrawerLayout drawerLayout,
                      final Toolbar toolbar) {

        ((Activity) mContext).findViewById(mfragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(((Activity) mContext), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ((Activity) mContext).invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                ((Activity) mContext).invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                toolbar.setAlpha(1 - slideOffset / 2);

            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);

        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }
    public void setDrawerListener(FragmentDrawerListener listener) {
    }
}
