/*
 * Lets the user pick gifts from a list loaded from the server and returns them to the calling
 * screen as the "Ids" extra, added after the gifts that were passed in. onCreate reads the passed
 * gifts, the contest type and the contest date range from the intent extras, then GetAllGifts
 * loads the gift list in the background and builds the adapter, whose checkbox callback records
 * each selection. The add icon and the submit button both read the adapter's selections, set their
 * title and time, append them to mArrGifts and finish with RESULT_OK. Tapping the create layout
 * opens a screen for a new gift, and prepareData posts that result and reloads the list when the
 * post succeeds.
 */
package com.alvalix.connect.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.Adapter.AllGiftsAdapter;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.bean.SelectedGiftIds;
import com.alvalix.connect.dbhelper.DBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the distribution-time text, the create layout, the
 * add icon and the submit button, and onClick picks the action by view id.
 */
public class CreateGiftListActivity extends AppCompatActivity implements View.OnClickListener {
    AllGiftsAdapter adapter;
    Toolbar toolbar;
    Calendar myCalendar;
    TextView txtGiftDistributionTime;
    RecyclerView recycler_gifts;
    private Button btn_submit;
    /**
     * Holds the gifts received under "Selected_Gifts". New selections are appended to it and the
     * whole list is returned as "Ids", and its size sets the next gift position number.
     */
    ArrayList<SelectedGiftIds> mArrGifts = new ArrayList<SelectedGiftIds>();
    /**
     * Replaced by the adapter's selections when the user confirms. If no adapter was built it
     * stays empty, and confirming just finishes with no result.
     */
    private List<SelectedGiftIds> selectedIds = new ArrayList<>();
    /**
     * Bounds for the date picker, parsed in onCreate. They stay null if the extras are absent or
     * cannot be parsed.
     */
    private Date fromDate,toDate;

    /**
     * Shown when the server reports success but sends no gift data.
     */
    public static TextView txtNoRecord;
    SaveSharedPrefrence saveSharedPrefrence;
    String lang,contestType;
    LoginBean userdata;
    /**
     * Rebuilt on each successful GetAllGifts load, with one map per gift that also carries the
     * activity's contestType.
     */
    ArrayList<HashMap<String, String>> list;

    ImageView ivBack;
    public static ImageView imgAdd;
    RelativeLayout layout_create_gift;
    // Sorts gifts by creation date, newest first
    public static Comparator<HashMap<String, String>> StringDscComparator = new Comparator<HashMap<String, String>>() {

        // Compares with right before left, ignoring case, so the order is descending. This follows
        // time order only if created_date strings sort as text in time order, as a year-first
        // timestamp does.
        public int compare(HashMap<String, String> left, HashMap<String, String> right) {
            return right.get("created_date").compareToIgnoreCase(left.get("created_date"));

        }
    };

