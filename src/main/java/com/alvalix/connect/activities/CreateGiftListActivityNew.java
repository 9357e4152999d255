/*
 * Lets a user pick gifts for a contest, either from a list loaded from the server or by creating a
 * new one. The chosen gifts go back to the calling screen as the "Ids" extra with RESULT_OK.
 * GetAllGifts fills listGlobal and the recycler adapter, whose callback adds or removes entries in
 * selectedIds as check boxes and quantities change. Gifts chosen earlier arrive in
 * "Selected_Gifts" and are kept in mArrGifts, to which each confirmed batch is appended before
 * returning. Submitting runs in two passes: the first validates the interval count and gift total
 * and builds one row per interval, the second checks those rows and finishes.
 */
package com.alvalix.connect.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * One onClick switch handles the add icon, the create-gift row, both buttons and the distribution
 * time field, while the back icon has its own listener that only finishes the screen.
 */
public class CreateGiftListActivityNew extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so other classes can toggle the empty-list message; it is reassigned on every
     * onCreate.
     */
    public static TextView txtNoRecord;
    /**
     * Shared by every date and time picker here; each pick overwrites its year, month, day, hour
     * and minute before formatting, so no earlier pick leaks into a later one.
     */
    Calendar myCalendar;
    /**
     * Rebuilt on each successful fetch and then published as listGlobal.
     */
    ArrayList<HashMap<String, String>> list;
    AllGiftsAdapter adapter;
    String contestType;
    /**
     * The maps shown by the adapter; each holds the gift fields plus "is_selected" and "quantity"
     * flags that the callback and the add-more path rewrite in place.
     */
    ArrayList<HashMap<String, String>> listGlobal;
    LinearLayout intervalTextLayout;
    EditText edtTotalGifts;
    /**
     * Gifts chosen before this screen opened, plus every batch confirmed here; this is the list
     * returned under "Ids".
     */
    ArrayList<SelectedGiftIds> mArrGifts = new ArrayList<>();
    LoginBean userdata;
    SaveSharedPrefrence saveSharedPrefrence;
    RecyclerView recycler_gifts;
    String lang;
    private TextView tvTitle;
    Toolbar toolbar;
    private Button btn_submit, btn_add_more;

    ImageView ivBack;
    /**
     * Static handle on the toolbar's done icon; onCreate gives it a tinted drawable, shows it, and
     * later hides it again.
     */
    public static ImageView imgAdd;
    RelativeLayout layout_create_gift;

    EditText txtGiftDistributionTime;
    /**
     * Contest window parsed from the launching extras; the pickers and the interval time check are
     * bounded by it.
     */
    private Date fromDate, toDate;
    /**
     * isChooseGift switches btn_submit from building interval rows to validating them; isAddMore
     * is set once a batch is stored through the add-more button.
     */
    private boolean isAddMore, isChooseGift;
    /**
     * Gifts currently ticked for the time being edited; replaced by a fresh list after add-more
     * and, for single-choice contests, on every tick.
     */
    private ArrayList<SelectedGiftIds> selectedIds = new ArrayList<>();
    /**
     * One entry per interval, added as a placeholder when the rows are built and replaced when
     * that row's count is confirmed with Done or its time is picked.
     */
    private ArrayList<SelectedGiftIds> finalArrayNew = new ArrayList<>();
    /**
     * Chosen time text per interval, index-aligned with finalArrayNew and with the inflated rows.
     */
    private ArrayList<String> mArrTimeInterval = new ArrayList<>();
    /**
     * Running counters used while splitting the total across intervals; both shrink as each row
     * takes its share.
     */
    private int totalTimeInterval = 0;
    private int totalGifts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gift_list_new);
        saveSharedPrefrence = new SaveSharedPrefrence();
        userdata = new LoginBean();
        // The signed-in user is read once from the local database; its user_id goes out with both
        // the gift-list request and the create-gift request.
        DBHelper dbHelper = DBHelper.getInstance(this);
        dbHelper.open();
        userdata = dbHelper.getUser();
        dbHelper.close();

        setStatusBarColor(this);

        myCalendar = Calendar.getInstance();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_add_more = (Button) findViewById(R.id.btn_add_more);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        imgAdd = (ImageView) findViewById(R.id.add);
        imgAdd.setVisibility(View.VISIBLE);
        imgAdd.setImageDrawable(Config.getIconDrawable(CreateGiftListActivityNew.this, R.mipmap.done, R.color.white));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The stored language code is sent with every server request made from this screen.
        lang = saveSharedPrefrence.getlang(CreateGiftListActivityNew.this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.select_gifts));
        layout_create_gift = (RelativeLayout) findViewById(R.id.layout_create_gift);
        txtGiftDistributionTime = (EditText) findViewById(R.id.txt_distribution_time);
        edtTotalGifts = (EditText) findViewById(R.id.edtTotalGifts);
        txtNoRecord = (TextView) findViewById(R.id.txt_no_record);
        recycler_gifts = (RecyclerView) findViewById(R.id.recycler_gifts);
        intervalTextLayout = (LinearLayout) findViewById(R.id.intervalTextLayout);
        // The divider follows the orientation of the recycler's own layout manager, so the layout
        // must give the recycler a LinearLayoutManager for this cast to succeed.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recycler_gifts.getContext(),
                ((LinearLayoutManager) recycler_gifts.getLayoutManager()).getOrientation());
        recycler_gifts.addItemDecoration(dividerItemDecoration);
        listGlobal = new ArrayList<HashMap<String, String>>();
        // Without extras, mArrGifts keeps its empty initial list and the dates and contest type
        // stay unset.
        if (getIntent().getExtras() != null) {
            // A missing "Selected_Gifts" extra yields null, which is replaced with an empty list
            // below so the later addAll calls have a list to append to.
            mArrGifts = getIntent().getExtras().getParcelableArrayList("Selected_Gifts");
            contestType = getIntent().getExtras().getString("contest_type");
            if (mArrGifts == null) {
                mArrGifts = new ArrayList<>();
            }
            // Incoming dates use English month abbreviations and 12-hour time with an AM/PM
            // marker, with no comma after the day; if parsing fails the trace is printed and the
            // date fields keep their previous values.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy h:mma", Locale.ENGLISH);
            SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd yyyy h:mma", Locale.ENGLISH);
            try {
                fromDate = sdf.parse(getIntent().getExtras().getString("from_date"));
                toDate = sdf1.parse(getIntent().getExtras().getString("to_date"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The gift list is fetched only when the mobile or Wi-Fi network is connected.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Runs asynchronously; the non-cancelable progress dialog it shows stays up until the
            // response has been handled.
            new GetAllGifts(CreateGiftListActivityNew.this).execute();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG)
                    .show();
        }
        layout_create_gift.setOnClickListener(this);
        imgAdd.setOnClickListener(this);
        // The done icon, made visible earlier, is hidden here after its listener is attached, so
        // its onClick branch runs only while something shows it again.
        imgAdd.setVisibility(View.GONE);
        btn_submit.setOnClickListener(this);
        btn_add_more.setOnClickListener(this);
        txtGiftDistributionTime.setVisibility(View.VISIBLE);
        btn_add_more.setVisibility(View.GONE);
        // Done on the total-gifts keyboard only hides the keyboard; returning true consumes every
        // editor action, not just Done.
        edtTotalGifts.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftInputKeyboard(edtTotalGifts);
                }
                return true;
            }
        });

    }

    /**
     * Clearing the translucent flag and asking the window to draw system bar backgrounds lets the
     * colour take effect; the colour call itself exists only from Lollipop, hence the version
     * check.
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
    public void onClick(View view) {
        switch (view.getId()) {
            // Stamps each selected gift with the distribution time text, appends them to mArrGifts
            // and returns the whole list; with nothing selected the screen closes without setting
            // a result.
            case R.id.add:
                if (TextUtils.isEmpty(txtGiftDistributionTime.getText().toString())) {
                    Toast.makeText(this, getString(R.string.add_time), Toast.LENGTH_LONG).show();
                } else {
                    if (selectedIds.size() > 0) {
                        for (int k = 0; k < selectedIds.size(); k++) {
                            // Only the first gift of the batch takes the time as its main title,
                            // and the inner loop clears even that when mArrGifts already holds a
                            // gift with the same time. Example: A and B ticked at time T with
                            // mArrGifts empty gives A main title T and B empty; if mArrGifts
                            // already had a gift at T, both end up empty.
                            if (k == 0) {
                                selectedIds.get(k).setTime(txtGiftDistributionTime.getText().toString());
                                selectedIds.get(k).setMainTitle(txtGiftDistributionTime.getText().toString());
                            } else {
                                selectedIds.get(k).setMainTitle("");
                                selectedIds.get(k).setTime(txtGiftDistributionTime.getText().toString());
                            }
                            for (int l = 0; l < mArrGifts.size(); l++) {
                                // The match ignores case but compares the raw text, so two times
                                // match only when formatted identically.
                                if (selectedIds.get(k).getTime().equalsIgnoreCase(mArrGifts.get(l).getTime())) {
                                    selectedIds.get(k).setMainTitle("");
                                    break;
                                }
                            }
                        }

                        // The launching intent is reused as the result, so its original extras
                        // travel back along with "From" and "Ids".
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

            // Request code 201 links this launch to the branch in onActivityResult that posts the
            // new gift.
            case R.id.layout_create_gift:
                /**
                 * Call an intent for Add Contest gift
                 */
                Intent iAdd = new Intent(CreateGiftListActivityNew.this, ContestAddDetailActivityNew.class);
                iAdd.putExtra("From", "CreateGift");
                startActivityForResult(iAdd, 201);
                break;

            // Works like the done icon but keeps the screen open. The batch is stored in
            // mArrGifts, then the selection, the time field and every row's "is_selected" flag are
            // reset, and a new adapter is built so all check boxes show unticked.
            case R.id.btn_add_more:
                if (TextUtils.isEmpty(txtGiftDistributionTime.getText().toString())) {
                    Toast.makeText(this, getString(R.string.add_time), Toast.LENGTH_LONG).show();
                } else {
                    isAddMore = true;
                    if (selectedIds.size() > 0) {

                        for (int k = 0; k < selectedIds.size(); k++) {
                            if (k == 0) {
                                selectedIds.get(k).setTime(txtGiftDistributionTime.getText().toString());
                                selectedIds.get(k).setMainTitle(txtGiftDistributionTime.getText().toString());
                            } else {
                                selectedIds.get(k).setMainTitle("");
                                selectedIds.get(k).setTime(txtGiftDistributionTime.getText().toString());
                            }
                            for (int l = 0; l < mArrGifts.size(); l++) {
                                if (selectedIds.get(k).getTime().equalsIgnoreCase(mArrGifts.get(l).getTime())) {
                                    selectedIds.get(k).setMainTitle("");
                                    break;
                                }
                            }
                        }
                        // This only updates the launching intent; no result is set until a later
                        // path calls setResult.
                        getIntent().putExtra("From", "Create_Contest");
                        mArrGifts.addAll(selectedIds);
                    }
                    // A new list, not clear(), so the entries just appended to mArrGifts are left
                    // untouched.
                    selectedIds = new ArrayList<>();
                    txtGiftDistributionTime.setText("");
                    for (int i = 0; i < listGlobal.size(); i++) {
                        listGlobal.get(i).put("is_selected", "false");
                    }
                    addDataToGiftAdapter(listGlobal);
                }
                break;
            // Opens a date picker limited to the contest window and then a 12-hour time picker
            // that starts at the current time.
            case R.id.txt_distribution_time:
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, final int year, final int month, final int day) {

                        new TimePickerDialog(CreateGiftListActivityNew.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                myCalendar.set(Calendar.YEAR, year);
                                myCalendar.set(Calendar.MONTH, month);
                                myCalendar.set(Calendar.DAY_OF_MONTH, day);
                                myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                myCalendar.set(Calendar.MINUTE, minute);
                                String myFormat = "MMM dd, yyyy h:mma";
                                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                                // Displayed as "MMM dd, yyyy h:mma" in US locale, with a comma
                                // after the day, unlike the format parsed from the extras.
                                txtGiftDistributionTime.setText(sdf.format(myCalendar.getTime()));
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();


                    }
                }, currentYear, currentMonth, currentDay);
                // fromDate and toDate must be set by now; their millisecond values become the
                // picker's bounds.
                datePickerDialog.getDatePicker().setMinDate(fromDate.getTime());
                datePickerDialog.getDatePicker().setMaxDate(toDate.getTime());
                datePickerDialog.show();

                break;

            // The first press (isChooseGift false) validates inputs and builds one row per
            // interval; later presses validate those rows and return the result.
            case R.id.btn_submit:
                if (isChooseGift) {
                    // The interval count is parsed again from txtGiftDistributionTime, which the
                    // first pass disabled, so it matches the number of rows that were built.
                    if (finalArrayNew.size() == Integer.parseInt(txtGiftDistributionTime.getText().toString())) {
                        int totalGiftPerInterval = 0;
                        // Any row whose quantity is still empty stops the submit; otherwise
                        // quantities are summed, e.g. rows of 3, 3 and 4 give 10.
                        for (int i = 0; i < finalArrayNew.size(); i++) {
                            if (TextUtils.isEmpty(finalArrayNew.get(i).getQuantity())) {
                                Toast.makeText(this, "Please enter gift for all intervals.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            totalGiftPerInterval = totalGiftPerInterval + Integer.parseInt(finalArrayNew.get(i).getQuantity());
                        }

                        // The sum must equal the total typed in the first pass: 3+3+4 against 10
                        // passes, against 12 shows the mismatch message.
                        if (Integer.parseInt(edtTotalGifts.getText().toString()) == totalGiftPerInterval) {
                            Intent intent = getIntent();
                            intent.putExtra("From", "Create_Contest");
                            // The interval rows, not selectedIds, are what get appended and
                            // returned on this path.
                            mArrGifts.addAll(finalArrayNew);
                            intent.putExtra("Ids", mArrGifts);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(this, getString(R.string.sum_of_gifts_should_be_equal_to_the_total_gifts),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.please_select_time_for_all_interval),
                                Toast.LENGTH_LONG).show();
                    }


                } else {
                    // Checks run in order: interval count present, total present, intervals not
                    // more than gifts, at least one gift selected; the first failing check shows
                    // its own message.
                    if (!TextUtils.isEmpty(txtGiftDistributionTime.getText())) {
                        if (!TextUtils.isEmpty(edtTotalGifts.getText())) {
                            // Both fields are parsed as integers: 3 intervals with 10 gifts pass,
                            // while 4 intervals with 3 gifts are rejected.
                            if (Integer.parseInt(txtGiftDistributionTime.getText().toString())
                                    <= Integer.parseInt(edtTotalGifts.getText().toString())) {
                                if (selectedIds.size() > 0) {

                                    tvTitle.setText(getString(R.string.set_time_for_interval));

                                    // The counters start at the full values and are consumed by
                                    // the loop below while splitting gifts.
                                    totalTimeInterval = Integer.parseInt(txtGiftDistributionTime.getText().toString());
                                    totalGifts = Integer.parseInt(edtTotalGifts.getText().toString());

                                    // The gift list and the create row are hidden and the interval
                                    // container shown, so this pass works only with the rows built
                                    // below.
                                    recycler_gifts.setVisibility(View.GONE);
                                    layout_create_gift.setVisibility(View.GONE);
                                    intervalTextLayout.setVisibility(View.VISIBLE);

                                    // Builds one row per interval, each with a time field, labels
                                    // numbered from 1 and its own gift-count box.
                                    for (int i = 0; i < Integer.parseInt(txtGiftDistributionTime.getText().toString());
                                         i++) {
                                        final View v = LayoutInflater.from(this).inflate(R.layout.textview, null);

                                        final TextView txtDistributionTime = (TextView) v.findViewById(
                                                R.id.txt_distribution_time);
                                        TextView txtSetIntervalTime = (TextView) v.findViewById(
                                                R.id.txtSetIntervalTime);
                                        TextView txtNoOfGiftsForInterval = (TextView) v
                                                .findViewById(R.id.txtNoOfGiftsForInterval);
                                        // This local shadows the edtTotalGifts field inside the
                                        // loop, so each listener below captures its own row's box.
                                        final EditText edtTotalGifts = (EditText) v.findViewById(R.id.edtTotalGifts);
                                        txtSetIntervalTime.setText(getString(R.string.time_for_interval) + " " +
                                                (i + 1));
                                        txtNoOfGiftsForInterval.setText(getString(R.string.number_of_gifts_for_interval)
                                                + " " + (i + 1));
                                        // Placeholder, so finalArrayNew has an entry at every
                                        // index before any row's listener calls set on it.
                                        finalArrayNew.add(new SelectedGiftIds("", "", "", "", "", "", "1", ""));
                                        // The tag carries the row index to the Done listener,
                                        // which uses it as the finalArrayNew index.
                                        edtTotalGifts.setTag(i);
                                        edtTotalGifts.setOnEditorActionListener(
                                                new TextView.OnEditorActionListener() {
                                                    @Override
                                                    public boolean onEditorAction(TextView textView, int actionId,
                                                                                  KeyEvent keyEvent) {
                                                        // On Done the row's entry is rebuilt from the first
                                                        // selected gift, this row's count and its time text,
                                                        // so every interval uses selectedIds.get(0).
                                                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                            finalArrayNew.set((Integer) textView.getTag(),
                                                                    new SelectedGiftIds(
                                                                            selectedIds.get(0).getId(),
                                                                            selectedIds.get(0).getName(),
                                                                            edtTotalGifts.getText()
                                                                                    .toString(),
                                                                            txtDistributionTime
                                                                                    .getText()
                                                                                    .toString(),
                                                                            selectedIds.get(0).getImage(),
                                                                            selectedIds.get(0).getDescription(),
                                                                            "1",
                                                                            txtDistributionTime
                                                                                    .getText()
                                                                                    .toString()));
                                                        }
                                                        return true;
                                                    }
                                                });
                                        // Each row but the last gets the integer share of what
                                        // remains. Example: 10 gifts over 3 intervals gives 10/3=3
                                        // (7 left over 2 intervals), then 7/2=3 (4 left).
                                        if (i + 1 != Integer.parseInt(txtGiftDistributionTime.getText().toString())) {
                                            int perIntervalGifts = totalGifts / totalTimeInterval;

                                            edtTotalGifts.setText(String.valueOf(perIntervalGifts));
                                            totalGifts = totalGifts - perIntervalGifts;
                                            totalTimeInterval = totalTimeInterval - 1;
                                        } else {
                                            // The last row takes whatever remains, 4 in that
                                            // example, so the prefilled counts always add up to
                                            // the total.
                                            edtTotalGifts.setText(String.valueOf(totalGifts));
                                        }
                                        intervalTextLayout.addView(v);

                                        // Keeps mArrTimeInterval as long as finalArrayNew, so
                                        // set(finalI, ...) has a slot to write.
                                        mArrTimeInterval.add("");

                                        // Effectively final copy of the loop index for the
                                        // listener.
                                        final int finalI = i;
                                        txtDistributionTime.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Calendar calendar = Calendar.getInstance();
                                                int currentYear = calendar.get(Calendar.YEAR);
                                                int currentMonth = calendar.get(Calendar.MONTH);
                                                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                                                DatePickerDialog datePickerDialog = new DatePickerDialog(
                                                        CreateGiftListActivityNew.this,
                                                        new DatePickerDialog.OnDateSetListener() {
                                                            @Override
                                                            public void onDateSet(DatePicker datePicker,
                                                                                  final int year, final int month,
                                                                                  final int day) {

                                                                new TimePickerDialog(CreateGiftListActivityNew.this,
                                                                        new TimePickerDialog.OnTimeSetListener() {
                                                                            @Override
                                                                            public void onTimeSet(
                                                                                    TimePicker timePicker,
                                                                                    int hourOfDay, int minute) {
                                                                                myCalendar.set(Calendar.YEAR, year);
                                                                                myCalendar.set(Calendar.MONTH, month);
                                                                                myCalendar
                                                                                        .set(Calendar.DAY_OF_MONTH,
                                                                                                day);
                                                                                myCalendar
                                                                                        .set(Calendar.HOUR_OF_DAY,
                                                                                                hourOfDay);
                                                                                myCalendar.set(Calendar.MINUTE, minute);
                                                                                // The product of the two comparisons is non-negative
                                                                                // only when their signs agree or one is zero, i.e.
                                                                                // the moment lies between fromDate and toDate
                                                                                // inclusive. Before the start gives positive times
                                                                                // negative, after the end gives negative times
                                                                                // positive, and both are rejected.
                                                                                if (fromDate.compareTo(
                                                                                        myCalendar.getTime()) *
                                                                                        myCalendar.getTime()
                                                                                                .compareTo(toDate) >= 0) {
                                                                                    String myFormat = "MMM dd, yyyy h:mma";
                                                                                    SimpleDateFormat sdf = new SimpleDateFormat(
                                                                                            myFormat, Locale.US);
                                                                                    // The time is stored three ways: in the row's text,
                                                                                    // in mArrTimeInterval, and in the rebuilt
                                                                                    // finalArrayNew entry.
                                                                                    txtDistributionTime.setText(sdf
                                                                                            .format(myCalendar.getTime()));
                                                                                    mArrTimeInterval.set(finalI,
                                                                                            txtDistributionTime
                                                                                                    .getText()
                                                                                                    .toString());
                                                                                    // This rebuild also copies the row's current gift
                                                                                    // count, prefilled or typed, so picking a time alone
                                                                                    // gives the row a quantity.
                                                                                    finalArrayNew.set(finalI,
                                                                                            new SelectedGiftIds(
                                                                                                    selectedIds.get(0)
                                                                                                            .getId(),
                                                                                                    selectedIds.get(0)
                                                                                                            .getName(),
                                                                                                    edtTotalGifts
                                                                                                            .getText()
                                                                                                            .toString(),
                                                                                                    txtDistributionTime
                                                                                                            .getText()
                                                                                                            .toString(),
                                                                                                    selectedIds.get(0)
                                                                                                            .getImage(),
                                                                                                    selectedIds.get(0)
                                                                                                            .getDescription(),
                                                                                                    "1", txtDistributionTime.getText().toString()));
                                                                                } else {
                                                                                    // An out-of-window choice leaves the row's earlier
                                                                                    // time and entry unchanged.
                                                                                    Toast.makeText(
                                                                                            CreateGiftListActivityNew.this,
                                                                                            "Gift time date time should be between contest from and to date time.",
                                                                                            Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }
                                                                        }, calendar.get(Calendar.HOUR_OF_DAY),
                                                                        calendar.get(Calendar.MINUTE), false).show();

                                                            }
                                                        }, currentYear, currentMonth, currentDay);
                                                // The date picker limits the day, but a time chosen
                                                // on a boundary day can still fall outside the
                                                // window, which the check above catches.
                                                datePickerDialog.getDatePicker().setMinDate(fromDate.getTime());
                                                datePickerDialog.getDatePicker().setMaxDate(toDate.getTime());
                                                datePickerDialog.show();
                                            }
                                        });

                                    }
                                    // From here the next submit goes to the validation pass; the
                                    // interval and total fields are locked so the numbers behind
                                    // the rows cannot change.
                                    isChooseGift = true;
                                    txtGiftDistributionTime.setEnabled(false);
                                    // Outside the loop this name is the field again, the screen's
                                    // own total-gifts box.
                                    edtTotalGifts.setEnabled(false);
                                    txtGiftDistributionTime.setTextColor(
                                            Config.getResourceColor(
                                                    CreateGiftListActivityNew.this, android.R.color.black));
                                    edtTotalGifts.setTextColor(Config.getResourceColor(
                                            CreateGiftListActivityNew.this, android.R.color.black));

                                } else {
                                    Toast.makeText(this, "Please select atleast one gift.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, "Number of gifts should be equal or greater than no. of time " +
                                        "intervals. ", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "Please enter total number of gifts.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "Please input total number of intervals.", Toast.LENGTH_LONG).show();
                    }
                }

                break;

        }
    }


    /**
     * Posts a new gift with its title, description and image. On status "0" the list is fetched
     * again so the new gift appears; otherwise the server's message, or empty text when absent, is
     * shown.
     */
    private void prepareData(String Title, String description, String image) {
        final ProgressDialog pDialog = new ProgressDialog(CreateGiftListActivityNew.this);
        pDialog.setMessage(getResources().getString(R.string.pdialog));
        pDialog.setCancelable(false);
        pDialog.show();

        // lang and user_id are inserted as they are, while the three user-supplied values pass
        // through encodeParam so spaces and symbols survive in the query string.
        String url = Urlcollection.urlCreateGift + "&lang=" + lang + "&g_created_id=" + userdata.user_id + "&g_titile=" + encodeParam(Title) + "&g_description=" + encodeParam(description) + "&g_image=" + encodeParam(image);
        Log.e("url", url);

        // A POST with no body; every value travels in the URL.
        StringRequest strreq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing, so the dialog closes even when the JSON is
                    // malformed and only a stack trace follows.
                    pDialog.dismiss();
                    JSONObject c = new JSONObject(response);
                    if (c.getString("status").equals("0")) {
                        new GetAllGifts(CreateGiftListActivityNew.this).execute();
                        Toast.makeText(getApplicationContext(), getString(R.string.gift_created_successfully),
                                Toast.LENGTH_LONG).show();

                    } else {
                        String msg = "";
                        if (!c.isNull("message")) {
                            msg = c.getString("message");
                        }
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any network or HTTP failure closes the dialog and shows a generic unreachable
                // message.
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.server_not_reachable), Toast.LENGTH_LONG)
                        .show();
            }
        });
        // Queued on the application-wide Volley queue, which delivers both callbacks on the main
        // thread.
        MyApplication.getInstance().addToRequestQueue(strreq);

    }

    // Encodes a value for use as a URL query parameter
    private static String encodeParam(String value) {
        try {
            // String.valueOf turns null into the text "null", which is then encoded; UTF-8 is a
            // charset every Java platform must support, so the raw-text fallback below is only
            // theoretical.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the create-gift screen that carries data proceeds; its
        // "Title", "Desc" and "image" extras become the new gift's fields.
        if (resultCode == Activity.RESULT_OK && requestCode == 201 && data != null) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                prepareData(data.getExtras().getString("Title"), data.getExtras().getString("Desc"),
                        data.getExtras().getString("image"));
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Loads the user's gifts off the main thread and fills the list on completion; it reads lang,
     * userdata and contestType from the activity and writes list, listGlobal and the adapter.
     */
    class GetAllGifts extends AsyncTask<Void, Void, String> {

        String result;
        Context context;
        ProgressDialog pDialog;
        boolean st = false;

        GetAllGifts(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before the request and dismissed in onPostExecute
            // whatever the outcome.
            pDialog = new ProgressDialog(CreateGiftListActivityNew.this);
            pDialog.setMessage(getResources().getString(R.string.pdialog));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String url = Urlcollection.url;
            List<NameValuePair> nvp = new ArrayList<NameValuePair>();
            nvp.add(new BasicNameValuePair("action", "getAllGifts"));
            nvp.add(new BasicNameValuePair("lang", lang));
            nvp.add(new BasicNameValuePair("sp_id", userdata.user_id));
            ServiceHandler sh = new ServiceHandler();
            // Sends action getAllGifts with lang and sp_id; a null response passes through as
            // null, and onPostExecute then only closes the dialog.
            String jsonStr = sh.makeServiceCall(url, 2, nvp);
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
                try {

                    JSONObject objc = new JSONObject(result);
                    // A status of "0" is treated as success; any other status shows the server's
                    // message or empty text.
                    if (objc.getString("status").equalsIgnoreCase("0")) {
                        list = new ArrayList<HashMap<String, String>>();
                        JSONArray dataJsonArray = null;
                        // A null or empty "data" leaves dataJsonArray null, which shows the
                        // no-record text and returns before the adapter is touched, so any earlier
                        // list stays on screen.
                        if (!objc.isNull("data") && !objc.getString("data").isEmpty()) {
                            dataJsonArray = objc.getJSONArray("data");
                            for (int j = 0; j < dataJsonArray.length(); j++) {
                                JSONObject c = dataJsonArray.getJSONObject(j);
                                HashMap<String, String> kayval = new HashMap<String, String>();
                                // getString throws on a missing key, which ends parsing; the
                                // exception is only printed and the previous list stays in place.
                                String id = c.getString("id");
                                String g_titile = c.getString("g_titile");
                                String g_description = c.getString("g_description");
                                String g_image = c.getString("g_image");
                                String created_date = c.getString("created_date");
                                String g_created_id = c.getString("g_created_id");

                                kayval.put("id", id);
                                // The server's "g_titile" value is stored under "g_title", the key
                                // the callback and selections read.
                                kayval.put("g_title", g_titile);
                                kayval.put("g_description", g_description);
                                kayval.put("g_image", g_image);
                                kayval.put("created_date", created_date);
                                kayval.put("g_created_id", g_created_id);
                                // contestType is copied into each map so every selection made from
                                // a row carries it.
                                kayval.put("contestType", contestType);
                                list.add(kayval);
                            }
                        }
                        if (dataJsonArray == null) {
                            txtNoRecord.setVisibility(View.VISIBLE);
                            return;
                        }
                        txtNoRecord.setVisibility(View.GONE);
                        // Sorted newest first by comparing created_date as text, not as parsed
                        // dates.
                        Collections.sort(list, StringDscComparator);
                        listGlobal = list;
                        addDataToGiftAdapter(listGlobal);
                    } else {
                        String msg = "";
                        if (!objc.isNull("message")) {
                            msg = objc.getString("message");
                        }
                        Toast.makeText(CreateGiftListActivityNew.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives check-box taps and quantity changes from the adapter and mirrors them in
     * selectedIds and in the row's own map.
     */
    AllGiftsAdapter.onItemClick callback = new AllGiftsAdapter.onItemClick() {
        @Override
        public void onItemClick(View view, HashMap<String, String> hashmap) {
            if (view instanceof CheckBox) {
                // Contest type "1" allows several gifts: ticking appends and unticking removes the
                // matching entry. Any other type keeps a single gift, replacing selectedIds on
                // every tap and telling the adapter which id is selected.
                if (contestType.equalsIgnoreCase("1")) {
                    if (((CheckBox) view).isChecked()) {
                        hashmap.put("is_selected", "true");
                        hashmap.put("quantity", "1");
                        // New entries start with quantity "1", and the row's map is marked
                        // selected with quantity "1" to match.
                        selectedIds.add(new SelectedGiftIds(hashmap.get("id"), hashmap.get("g_title"), "1", "", hashmap.get("g_image"), hashmap.get("g_description"), hashmap.get("contestType")));
                    } else {
                        {
                            hashmap.put("is_selected", "false");
                            hashmap.put("quantity", "0");
                            if (selectedIds.size() > 0) {
                                for (int i = 0; i < selectedIds.size(); i++) {
                                    // An entry is removed only when both its id and its main title
                                    // match the current time text, so gifts already stamped with
                                    // another time stay.
                                    if (selectedIds.get(i).getId().equalsIgnoreCase(hashmap.get("id")) &&
                                            selectedIds.get(i).getMainTitle().equalsIgnoreCase(txtGiftDistributionTime.getText().toString())) {
                                        hashmap.put("is_selected", "false");
                                        selectedIds.remove(i);
                                    }
                                }
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    selectedIds = new ArrayList<>();
                    if (((CheckBox) view).isChecked()) {
                        hashmap.put("is_selected", "true");
                        hashmap.put("quantity", "1");
                        selectedIds.add(new SelectedGiftIds(hashmap.get("id"), hashmap.get("g_title"), "1", "", hashmap.get("g_image"), hashmap.get("g_description"), hashmap.get("contestType")));
                    }
                    // Called for both tick and untick, with a fresh SelectedGiftIds built from the
                    // tapped row.
                    adapter.setSelectedId(hashmap.get("id"), new SelectedGiftIds(hashmap.get("id"), hashmap.get("g_title"), "1", "", hashmap.get("g_image"), hashmap.get("g_description"), hashmap.get("contestType")));
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onAddRemove(View view, HashMap<String, String> hashmap, int qty, boolean type) {
            // Both branches do the same thing: every entry with the same id and a main title equal
            // to the current time text gets qty as its quantity.
            if (type) {
                if (selectedIds.size() > 0) {
                    for (int k = 0; k < selectedIds.size(); k++) {
                        if (selectedIds.get(k).getId().equalsIgnoreCase(hashmap.get("id")) &&
                                selectedIds.get(k).getMainTitle().equalsIgnoreCase(txtGiftDistributionTime.getText().toString())) {
                            selectedIds.get(k).setQuantity(String.valueOf(qty));
                        }
                    }
                }
            } else {
                if (selectedIds.size() > 0) {
                    for (int k = 0; k < selectedIds.size(); k++) {
                        if (selectedIds.get(k).getId().equalsIgnoreCase(hashmap.get("id")) &&
                                selectedIds.get(k).getMainTitle().equalsIgnoreCase(txtGiftDistributionTime.getText().toString())) {
                            selectedIds.get(k).setQuantity(String.valueOf(qty));
                        }
                    }
                }
            }
            // At zero the row is marked unselected; "quantity" is then written for every qty, so
            // it always ends as qty's text, and the selectedIds entry is kept even at zero.
            if (qty == 0) {
                hashmap.put("is_selected", "false");
                hashmap.put("quantity", "0");
            }
            hashmap.put("quantity", String.valueOf(qty));
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    /**
     * Sorts descending because right is compared with left, so a created_date that sorts later as
     * text comes first, e.g. "b" before "a"; case is ignored.
     */
    public static Comparator<HashMap<String, String>> StringDscComparator = new Comparator<HashMap<String, String>>() {
        @Override
        public int compare(HashMap<String, String> left, HashMap<String, String> right) {
            return right.get("created_date").compareToIgnoreCase(left.get("created_date"));
        }

    };

    /**
     * A new adapter is built on each call and stored in the field, so the callback's
     * notifyDataSetChanged reaches the adapter on screen; it gets listVal itself, so the
     * callback's map edits show after notifying.
     */
    public void addDataToGiftAdapter(ArrayList<HashMap<String, String>> listVal) {
        adapter = new AllGiftsAdapter(this, listVal, callback);
        recycler_gifts.setAdapter(adapter);
    }

    /**
     * Hides the keyboard for the window that holds the given view.
     */
    private void hideSoftInputKeyboard(View mEdittext) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdittext.getWindowToken(), 0);
    }

    /**
     * Same as above, but uses the create-gift row's window token.
     */
    private void hideSoftInputKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(layout_create_gift.getWindowToken(), 0);
    }


}
