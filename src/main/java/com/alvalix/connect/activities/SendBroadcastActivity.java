/*
 * Runs the screen for creating a broadcast, or for viewing and cancelling one that already exists.
 * For a new broadcast, the user picks a future start, an end, a description and a send count. From
 * these it builds evenly spread send slots and an amount due (count times price), then posts
 * everything to the server. When the server accepts and the price is not zero, a payment choice
 * opens; the payment result is saved to shared preferences and reported back by a background task.
 * The pickers, the spinner listener, getNoOfTimes and sendBroadcast share state through
 * myCalendar, startDate, endDate, value, valueNew, mArr and broadcastId. When started with an
 * extra_item, every input is locked and the button either cancels the broadcast or is hidden.
 */
package com.alvalix.connect.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alvalix.connect.Adapter.SpinnerAdapter;
import com.alvalix.connect.Adapter.TimeSlotAdapter;
import com.alvalix.connect.BroadcastListItem;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.PaytabsConfig;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.TimeIntervalItem;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.WishListItem;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendBroadcastActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Both pickers share this calendar; each time pick rewrites year, month, day, hour and minute,
     * but seconds and milliseconds are never set, so they keep whatever the calendar held when
     * onCreate created it.
     */
    Calendar myCalendar;
    private TextView mTxtStartDate, mTxtEndDate, mTxtStartTime, mTxtEndTime,txtRefundMessage ;
    private ImageView ivBack,mImgStart, mImgEnd;
    Spinner spNoOfTimes;
    private EditText edtDescription;
    SpinnerAdapter adapternoOfTimes;
    /**
     * Only the pickers set these. A non-null startDate is the gate for choosing a count and for
     * isValid, and getNoOfTimes relies on endDate being set whenever startDate is, which
     * setFromDate ensures by always filling a default end.
     */
    private Date startDate, endDate;
    private Button btnSubmit;
    /**
     * onActivityResult uses these request codes to tell the PayPal result apart from the card
     * payment result.
     */
    public static final int PAYPAL_REQUEST_CODE = 123;
    public final int STRIPE_REQUEST_CODE = 124;

    public static PayPalConfiguration config = new PayPalConfiguration()

            .clientId("YOUR_PAYPAL_CLIENT_ID")

            .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION);

    private RecyclerView rvTiming;
    private TimeSlotAdapter mAdapterTimeSlot;
    /**
     * Holds the slots built by getNoOfTimes; sendBroadcast posts this list, not the adapter
     * contents, so it stays empty until a count has been applied to a date range.
     */
    ArrayList<TimeIntervalItem> mArr = new ArrayList<>();
    /**
     * startTime and endTime are kept as dd/MM/yyyy HH:mm:ss text; setToDate parses startTime back
     * to check the order, so while it is still empty that parse fails.
     */
    private String startTime = "", endTime = "", amount = "";
    /**
     * Amount due, computed as the selected count times price; for example, 3 sends at price 2
     * gives 6. It appears in the refund text and the payment dialog and is sent as amount.
     */
    private int valueNew = 0;
    /**
     * Text of the chosen send count; "0" means nothing chosen, which isValid rejects and which
     * stops the pickers from rebuilding slots.
     */
    private String value = "0";


    private TextView tvTitle;

    private BroadcastListItem item;
    /**
     * Filled from the ID in a successful addBroadCast reply and sent later by
     * UpdateBroadcastPayment, so the payment is recorded against that broadcast.
     */
    private String broadcastId = "";
    private String transaction_id = "";
    /**
     * Lets the spinner listener ignore its first callback, so a selection the user did not make
     * does not run the start-date check or show its toast.
     */
    private boolean isFirstTime = true;
    /**
     * Price per send. It may be replaced by the Price extra, and a price of 0 skips payment once
     * the broadcast is created.
     */
    private int price = 2;
    String lang;
    /**
     * Set to true only when an extra_item is shown; it turns the submit button into a cancel
     * action.
     */
    boolean isCancel;

    SaveSharedPrefrence saveSharedPrefrence;

    /**
     * Binds views and listeners, then chooses the mode: with no extra_item the form is editable
     * for a new broadcast; with one, the stored broadcast is shown read-only along with its saved
     * time slots.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_broadcast);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.send_broadcast));
        tvTitle.setVisibility(View.VISIBLE);

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myCalendar = Calendar.getInstance();
        saveSharedPrefrence=new SaveSharedPrefrence();
        lang=saveSharedPrefrence.getlang(this);
        mTxtStartDate = findViewById(R.id.txt_start_date);
        mTxtEndDate = findViewById(R.id.txt_end_date);
        mTxtStartTime = findViewById(R.id.txt_start_time);
        mTxtEndTime = findViewById(R.id.txt_end_time);
        mImgStart = findViewById(R.id.img_start);

        spNoOfTimes = findViewById(R.id.spNoOfTimes);
        txtRefundMessage = findViewById(R.id.txtRefundMessage);

        mImgEnd = findViewById(R.id.img_end);
        edtDescription = findViewById(R.id.et_desc);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        mImgStart.setOnClickListener(this);
        mImgEnd.setOnClickListener(this);

        rvTiming = findViewById(R.id.recycler_view);
        rvTiming.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Tapping the imgSent view in a slot row asks the server to delete that interval by its
        // id; taps on other views in the row do nothing.
        mAdapterTimeSlot = new TimeSlotAdapter(SendBroadcastActivity.this, new TimeSlotAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final TimeIntervalItem item, int pos) {
                if (view.getId() == R.id.imgSent) {

                    // The delete request is sent only when mobile or Wi-Fi reports CONNECTED.
                    if (NetworkUtils.isNetworkAvailable(SendBroadcastActivity.this)) {
                        deleteBroadCastInterval( item.getId());
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
        rvTiming.setAdapter(mAdapterTimeSlot);

        // The listener is set before the adapter, so it is already in place when the spinner
        // delivers its first selection callback.
        adapternoOfTimes = new SpinnerAdapter(this, R.layout.view_spinner_item, Arrays.asList(getResources().getStringArray(R.array.broadcast_arrays)));
        spNoOfTimes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (!isFirstTime) {
                    // A count can be chosen only after a start date; otherwise the spinner is
                    // reset to position 0, a toast asks for dates, and value keeps its previous
                    // text.
                    if (startDate != null ) {

                        // Any entry other than the Select placeholder has to be numeric, since
                        // Integer.valueOf throws on other text; the amount and refund text are
                        // then recalculated and the slots rebuilt for the current range.
                        value = spNoOfTimes.getSelectedItem().toString();
                        if (!value.equalsIgnoreCase("Select")) {
                            valueNew=Integer.valueOf(value)*price;
                            txtRefundMessage.setText("For sending broadcast you will have to pay $"+valueNew+" which is not refundable.");
                            getNoOfTimes();
                        } else {
                            // Back on the placeholder: no count is picked.
                            value = "0";
                        }



                    } else {
                        spNoOfTimes.setSelection(0);
                        Toast.makeText(SendBroadcastActivity.this,"Please select start date and end date firstly.",Toast.LENGTH_LONG).show();
                    }
                }

                // Cleared after every callback, so only the very first one is skipped.
                isFirstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spNoOfTimes.setAdapter(adapternoOfTimes);
        // Extras are read even when there is no item, so the Price extra also applies to new
        // broadcasts.
        if (getIntent().getExtras() != null) {
            item = getIntent().getExtras().getParcelable("extra_item");
            if (item != null) {
                isCancel = true;
                nonEditFields();
                // Stored dates use the MMM dd yyyy h:mma pattern; each one is split into a date
                // label (MMM dd, yyyy) and a time label (h:mma).
                mTxtStartDate.setText(TimeUtils.formatDateTime("MMM dd yyyy h:mma", item.getStartDate(), "MMM dd, yyyy"));
                mTxtStartTime.setText(TimeUtils.formatDateTime("MMM dd yyyy h:mma", item.getStartDate(), "h:mma"));
                mTxtEndDate.setText(TimeUtils.formatDateTime("MMM dd yyyy h:mma", item.getEndDate(), "MMM dd, yyyy"));
                mTxtEndTime.setText(TimeUtils.formatDateTime("MMM dd yyyy h:mma", item.getEndDate(), "h:mma"));
                edtDescription.setText(item.getDescription());

                // The stored count is used directly as a spinner position; parseInt throws if it
                // is not numeric.
                int spinnerPosition = Integer.parseInt(item.getNoOfTime());
                spNoOfTimes.setSelection(spinnerPosition);

                // A broadcast whose isSend is "0" can still be cancelled, so the button becomes
                // Cancel; any other value hides the button entirely.
                if (item.getIsSend().equalsIgnoreCase("0")) {
                    btnSubmit.setText(getString(R.string.cancel));
                } else {
                    btnSubmit.setVisibility(View.GONE);
                }
                mAdapterTimeSlot.addAll(item.timeArr);

            }
            // getIntExtra returns 2 when the extra is missing, which keeps the default price.
            price = (int) getIntent().getIntExtra("Price", 2);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Locks every input while a stored broadcast is viewed; the description colour is forced to
     * black so the text does not take on the disabled colour.
     */
    private void nonEditFields() {
        edtDescription.setEnabled(false);
        mImgEnd.setEnabled(false);
        mImgStart.setEnabled(false);
        spNoOfTimes.setEnabled(false);
        edtDescription.setTextColor(Config.getResourceColor(this, android.R.color.black));
    }

    /**
     * Submit either validates and posts a new broadcast or, in cancel mode, asks for confirmation
     * first; both branches stop with a toast when no network is available.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (!isCancel) {
                    if (isValid()) {
                        if(NetworkUtils.isNetworkAvailable(this)) {
                            sendBroadcast();
                        }else {
                            Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if(NetworkUtils.isNetworkAvailable(this)) {
                        // The network check runs before this dialog appears, and only the Yes
                        // button calls cancelBroadcast; No just closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Are you sure you want to cancel broadcast?");
                        builder.setTitle("Confirm");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                cancelBroadcast();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }else {
                        Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // The start icon opens the start picker, which also fills a default end; the end
            // picker only accepts a value once a start has been set.
            case R.id.img_start:
                setFromDate(mTxtStartDate);
                break;
            case R.id.img_end:
                setToDate(mTxtEndDate);

                break;
        }
    }

    /**
     * Checks start date, then description, then count, and shows a toast only for the first one
     * that fails. endDate has no separate check because accepting a start always sets an end as
     * well.
     */
    private boolean isValid() {

        if (startDate != null) {

            if (!TextUtils.isEmpty(edtDescription.getText().toString())) {
                if (!value.equalsIgnoreCase("0")) {
                    return true;

                }else {
                    Toast.makeText(this, "Please select no. of times.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.enter_description), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.enter_starttime), Toast.LENGTH_LONG).show();
        }
        return false;
    }


    /**
     * Shows a date picker and then a time picker. Only after both are set does it build the chosen
     * moment in myCalendar and accept it if it is after the current time. The date picker's
     * minimum is today, but today with a past time is still possible, which is why the time check
     * follows.
     */
    public void setFromDate(final TextView tv) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, final
                    int year, final int monthOfYear, final int dayOfMonth) {

                        TimePickerDialog tp = new TimePickerDialog(SendBroadcastActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {
                                myCalendar.set(Calendar.YEAR, year);
                                myCalendar.set(Calendar.MONTH, monthOfYear);
                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                myCalendar.set(Calendar.MINUTE, minute);

                                final Calendar cal = Calendar.getInstance();
                                final Date now = cal.getTime();

                                // A moment equal to or before now is rejected with a toast and
                                // leaves every field unchanged.
                                if(now.before(myCalendar.getTime())) {
                                    startDate = myCalendar.getTime();

                                    SimpleDateFormat sdfs = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
                                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy h:mma", Locale.US);
                                    SimpleDateFormat serviceDateformat = new SimpleDateFormat("h:mma", Locale.US);
                                    String selectedDate = sdf.format(myCalendar.getTime());
                                    tv.setText(selectedDate);
                                    mTxtStartTime.setText(serviceDateformat.format(myCalendar.getTime()));
                                    // Any earlier end is cleared first, because a new start always
                                    // replaces it with a fresh default end.
                                    mTxtEndDate.setText("");
                                    mTxtEndTime.setText("");
                                    startTime = sdfs.format(myCalendar.getTime());

                                    // Default end is 20 minutes after the start
                                    myCalendar.set(Calendar.MINUTE, minute + 20);
                                    // Calendar is lenient, so a minute past 59 carries into the
                                    // hour; for example, a 10:50 start gives an 11:10 end.
                                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    endDate = myCalendar.getTime();
                                    endTime = sdfs.format(myCalendar.getTime());
                                    String selectedDate2 = sdf.format(myCalendar.getTime());
                                    mTxtEndDate.setText(selectedDate2);
                                    mTxtEndTime.setText(serviceDateformat.format(myCalendar.getTime()));
                                    // If a count has already been chosen, the slots are rebuilt
                                    // for the new range.
                                    if (!value.equalsIgnoreCase("0")) {
                                        getNoOfTimes();
                                    }




                                } else {

                                    Toast.makeText(SendBroadcastActivity.this, "Start date time should be greater then current date time.", Toast.LENGTH_LONG).show();
                                }


                            }
                        }, c.get(Calendar.HOUR), c.get(Calendar.MINUTE), false);

                        tp.show();


                    }
                }, year, month, day);
        Calendar cal = Calendar.getInstance();

        datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
        datePickerDialog.show();
    }


    /**
     * Shows a date picker and a time picker for the end, then accepts the end only if it is not
     * before the start stored in startTime. When no start has been chosen, startTime is empty, the
     * parse throws ParseException, and no end is set.
     */
    public void setToDate(final TextView tv) {

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(SendBroadcastActivity.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, final
                    int year, final int monthOfYear, final int dayOfMonth) {

                        TimePickerDialog tp = new TimePickerDialog(SendBroadcastActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {
                                myCalendar.set(Calendar.YEAR, year);
                                myCalendar.set(Calendar.MONTH, monthOfYear);
                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                myCalendar.set(Calendar.MINUTE, minute);
                                SimpleDateFormat sdfs = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
                                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy h:mma", Locale.US);
                                SimpleDateFormat serviceDateformat = new SimpleDateFormat("h:mma", Locale.US);
                                Date dateFrom = null;
                                Date dateTo = null;
                                SimpleDateFormat originalFormat = new SimpleDateFormat("MMM dd yyyy h:mma", Locale.ENGLISH);
                                SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

                                try {

                                    dateFrom = targetFormat.parse(startTime);
                                    dateTo = dateFrom;

                                    // An end equal to the start is accepted because after is
                                    // strict; an earlier end shows a toast and leaves endDate and
                                    // its labels as they were.
                                    if(dateTo.after(myCalendar.getTime())) {
                                        Toast.makeText(SendBroadcastActivity.this, getString(R.string.to_date_is_always_greater_than_from_date), Toast.LENGTH_LONG).show();
                                    } else {
                                        endDate = myCalendar.getTime();
                                        endTime = sdfs.format(myCalendar.getTime());
                                        String selectedDate = sdf.format(myCalendar.getTime());
                                        tv.setText(selectedDate);
                                        mTxtEndTime.setText(serviceDateformat.format(myCalendar.getTime()));
                                        // With a count already chosen, the slots are spread again
                                        // over the new range.
                                        if (!value.equalsIgnoreCase("0")) {
                                             getNoOfTimes();
                                        }
                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }



                            }
                        }, c.get(Calendar.HOUR), c.get(Calendar.MINUTE), false);

                        tp.show();


                    }
                }, year, month, day);

        Calendar cal = Calendar.getInstance();
        datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
        datePickerDialog.show();
    }

    // Spreads the chosen number of send times between the start and end dates
    private void getNoOfTimes() {
        // The adapter and mArr are both reset, so repeated calls replace the slots instead of
        // adding to them.
        mAdapterTimeSlot.clear();
        mArr = new ArrayList<>();
        int no = Integer.parseInt(value);
        mArr.add(new TimeIntervalItem("", "", TimeUtils.formatDateTime("MMM dd yyyy h:mma", this.startDate.getTime()), "0"));
        Date currentDate = this.startDate;

        // The first slot is always the start. Each later slot divides the minutes left to the end
        // by the number of slots still to place, so rounding does not build up. For a 10:00 to
        // 11:00 range with a count of 3: 60/3 gives 10:20, then 40/2 gives 10:40, so the end time
        // itself never becomes a slot. A count of 1 gives only the start.
        for (int i = 0; i < no - 1; i++) {
            long difference = endDate.getTime() - currentDate.getTime();
            // The gap is cut to whole minutes before dividing, so leftover seconds are dropped,
            // and the float share is then truncated to whole milliseconds.
            int diffMinutes = (int) (difference / (60 * 1000));
            float distance = (float) diffMinutes / ((no) - i);
            float timeInMilliseconds = distance * (60 * 1000);
            currentDate = new Date(currentDate.getTime() + (long) timeInMilliseconds);
            // Slots are stored as MMM dd yyyy h:mma text, the same pattern sendBroadcast reads
            // when it converts them for the request.
            mArr.add(new TimeIntervalItem("", "", TimeUtils.formatDateTime("MMM dd yyyy h:mma", currentDate.getTime()), "0"));
        }

        mAdapterTimeSlot.addAll(mArr);

    }

    /**
     * Shows the payment choice with the amount valueNew. It opens only after the server has
     * created the broadcast, so broadcastId is already set before any payment flow starts.
     */
    private void CustomDialog() {
        final Dialog dialog = new Dialog(SendBroadcastActivity.this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.payment_selection_dialog_gift);
        Window window = dialog.getWindow();
        window.getDecorView().setBackgroundResource(android.R.color.transparent);

        TextView title_payable_amount=(TextView)dialog.findViewById(R.id.title_payable_amount);
        title_payable_amount.setText(String.format(Locale.getDefault(),getString(R.string.pay_amount_new)+ valueNew + " " + getString(R.string.to_send_broadcast)));

        Button paypal=(Button)dialog.findViewById(R.id.paypal);
        Button stripe=(Button)dialog.findViewById(R.id.stripe);
        Button cancel=(Button)dialog.findViewById(R.id.cancel);

        dialog.show();

        paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Stripe();
                dialog.dismiss();
            }
        });
        stripe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        // Cancel only closes the dialog: no payment request is made and the screen stays open.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
    }


    /**
     * Starts the card payment screen with the amount as text and the configured merchant email;
     * its result comes back to onActivityResult under STRIPE_REQUEST_CODE.
     */
    private void Stripe() {

        Intent intent = new Intent(this, StripePayment.class);
        intent.putExtra("pt_amount",String.valueOf(valueNew));
        intent.putExtra("pt_merchant_email",PaytabsConfig.email);

        startActivityForResult(intent, STRIPE_REQUEST_CODE);

    }
    public void InitPaypal() {
        Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        startService(intent);


        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(valueNew), "USD",
                "Onetimepayment", PayPalPayment.PAYMENT_INTENT_SALE);
        Intent intentPay = new Intent(this, PaymentActivity.class);
        intentPay.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
        startActivityForResult(intentPay, PAYPAL_REQUEST_CODE);
    }

    /**
     * Posts the new broadcast as JSON behind a progress dialog that cannot be dismissed. Start and
     * end are formatted from startDate and endDate as MMM dd, yyyy h:mma, then passed through
     * TimeUtils.LocalToUtc into dd/MM/yyyy HH:mm:ss. The user id and saved location come from
     * shared preferences.
     */
    private void sendBroadcast() {
        final ProgressDialog pDialog = new ProgressDialog(SendBroadcastActivity.this);
        pDialog.setMessage(getResources().getString(R.string.pdialog));
        pDialog.setCancelable(false);
        pDialog.show();

        String url = Urlcollection.urlBroadcastNotification+"&lang="+lang;
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject();
            jsonBody.put("action", "addBroadCast");
            String sD = TimeUtils.formatDateTime("MMM dd, yyyy h:mma", startDate.getTime());
            String eD = TimeUtils.formatDateTime("MMM dd, yyyy h:mma", endDate.getTime());
            jsonBody.put("start_time", TimeUtils.LocalToUtc("MMM dd, yyyy h:mma", sD, "dd/MM/yyyy HH:mm:ss"));
            jsonBody.put("end_time", TimeUtils.LocalToUtc("MMM dd, yyyy h:mma",eD, "dd/MM/yyyy HH:mm:ss"));
            jsonBody.put("description", edtDescription.getText().toString());
            jsonBody.put("no_of_times", value);
            jsonBody.put("latitude", SaveSharedPrefrence.getUserLatitute(SendBroadcastActivity.this));
            jsonBody.put("longitude", SaveSharedPrefrence.getUserLongitute(SendBroadcastActivity.this));
            jsonBody.put("amount", valueNew);
            jsonBody.put("user_id", SaveSharedPrefrence.getUserID(SendBroadcastActivity.this));

            // Each generated slot becomes one entry in time_intervals; when there are no slots, an
            // empty array is sent.
            JSONArray jsonArr = new JSONArray();
            if(mArr.size()>0) {
                for (int i = 0; i < mArr.size(); i++) {
                    JSONObject jO = new JSONObject();
                    jO.put("date_time", mArr.get(i).getDateTime());
                    // The converted value replaces the raw slot text under the same key, so only
                    // the dd/MM/yyyy HH:mm:ss form is sent.
                    jO.put("date_time", TimeUtils.LocalToUtc("MMM dd yyyy h:mma", mArr.get(i).getDateTime(), "dd/MM/yyyy HH:mm:ss"));
                    jsonArr.put(jO);
                }
            }
            jsonBody.put("time_intervals", jsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
                jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                pDialog.dismiss();
                try {
                    // Status "0" means success: the returned ID is kept for the payment update,
                    // then a non-zero price opens the payment choice, while a zero price finishes
                    // with RESULT_OK.
                    if (response.getString("status").equals("0")) {
                        broadcastId = response.getString("ID");
                        if (price != 0) {
                            CustomDialog();
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }

                    } else {
                        // Any other status shows the server message, or an empty toast when the
                        // message is null, and leaves the form open so it can be submitted again.
                        Toast.makeText(getApplicationContext(), !response.isNull("message") ? response.getString("message") : "",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                finish();
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Asks the server to delete one slot by its id. A non-zero status shows the server message,
     * and a request error closes the screen.
     */
    private void deleteBroadCastInterval(String id) {
        final ProgressDialog pDialog = new ProgressDialog(SendBroadcastActivity.this);
        pDialog.setMessage(getResources().getString(R.string.pdialog));
        pDialog.setCancelable(false);
        pDialog.show();

        String url = Urlcollection.urlDeleteBroadCastInterval+"&lang="+lang;
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject();
            jsonBody.put("action", "deleteBroadCastInterval");
            jsonBody.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
                jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                pDialog.dismiss();
                try {
                    if (!response.getString("status").equals("0")) {
                        Toast.makeText(getApplicationContext(), !response.isNull("message") ? response.getString("message") : "",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                finish();
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Deletes the whole broadcast shown in view mode. It relies on item being set, which holds
     * because only the isCancel branch calls it and isCancel is set only together with a non-null
     * item. On status "0" it shows the message and finishes with RESULT_OK.
     */
    private void cancelBroadcast() {
        final ProgressDialog pDialog = new ProgressDialog(SendBroadcastActivity.this);
        pDialog.setMessage(getResources().getString(R.string.pdialog));
        pDialog.setCancelable(false);
        pDialog.show();

        String url = Urlcollection.urlDeleteBroadcast+"&lang="+lang;
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject();
            jsonBody.put("action", "deleteBroadCast");
            jsonBody.put("id", item.getBroadcastId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
                jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                pDialog.dismiss();
                try {
                    if (response.getString("status").equals("0")) {
                        Toast.makeText(SendBroadcastActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), !response.isNull("message") ? response.getString("message") : "",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                finish();
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Handles both payment results. Each successful branch saves the payment type and transaction
     * id to shared preferences before starting UpdateBroadcastPayment, which reads them back from
     * there; reversing that order would send stale values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PAYPAL_REQUEST_CODE) {

            // If the result is OK, i.e. user has proceeded with payment
            if (resultCode == RESULT_OK) {

                // Retrieve the payment confirmation
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);

                if (confirm != null) {
                    try {

                        // The transaction id and state come from the response object inside the
                        // confirmation JSON; a missing key throws, the catch below logs it, and no
                        // update is sent.
                        JSONObject jsonPaymentDetails = confirm.toJSONObject().getJSONObject("response");
                        transaction_id = jsonPaymentDetails.getString("id");
                        String paymentState = jsonPaymentDetails.getString("state");

                        Log.e("paymentExample", "\n\nresponse : " + jsonPaymentDetails);
                        Log.e("paymentExample", "\n" + "transaction_id : " + transaction_id);
                        Log.e("paymentExample", "\n" + "state : " + paymentState);
                        saveSharedPrefrence.savePaymentType(getApplicationContext(),"paypal");
                        saveSharedPrefrence.saveTransactionId(getApplicationContext(),transaction_id);
                        new UpdateBroadcastPayment(this).execute();


                    } catch (Exception e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                    }
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                // A cancelled PayPal payment only shows a toast; the screen stays open and the
                // broadcast stays created.
                Log.e("paymentExample", "The user canceled.");
                Toast.makeText(SendBroadcastActivity.this,getResources().getString(R.string.usercancelerror),Toast.LENGTH_LONG).show();
            }



        }else if (requestCode == STRIPE_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {

                // The card screen returns its transaction id in the id extra; any result code
                // other than RESULT_OK is ignored here.
                transaction_id = data.getStringExtra("id");


                saveSharedPrefrence.savePaymentType(getApplicationContext(),"stripe");
                saveSharedPrefrence.saveTransactionId(getApplicationContext(),transaction_id);

                new UpdateBroadcastPayment(this).execute();

            }
        }
    }

    /**
     * Reports the finished payment to the server off the main thread, posting the broadcast id
     * together with the saved payment mode and transaction id as form fields.
     */
    class UpdateBroadcastPayment extends AsyncTask<Void, Void, String> {
        Context context;
        private boolean st = false;
        ProgressDialog pDialog;
        String result, status, msg;

        UpdateBroadcastPayment(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is built in onPreExecute, which runs on the main thread, so it is already
            // showing before the background call starts.
            pDialog = new ProgressDialog(SendBroadcastActivity.this);
            pDialog.setMessage(getResources().getString(R.string.pdialog));
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(Void... arg0) {


            String url = Urlcollection.url;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "updateBaroadCastPayment"));
            nameValuePairs.add(new BasicNameValuePair("id", broadcastId));
            nameValuePairs.add(new BasicNameValuePair("payment_mode", saveSharedPrefrence.getPaymentType(SendBroadcastActivity.this)));
            nameValuePairs.add(new BasicNameValuePair("transaction_id", saveSharedPrefrence.getTransactionId(SendBroadcastActivity.this)));

            ServiceHandler sh = new ServiceHandler();

            // This call blocks the background thread. A null reply makes doInBackground return
            // null, and onPostExecute then only closes the dialog.
            String jsonStr = sh.makeServiceCall(url, 2, nameValuePairs);
            Log.d("nameValuePairs: ", "> " + nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // status and msg are only stored in fields here; onPostExecute parses the same
                    // text again to decide the outcome.
                    status = jsonObj.getString("status");
                    msg = jsonObj.getString("message");
                    Log.e("msg", msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return jsonStr;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String jsonStr) {
            super.onPostExecute(jsonStr);

            pDialog.dismiss();

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Status "0" confirms the payment: the message is shown and the screen
                    // finishes with RESULT_OK. Any other status shows the message, or nothing when
                    // it is null, and leaves the screen open.
                    if (jsonObj.getString("status").equalsIgnoreCase("0")) {

                        String message = "";
                        if (!jsonObj.isNull("message")) {
                            message = jsonObj.getString("message");

                        }

                        Toast.makeText(SendBroadcastActivity.this, message, Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();


                    } else {

                        String message = "";
                        if (!jsonObj.isNull("message")) {
                            message = jsonObj.getString("message");
                        }
                        Toast.makeText(SendBroadcastActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