    /**
     * Clears the translucent status flag and asks the window to draw the system bar background,
     * which a status bar color needs. The color itself is set only on Lollipop or later, where
     * setStatusBarColor exists.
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
        setContentView(R.layout.activity_create_gift_list);
        saveSharedPrefrence = new SaveSharedPrefrence();
        userdata = new LoginBean();
        // The stored user is read once here, and its user_id is sent with both server calls this
        // screen makes.
        DBHelper dbhelper = DBHelper.getInstance(this);
        dbhelper.open();
        userdata = dbhelper.getUser();
        dbhelper.close();


        setStatusBarColor(this);
        myCalendar = Calendar.getInstance();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        imgAdd = (ImageView) findViewById(R.id.add);
        imgAdd.setVisibility(View.VISIBLE);
        imgAdd.setImageDrawable(Config.getIconDrawable(CreateGiftListActivity.this,R.mipmap.done,R.color.white));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        lang = saveSharedPrefrence.getlang(CreateGiftListActivity.this);
        layout_create_gift = (RelativeLayout) findViewById(R.id.layout_create_gift);
        txtNoRecord = (TextView) findViewById(R.id.txt_no_record);
        txtGiftDistributionTime = (TextView) findViewById(R.id.txt_distribution_time);
        recycler_gifts = (RecyclerView) findViewById(R.id.recycler_gifts);
        // The divider follows the orientation of the layout manager set on the RecyclerView in the
        // layout, which this cast takes to be a LinearLayoutManager.
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recycler_gifts.getContext(),
                ((LinearLayoutManager) recycler_gifts.getLayoutManager()).getOrientation());
        recycler_gifts.addItemDecoration(mDividerItemDecoration);

        if(getIntent().getExtras() != null){
            // getParcelableArrayList gives null when the key is missing, which the check below
            // replaces with an empty list.
            mArrGifts = getIntent().getExtras().getParcelableArrayList("Selected_Gifts");
            contestType = getIntent().getExtras().getString("contest_type");

            if(mArrGifts == null){
                mArrGifts = new ArrayList<>();
            }

            // Expects the month abbreviation, day, year and 12-hour time with AM/PM, with no
            // comma. This is unlike the "MMM dd, yyyy h:mma" pattern used for the distribution
            // time. If parsing fails, the stack trace is printed and the dates are left as they
            // were.
            SimpleDateFormat f = new SimpleDateFormat("MMM dd yyyy h:mma",Locale.ENGLISH);
            try {
                fromDate = f.parse(getIntent().getExtras().getString("from_date"));
                toDate = f.parse(getIntent().getExtras().getString("to_date"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // For contest types "2" and "3", the time field becomes a fixed position label. With
            // two gifts passed in it reads position 3, and with none it reads position 1.
            // Disabling the field stops taps from opening the pickers.
            if(contestType.equalsIgnoreCase("2") || contestType.equalsIgnoreCase("3")){
                txtGiftDistributionTime.setText(getString(R.string.gift_position) + ":" + (
                        mArrGifts.size() == 0 ? "1" : String.valueOf(mArrGifts.size()+1))
                );
                txtGiftDistributionTime.setEnabled(false);
            }

        }


        // The gifts are only loaded when the mobile or Wi-Fi network is connected.
        if (NetworkUtils.isNetworkAvailable(this)) {
            new GetAllGifts(CreateGiftListActivity.this).execute();
        } else {
            Toast.makeText(getApplicationContext(),getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
        }

        txtGiftDistributionTime.setOnClickListener(this);
        layout_create_gift.setOnClickListener(this);
        imgAdd.setOnClickListener(this);
        // The icon is hidden again after its listener is set, so the submit button is the visible
        // way to confirm.
        imgAdd.setVisibility(View.GONE);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.add:

                // This requires some text in the time field. For types "2" and "3" that field
                // holds the position label, so the check passes.
                if (TextUtils.isEmpty(txtGiftDistributionTime.getText().toString())) {
                    Toast.makeText(this, getString(R.string.add_time), Toast.LENGTH_LONG).show();
                } else {
                    if (adapter != null) selectedIds = adapter.getSelectedGiftIds();

                    if (selectedIds.size() > 0) {
                        for (int i= 0; i<selectedIds.size(); i++){

                            // Every selected gift gets the chosen time. Only the first one gets
                            // the time as its title, and the rest get an empty title.
                            if(i==0){
                                selectedIds.get(i).setTime(txtGiftDistributionTime.getText().toString());
                                selectedIds.get(i).setMainTitle(
                                        txtGiftDistributionTime.getText().toString()
                                );
                            }else {
                                selectedIds.get(i).setMainTitle("");
                                selectedIds.get(i).setTime(txtGiftDistributionTime.getText().toString());
                            }


                            // Only the first gift of a distribution time carries the title
                            for (int j= 0; j<mArrGifts.size(); j++){

                                // Compares without regard to case and stops at the first passed
                                // gift with the same time.
                                if(selectedIds.get(i).getTime().equalsIgnoreCase(mArrGifts.get(j).getTime())){
                                    selectedIds.get(i).setMainTitle("");

                                    break;

                                }


                            }


                        }

                        // The launching intent is reused as the result, so the extras it arrived
                        // with go back along with From and Ids.
                        Intent intent = getIntent();
                        intent.putExtra("From", "Create_Contest");

                        mArrGifts.addAll(selectedIds);
                        intent.putExtra("Ids", mArrGifts);
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    } else {
                        finish();
                    }
                }


                break;

            case R.id.btn_submit:

                if (adapter != null) selectedIds = adapter.getSelectedGiftIds();
                if (selectedIds.size() > 0) {

                    for (int i= 0; i<selectedIds.size(); i++){

                        // For type "1", the title is the time stamped on the gift when it was
                        // checked. For other types, numbering continues after the passed gifts:
                        // with 2 passed and 3 selected, the titles are positions 3, 4 and 5.
                        if(contestType.equals("1")) {
                            // That time comes from myCalendar at check time. A gift checked before
                            // any time was picked carries the moment the activity was created.
                            selectedIds.get(i).setMainTitle(selectedIds.get(i).getTime());

                        }else {
                            selectedIds.get(i).setMainTitle(
                                    "Gift position " + (mArrGifts.size()+i + 1));
                        }
                    }
                    Intent intent = getIntent();
                    intent.putExtra("From", "Create_Contest");

                    mArrGifts.addAll(selectedIds);

                    intent.putExtra("Ids", mArrGifts);
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                } else {
                    finish();
                }

                break;

            case R.id.layout_create_gift:

                // Request code 201 is the one onActivityResult matches to post the new gift.
                Intent intent = new Intent(CreateGiftListActivity.this, ContestAddDetailActivityNew.class);
                intent.putExtra("From", "CreateGift");
                startActivityForResult(intent, 201);

                break;

            case R.id.txt_distribution_time:
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                // The date picker opens on today. Choosing a date opens the time picker, and only
                // when both are set are myCalendar and the text updated. Cancelling either step
                // leaves the text unchanged.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, final int year, final int month, final int day) {

                        // Starts at the current hour and minute with a 12-hour display, since the
                        // last argument is false.
                        TimePickerDialog mTimePicker = new TimePickerDialog(CreateGiftListActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                                myCalendar.set(Calendar.YEAR, year);
                                myCalendar.set(Calendar.MONTH, month);
                                myCalendar.set(Calendar.DAY_OF_MONTH, day);
                                myCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                                myCalendar.set(Calendar.MINUTE, selectedMinute);

                                // Locale.US keeps month names and AM/PM in English whatever the
                                // device locale is.
                                SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy h:mma",Locale.US);
                                txtGiftDistributionTime.setText(format.format(myCalendar.getTime()));

                            }
                        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                        mTimePicker.show();

                    }

                }, mYear, mMonth, mDay);

                // Only the date range is limited to the contest dates. The time picked within a
                // boundary day is not checked.
                datePickerDialog.getDatePicker().setMinDate(fromDate.getTime());
                datePickerDialog.getDatePicker().setMaxDate(toDate.getTime());
                datePickerDialog.show();
                break;


        }
    }

    /**
     * Posts the new gift's fields as URL query parameters. Title, description and image are passed
     * through Uri.encode so spaces or '&' do not break the query, while lang and the user id are
     * added as they are. The progress dialog cannot be cancelled and is dismissed in both
     * callbacks.
     */
    private void prepareData(String titleGift, String descriptionGift, String imageGift) {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pdialog));
        pDialog.setCancelable(false);
        pDialog.show();

        String url = Urlcollection.urlCreateGift + "&lang=" + lang + "&g_created_id=" + userdata.user_id + "&g_titile=" + Uri.encode(titleGift) + "&g_description=" + Uri.encode(descriptionGift) + "&g_image=" + Uri.encode(imageGift) + "";
        Log.e("url", url);
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pDialog.dismiss();
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    // Status "0" is taken as success, and the list is reloaded so the new gift
                    // appears. Otherwise the server's message is shown, or an empty toast when it
                    // is absent.
                    if (status.equals("0")) {
                        new GetAllGifts(CreateGiftListActivity.this).execute();
                        Toast.makeText(CreateGiftListActivity.this.getApplicationContext(), getString(R.string.gift_created_successfully), Toast.LENGTH_LONG).show();
                    } else {

                        Toast.makeText(getApplicationContext(), !jObj.isNull("message") ? jObj.getString("message") : "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON is only logged, with no message to the
                    // user.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(CreateGiftListActivity.this.getApplicationContext(), getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
            }
        });
        // Sent on the application-wide Volley queue, which calls both listeners on the main
        // thread.
        MyApplication.getInstance().addToRequestQueue(strReq);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 201 is handled, and its Title, Desc and image extras
        // become the new gift.
        if (resultCode == Activity.RESULT_OK && requestCode == 201) {
            if (data != null) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    prepareData(data.getExtras().getString("Title"), data.getExtras().getString("Desc"), data.getExtras().getString("image"));
                } else {
                    Toast.makeText(getApplicationContext(),getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                }

            }
        }
    }


    /**
     * Fetches the gift list in doInBackground and updates the views in onPostExecute on the main
     * thread.
     */
    class GetAllGifts extends AsyncTask<Void, Void, String> {
        Context context;
        boolean st = false;
        String result;
        ProgressDialog pDialog;

        GetAllGifts(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses it.
            pDialog = new ProgressDialog(CreateGiftListActivity.this);
            pDialog.setMessage(getResources().getString(R.string.pdialog));
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {
            String url = Urlcollection.url;
            List<NameValuePair> postPara = new ArrayList<NameValuePair>();
            // Sends action getAllGifts with the language and the stored user id as sp_id.
            postPara.add(new BasicNameValuePair("action", "getAllGifts"));
            postPara.add(new BasicNameValuePair("lang", lang));
            postPara.add(new BasicNameValuePair("sp_id", userdata.user_id));
            ServiceHandler serviceHandler = new ServiceHandler();
            String jsonStr = serviceHandler.makeServiceCall(url, 2, postPara);
            // The result is the response body or null. A null result only dismisses the dialog,
            // and no views change.
            if (jsonStr != null) {
                return jsonStr;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            if (result != null) {

                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(result);
                    String status = jObj.getString("status");
                    if (status.equalsIgnoreCase("0")) {
                        list = new ArrayList<HashMap<String, String>>();

                        JSONArray dataArray = null;
                        if (!jObj.isNull("data")) {
                            String serverData = jObj.getString("data");
                            // If "data" is null or an empty string, dataArray stays null and the
                            // no-record text is shown. An empty JSON array still counts as data:
                            // the text is hidden and the adapter gets an empty list.
                            if (!serverData.isEmpty()) {

                                JSONArray array = jObj.getJSONArray("data");
                                dataArray = array;

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);

                                    HashMap<String, String> giftMap = new HashMap<String, String>();

                                    // getString throws if any of these keys is missing. That ends
                                    // parsing in the catch below, so no adapter is set and the
                                    // no-record text keeps its previous state.
                                    String id = object.getString("id");
                                    String parentgiftname = object.getString("g_titile");
                                    String description = object.getString("g_description");
                                    String image = object.getString("g_image");
                                    String created_time = object.getString("created_date");
                                    String created_uid = object.getString("g_created_id");

                                    giftMap.put("id", id);
                                    // The server's "g_titile" value is stored under "g_title", the
                                    // key the checkbox callback reads.
                                    giftMap.put("g_title", parentgiftname);
                                    giftMap.put("g_description", description);
                                    giftMap.put("g_image", image);
                                    giftMap.put("created_date", created_time);
                                    giftMap.put("g_created_id", created_uid);
                                    // The activity's contest type is copied into every map so each
                                    // SelectedGiftIds built from it carries that type.
                                    giftMap.put("contestType", contestType);
                                    list.add(giftMap);
                                }
                            }
                        }

                        if (dataArray == null) {
                            txtNoRecord.setVisibility(View.VISIBLE);
                        } else {
                            txtNoRecord.setVisibility(View.GONE);
                            // Sorted before the adapter is built, so the newest gifts are listed
                            // first.
                            Collections.sort(list, StringDscComparator);
                            // Each load creates a new adapter. Confirming reads only the current
                            // one, so checks made in an earlier adapter are not returned.
                            adapter = new AllGiftsAdapter(CreateGiftListActivity.this, list,new AllGiftsAdapter.onItemClick() {
                                @Override
                                public void onItemClick(View v, HashMap<String, String> hashMap) {
                                    if (v instanceof CheckBox) {
                                        CheckBox checkBox = (CheckBox) v;
                                        // A checked box records a SelectedGiftIds under the gift's
                                        // id. Type "1" stamps it with myCalendar's current time in
                                        // the distribution-time format, and other types get an
                                        // empty time.
                                        if (checkBox.isChecked()) {
                                            if(contestType.equals("1")){

                                                SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy h:mma",Locale.US);
                                                String currentDateandTime = format.format(myCalendar.getTime());
                                                adapter.setSelectedId(hashMap.get("id"), new SelectedGiftIds(
                                                        hashMap.get("id"),
                                                        hashMap.get("g_title"), "1",currentDateandTime,hashMap.get("g_image")
                                                        ,hashMap.get("g_description"),hashMap.get("contestType")));

                                            }else {
                                                adapter.setSelectedId(hashMap.get("id"), new SelectedGiftIds(
                                                        hashMap.get("id"),
                                                        hashMap.get("g_title"), "1","",hashMap.get("g_image"),hashMap.get("g_description"),hashMap.get("contestType")));

                                            }

                                        } else {
                                            // Unchecking removes the record stored under that
                                            // gift's id.
                                            adapter.unsetSelectedId(hashMap.get("id"));
                                        }
                                    }
                                }

                                @Override
                                public void onAddRemove(View v, HashMap<String, String> hashMap,int pos,boolean isAddGift) {
                                }
                            });
                            recycler_gifts.setAdapter(adapter);

                        }
                    } else {
                        // A non-zero status shows the server's message, or an empty toast when the
                        // message is null.
                        Toast.makeText(CreateGiftListActivity.this, !jObj.isNull("message") ? jObj.getString("message") : "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the list and adapter stay as they were
                    // before this load.
                    e.printStackTrace();
                }
            }

        }
    }
}
