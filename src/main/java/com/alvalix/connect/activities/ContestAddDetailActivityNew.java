/*
 * One screen with two forms, chosen by the "From" extra. The gift form returns its title and
 * description at once. The contest form collects a name, description, type and a from and to
 * date-time; CreateGiftListActivityNew then picks gifts within that window and returns them under
 * request code 202. AddContest gathers every field on the main thread, posts it in the background
 * and finishes with RESULT_OK only when the server reports status "0".
 */
package com.alvalix.connect.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alvalix.connect.Adapter.SpinnerAdapter;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.bean.SelectedGiftIds;
import com.alvalix.connect.dbhelper.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * From "Create_Contest": the contest form (name, description, type, from and to time); its gifts
 * are chosen in CreateGiftListActivityNew, then the contest is created and RESULT_OK returned.
 * From "CreateGift": the gift form, returning its "Title", "Desc" and "image".
 */
public class ContestAddDetailActivityNew extends AppCompatActivity {
    // the form CreateGiftListActivityNew parses from_date and to_date with
    private static final String FORM_DATE = "MMM dd yyyy h:mma";
    EditText edtName, edtDesc;
    Spinner spType;
    TextView txtFrom, txtTo, txtGifts;
    ArrayList<SelectedGiftIds> gifts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_add_detail);
        // Both forms live in the same layout; the "From" extra only toggles which one is visible
        // and which title is used.
        boolean createGift = "CreateGift".equals(getIntent().getStringExtra("From"));
        findViewById(R.id.layout_contest_form).setVisibility(createGift ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_gift_form).setVisibility(createGift ? View.VISIBLE : View.GONE);
        setTitle(createGift ? R.string.contests_create_gift : R.string.contests_add);
        findViewById(R.id.btn_save_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("Title", ((EditText) findViewById(R.id.edt_gift_title)).getText().toString());
                data.putExtra("Desc", ((EditText) findViewById(R.id.edt_gift_desc)).getText().toString());
                // The gift form never returns an image; "image" is always an empty string.
                data.putExtra("image", "");
                setResult(RESULT_OK, data);
                finish();
            }
        });
        edtName = (EditText) findViewById(R.id.edt_contest_name);
        edtDesc = (EditText) findViewById(R.id.edt_contest_desc);
        spType = (Spinner) findViewById(R.id.sp_contest_type);
        spType.setAdapter(new SpinnerAdapter(this, R.layout.view_spinner_item, Arrays.asList(getResources().getStringArray(R.array.contests_types))));
        txtFrom = (TextView) findViewById(R.id.txt_from_date);
        txtTo = (TextView) findViewById(R.id.txt_to_date);
        txtGifts = (TextView) findViewById(R.id.txt_selected_gifts);
        View.OnClickListener pickDate = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDateTime((TextView) v);
            }
        };
        txtFrom.setOnClickListener(pickDate);
        txtTo.setOnClickListener(pickDate);
        findViewById(R.id.btn_choose_gifts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the gift times are picked between these two, so both are needed first
                if (TextUtils.isEmpty(txtFrom.getText()) || TextUtils.isEmpty(txtTo.getText())) {
                    Toast.makeText(ContestAddDetailActivityNew.this, getString(R.string.contests_pick_dates), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent i = new Intent(ContestAddDetailActivityNew.this, CreateGiftListActivityNew.class);
                i.putExtra("contest_type", type());
                i.putExtra("from_date", txtFrom.getText().toString());
                i.putExtra("to_date", txtTo.getText().toString());
                // The current selection goes along so the picker can show what was already chosen.
                i.putParcelableArrayListExtra("Selected_Gifts", gifts);
                // 202 is the request code onActivityResult checks before reading the chosen gifts.
                startActivityForResult(i, 202);
            }
        });
        findViewById(R.id.btn_create_contest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddContest().execute();
            }
        });
    }

    /**
     * Turns the 0-based spinner position into a 1-based string, e.g. the first type gives "1".
     * Both the gift picker and the server request use this value.
     */
    private String type() {
        return String.valueOf(spType.getSelectedItemPosition() + 1);
    }

    /**
     * Opens a date dialog and then, once a date is set, a 12-hour time dialog, both starting at
     * the current moment. The one Calendar is shared by the two callbacks, and the result is
     * written into whichever field was tapped.
     */
    private void pickDateTime(final TextView field) {
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, final int year, final int month, final int day) {
                new TimePickerDialog(ContestAddDetailActivityNew.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Seconds and milliseconds stay at their current values, but the text
                        // keeps only hour and minute, so they are lost on display.
                        calendar.set(year, month, day, hourOfDay, minute);
                        // Locale.ENGLISH keeps the month name and AM/PM marker in one fixed form
                        // whatever the device language, because the same pattern is used to parse
                        // this text back in AddContest and the gift picker.
                        field.setText(new SimpleDateFormat(FORM_DATE, Locale.ENGLISH).format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 202 && resultCode == RESULT_OK && data != null) {
            // The returned list replaces the earlier selection entirely instead of being merged
            // with it.
            gifts = data.getParcelableArrayListExtra("Ids");
            StringBuilder text = new StringBuilder();
            for (SelectedGiftIds gift : gifts) {
                // One line per gift in the form "name xN  time". The trim below removes the final
                // newline.
                text.append(gift.getName()).append(" x").append(gift.getQuantity()).append("  ").append(gift.getTime()).append('\n');
            }
            txtGifts.setText(text.toString().trim());
        }
    }

    /**
     * All values are read in onPreExecute because it runs on the main thread and can touch views
     * and the database. doInBackground only sends the prepared params.
     */
    class AddContest extends AsyncTask<Void, Void, String> {
        ProgressDialog pDialog;
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ContestAddDetailActivityNew.this);
            pDialog.setMessage(getString(R.string.pdialog));
            pDialog.setCancelable(false);
            pDialog.show();
            // The database is opened only for this single read of the logged-in user and closed at
            // once.
            DBHelper db = DBHelper.getInstance(ContestAddDetailActivityNew.this);
            db.open();
            LoginBean userdata = db.getUser();
            db.close();
            JSONArray array = new JSONArray();
            // Total prizes is the sum of the gift quantities, e.g. gifts of quantity "2" and "3"
            // send c_no_prizes "5".
            int prizes = 0;
            try {
                for (int i = 0; i < gifts.size(); i++) {
                    SelectedGiftIds gift = gifts.get(i);
                    JSONObject o = new JSONObject();
                    o.put("gift_id", gift.getId());
                    o.put("count", gift.getQuantity());
                    // Positions are 1-based and follow the order of the list returned by the
                    // picker.
                    o.put("gift_position", String.valueOf(i + 1));
                    // Gift times are parsed with a pattern that has a comma after the day, unlike
                    // FORM_DATE used for the contest's own dates, and are sent as UTC.
                    o.put("time", TimeUtils.LocalToUtc("MMM dd, yyyy h:mma", gift.getTime(), "yyyy-MM-dd HH:mm:ss"));
                    array.put(o);
                    prizes += Integer.parseInt(gift.getQuantity());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The end time is used twice, as the contest's end and as its gift distribution time.
            String to = TimeUtils.LocalToUtc(FORM_DATE, txtTo.getText().toString(), "yyyy-MM-dd HH:mm:ss");
            params.add(new BasicNameValuePair("action", "addContest"));
            params.add(new BasicNameValuePair("lang", new SaveSharedPrefrence().getlang(ContestAddDetailActivityNew.this)));
            params.add(new BasicNameValuePair("c_created_by_id", userdata.user_id));
            params.add(new BasicNameValuePair("c_name", edtName.getText().toString()));
            params.add(new BasicNameValuePair("c_description", edtDesc.getText().toString()));
            params.add(new BasicNameValuePair("c_type", type()));
            params.add(new BasicNameValuePair("c_from_time", TimeUtils.LocalToUtc(FORM_DATE, txtFrom.getText().toString(), "yyyy-MM-dd HH:mm:ss")));
            params.add(new BasicNameValuePair("c_to_time", to));
            params.add(new BasicNameValuePair("c_gift_distribution_time", to));
            params.add(new BasicNameValuePair("c_no_prizes", String.valueOf(prizes)));
            params.add(new BasicNameValuePair("c_payment", SaveSharedPrefrence.getContestPrice(ContestAddDetailActivityNew.this)));
            params.add(new BasicNameValuePair("latitude", SaveSharedPrefrence.getUserLatitute(ContestAddDetailActivityNew.this)));
            params.add(new BasicNameValuePair("longitude", SaveSharedPrefrence.getUserLongitute(ContestAddDetailActivityNew.this)));
            // The request always sends a radius of 50.
            params.add(new BasicNameValuePair("radius", "50"));
            params.add(new BasicNameValuePair("gifts", array.toString()));
        }

        @Override
        protected String doInBackground(Void... voids) {
            return new ServiceHandler().makeServiceCall(Urlcollection.url, 2, params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // With no response the dialog closes and the form stays open without any message.
            if (result == null) {
                return;
            }
            try {
                JSONObject jobj = new JSONObject(result);
                // The server's message is shown for success and failure alike; a null message
                // shows an empty toast.
                Toast.makeText(getApplicationContext(), jobj.isNull("message") ? "" : jobj.getString("message"), Toast.LENGTH_LONG).show();
                if (jobj.getString("status").equals("0")) {
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
