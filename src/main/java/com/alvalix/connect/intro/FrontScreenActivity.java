/*
 * Shows the opening screen, where two buttons open the sign-in/sign-up screen marked as a new or
 * registered user, and a third switches between English and Arabic. The chosen language is kept in
 * three places at once: shared preferences, the database helper and the static Urlcollection.lang.
 * Applying a language goes through setLocale, which restarts the activity. When the network is up,
 * a settings request stores the contest price and turns the home video link into an embedded
 * YouTube player in a web view that stays hidden until then.
 */
package com.alvalix.connect.intro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.dbhelper.DBHelper;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrontScreenActivity extends AppCompatActivity implements View.OnClickListener {


    Button btn_new_user, btn_registered_user,btn_switch_lang;
    SaveSharedPrefrence sharedPreferences;
    DBHelper dbHelper;
    WebView web_video;
    /**
     * Holds the iframe HTML built from the settings response and stays null until that response
     * arrives.
     */
    String frameVideo;

    /**
     * Full keys to identify link types
     */
    public static final String YOU_TUBE_LINK = "www.youtube.com/watch?v=";
    public static final String YOU_TUBE_LINK_1 = "youtu.be/";

    int screenWidth;


    public static String getYouTubeId(final String link) {


        String id = "";
        String linkWithoutHTTP = link.replace("https://", "").replace("http://", "");

        if (linkWithoutHTTP.contains(YOU_TUBE_LINK))
            id = linkWithoutHTTP.replace(YOU_TUBE_LINK, "");
        else if (linkWithoutHTTP.contains(YOU_TUBE_LINK_1))
            id = linkWithoutHTTP.replace(YOU_TUBE_LINK_1, "");

        // Cuts at the first "&", but only when "&feature" is present, so other trailing parameters
        // stay in the id.
        if (id.contains("&feature")) {
            id = id.substring(0, id.indexOf("&"));
        }
        return id;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_front_screen);
        sharedPreferences = new SaveSharedPrefrence();
        dbHelper = DBHelper.getInstance(this);
        dbHelper.open();
        btn_new_user = (Button) findViewById(R.id.btn_new_user);
        btn_registered_user = (Button) findViewById(R.id.btn_register_user);
        btn_switch_lang = (Button) findViewById(R.id.btn_switch_lang);
        web_video = (WebView)findViewById(R.id.web_video);

        btn_new_user.setOnClickListener(this);
        btn_registered_user.setOnClickListener(this);
        btn_switch_lang.setOnClickListener(this);
        setUpDrawable();
        setStatusBarColor(FrontScreenActivity.this);

        // An empty saved language leaves the button text and locale from the layout and system
        // untouched.
        if (!TextUtils.isEmpty(sharedPreferences.getlang(FrontScreenActivity.this))) {
            if(sharedPreferences.getlang(FrontScreenActivity.this).equalsIgnoreCase("english")) {
                btn_switch_lang.setText(getString(R.string.switch_to_arbi));
            }else {
                btn_switch_lang.setText(getString(R.string.switch_to_lang));
                // setLocale restarts this activity with "refresh" set to true, so this check stops
                // the Arabic branch from restarting it again and again. A restart without that
                // extra, as the language button makes, goes through this branch once more and
                // restarts with the flag.
                if (getIntent().getExtras() == null || !getIntent().getExtras().getBoolean("refresh")) {
                    Urlcollection.lang = "Arabic";
                    sharedPreferences.savelang(FrontScreenActivity.this, "arabic");
                    dbHelper.setLang("arabic");
                    setLocale("ar",true);
                }

            }
        }
        web_video.getSettings().setJavaScriptEnabled(true);


        web_video.setWebChromeClient(new WebChromeClient() {
        });

           // The settings request is sent only when a network is available; otherwise the video
           // stays hidden and a toast explains why.
           if (NetworkUtils.isNetworkAvailable(this)) {
               getDefaultSetting();
           } else {
               Toast.makeText(this, getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
           }
        web_video.setVisibility(View.GONE);
        web_video.loadData(frameVideo, "text/html", "utf-8");

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Screen width in physical pixels, read from the default display.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
    }

    private void setUpDrawable() {
        // Tints the red button drawable and sets white text from code rather than from the layout.
        btn_switch_lang.setBackground(Config.getIconDrawable(this, R.drawable.red_button, R.color.red));
        btn_switch_lang.setTextColor(Config.getResourceColor(this, android.R.color.white));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new_user:
                // The user type is saved before the sign-in screen starts, so that screen can read
                // it; only the new-user path also passes the "extra_new_user" extra.
                sharedPreferences.saveUserFrom(FrontScreenActivity.this, "NewUser");
                Intent intent=new Intent(getApplicationContext(),SignInUpMainActivity.class);
                intent.putExtra("extra_new_user", true);
                startActivity(intent);
                break;
            case R.id.btn_register_user:
                sharedPreferences.saveUserFrom(FrontScreenActivity.this, "Registered");
                startActivity(new Intent(getApplicationContext(), SignInUpMainActivity.class));
                break;

            case R.id.btn_switch_lang:
                // The button's current label serves as the language state: the switch-to label set
                // for a non-English language means the app is in Arabic, so a press goes to
                // English, and any other label goes to Arabic.
                if(btn_switch_lang.getText().toString().equalsIgnoreCase(getString(R.string.switch_to_lang))) {

                    setLocale("en", false);
                    Urlcollection.lang = "english";
                    sharedPreferences.savelang(FrontScreenActivity.this, "english");
                    dbHelper.setLang("english");

                }else {
                    setLocale("ar",false);
                    Urlcollection.lang = "Arabic";
                    sharedPreferences.savelang(FrontScreenActivity.this, "arabic");
                    dbHelper.setLang("arabic");

                }


                break;
        }
    }
    /**
     * Clears translucency and lets the window draw the bar background; the red color itself is
     * applied only on API 21 and up, where setStatusBarColor exists.
     */
    public void setStatusBarColor(Context context) {
        Window window;
        window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.red));
        }
    }
    /**
     * Changes the resource configuration's locale, then starts a fresh copy of this activity and
     * finishes the current one, so the layout is inflated again with the new language's strings.
     */
    public void setLocale(String lang,boolean refresh) {
            Locale myLocale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
            Intent refresh_activity = new Intent(FrontScreenActivity.this, FrontScreenActivity.class);
            // The extra is added only when refresh is true, and onCreate checks it to avoid
            // applying Arabic twice.
            if(refresh) {
                refresh_activity.putExtra("refresh",refresh);
            }
            startActivity(refresh_activity);
            finish();

    }
    /**
     * WebView calls JavaScript-bridge methods off the UI thread, so the layout change is posted to
     * it. The height arrives in CSS pixels and is scaled by density, for example 300 at density
     * 2.0 gives 600 device pixels, with the width set to the full screen width.
     */
    @JavascriptInterface
    public void resize(final float height) {
        runOnUiThread(new Runnable() {
            public void run() {
                web_video.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,(int) (height * getResources().getDisplayMetrics().density)));

            }
        });
    }
    /**
     * Returns the display width as a percentage of the resource display-metrics width; equal
     * widths of 1080 give 100.
     */
    private int getScale(){
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Double val = new Double(display.getWidth())/new Double(getResources().getDisplayMetrics().widthPixels);
        val = val*100d;
        return val.intValue();
    }
    private void getDefaultSetting() {

        // Urlcollection.url is expected to end where a query parameter can follow, because the
        // action is appended directly.
        String urlsend = Urlcollection.url + "action=getAllSetting";
        Log.e("url",urlsend);

        StringRequest settingsRequest = new StringRequest(Request.Method.GET, urlsend,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            final String status = jsonObject.getString("status");
                            final String message = jsonObject.getString("message");

                            Log.e("msg",message);


                            // Only status "0" is handled; any other status only logs the message.
                            if (status.equals("0")) {
                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                JSONObject dataObject = dataArray.getJSONObject(0);
                                // Only the first data element is read. A missing contest_price is
                                // stored as "0", while a missing home_video throws and ends up in
                                // the catch below.
                                SaveSharedPrefrence.saveContestPrice(FrontScreenActivity.this, dataObject.optString("contest_price", "0"));
                                final String videolink = dataObject.getString("home_video");

                                String id = getYouTubeId(videolink);

                                // The id is HTML-encoded before it goes into the iframe src.
                                // Autoplay is requested, and loading this HTML also makes the
                                // previously hidden web view visible.
                                frameVideo = "<html><body>" +
                                        "<iframe width=\"100%\" height=\"300\" src=\"http://www.youtube.com/embed/" + TextUtils.htmlEncode(id)
                                        + "?autoplay=1\" frameborder=\"0\" allowfullscreen></iframe>" +
                                        "</body></html>";
                                web_video.setVisibility(View.VISIBLE);
                                web_video.loadData(frameVideo, "text/html", "utf-8");
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Volley delivers the callbacks above on the main thread, which lets them touch web_video
        // directly.
        MyApplication.getInstance().addToRequestQueue(settingsRequest);
    }
}
