/*
 * Form screen for a new wish. onCreate binds the fields, sets the default date range and builds a
 * horizontal image strip whose last tile opens the system image picker. A picked image is scaled
 * down, saved to a file by ResizeImage and inserted before that tile, and tapping a picked tile
 * removes it. submit checks the title and the dates, collects the fields in a fixed order together
 * with each file path, and hands them to AddWishList. That task posts a multipart request to
 * Urlcollection.url and shows upload progress.
 */
package com.alvalix.connect.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.Adapter.CreateWishListAdapter;
import com.alvalix.connect.AndroidMultiPartEntity;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.ResizeImage;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.WishListAddImageItem;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Create a wish (drawer): title, amount, contact, radius, dates, offer types and photos, sent with
 * the photo files to addWishList; the new wish then shows in MyWishListActivity.
 */
public class AddWishListActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int PICK_IMAGE = 101;

    private CreateWishListAdapter mAdapter;
    private EditText edtTitle, edtAmount, edtContact, edtRadius;
    private TextView txtStartDate, txtEndDate;
    private CheckBox cbFixedPrice, cbBestOffer, cbSwapable;
    private ProgressBar progressBar;
    private View btnSubmit;
    /**
     * Both calendars start at the current time of day. pickDate changes only the date, so the time
     * part stays whatever it was when the screen opened.
     */
    private Calendar start = Calendar.getInstance();
    private Calendar end = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wish_list);
        setTitle(R.string.create_wish_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edtTitle = (EditText) findViewById(R.id.edt_title);
        edtAmount = (EditText) findViewById(R.id.edt_amount);
        edtContact = (EditText) findViewById(R.id.edt_contact);
        edtRadius = (EditText) findViewById(R.id.edt_radius);
        txtStartDate = (TextView) findViewById(R.id.txt_start_date);
        txtEndDate = (TextView) findViewById(R.id.txt_end_date);
        cbFixedPrice = (CheckBox) findViewById(R.id.cb_fixed_price);
        cbBestOffer = (CheckBox) findViewById(R.id.cb_best_offer);
        cbSwapable = (CheckBox) findViewById(R.id.cb_swapable);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        btnSubmit = findViewById(R.id.btn_submit);

        // The end date defaults to a week after the start. Opened on the 3rd, the end is the 10th,
        // and Calendar.add rolls into the next month when needed.
        end.add(Calendar.DAY_OF_MONTH, 7);
        showDates();
        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(start);
            }
        });
        txtEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(end);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new CreateWishListAdapter(this, new CreateWishListAdapter.OnWishListItemClickListener() {
            @Override
            public void onItemClick(View view, WishListAddImageItem item, int position) {
                // A picked-image tile is removed when tapped. The add tile opens any app that
                // returns image content.
                if (item.isFile()) {
                    mAdapter.remove(item);
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
                }
            }
        });
        // the "add" tile stays last
        mAdapter.add(new WishListAddImageItem("", false), 0);
        recyclerView.setAdapter(mAdapter);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDates() {
        // This date format is for display only, in the device locale. The values sent to the
        // server use the UTC format in submit.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        txtStartDate.setText(getString(R.string.starttime) + ": " + format.format(start.getTime()));
        txtEndDate.setText(getString(R.string.endtime) + ": " + format.format(end.getTime()));
    }

    private void pickDate(final Calendar calendar) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker and Calendar both count months from 0, so the month passes through
                // unchanged. Hour and minute keep their earlier values.
                calendar.set(year, month, day);
                showDates();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getData() can be null when the picker returns no content, and such a result is ignored.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                ResizeImage resizeImage = new ResizeImage();
                // Scales by a whole-number factor. A sample of 2 turns a 3000x2000 bitmap into
                // 1500x1000, and a sample of 1 or less leaves it unchanged.
                int sample = resizeImage.calculateInSampleSize(bitmap, 1024, 1024);
                if (sample > 1) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / sample, bitmap.getHeight() / sample, true);
                }
                String path = resizeImage.resizeFile(this, "wish.jpg", bitmap, false);
                // Inserting at count minus 1 keeps the add tile last. With two photos and the add
                // tile (count 3), the new photo goes to index 2 and the add tile moves to index 3.
                mAdapter.add(new WishListAddImageItem(path, true), mAdapter.getItemCount() - 1);
            } catch (Exception e) {
                // Any failure while reading, scaling or saving drops this pick, and the strip
                // stays as it was.
                e.printStackTrace();
            }
        }
    }

    private void submit() {
        if (edtTitle.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getString(R.string.enter_wish_title), Toast.LENGTH_LONG).show();
            return;
        }
        // The end must be strictly after the start, so equal instants are rejected.
        if (!end.after(start)) {
            Toast.makeText(this, getString(R.string.to_date_is_always_greater_than_from_date), Toast.LENGTH_LONG).show();
            return;
        }
        // Times are sent in UTC with Locale.US so the digits are always ASCII. For example, 14:00
        // on a UTC+3 device is sent as 11:00.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // LinkedHashMap keeps insertion order, so the parts are written with "action" first and
        // then the fields as listed.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("action", "addWishList");
        // The user id and coordinates come from preferences and are "" if they were never saved.
        // They are sent as they are, without a check.
        fields.put("user_id", SaveSharedPrefrence.getUserID(this));
        fields.put("title", edtTitle.getText().toString().trim());
        fields.put("amount", edtAmount.getText().toString().trim());
        fields.put("contact_no", edtContact.getText().toString().trim());
        fields.put("radius", edtRadius.getText().toString().trim());
        fields.put("start_time", utc.format(start.getTime()));
        fields.put("end_time", utc.format(end.getTime()));
        fields.put("latitude", SaveSharedPrefrence.getUserLatitute(this));
        fields.put("longitude", SaveSharedPrefrence.getUserLongitute(this));
        // Each checkbox is sent as "1" when checked and "0" when not.
        fields.put("fixed_price", cbFixedPrice.isChecked() ? "1" : "0");
        fields.put("best_offer", cbBestOffer.isChecked() ? "1" : "0");
        fields.put("swapable", cbSwapable.isChecked() ? "1" : "0");
        ArrayList<String> files = new ArrayList<>();
        // Only picked-image tiles are collected, which leaves out the add tile.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItemAt(i).isFile()) {
                files.add(mAdapter.getItemAt(i).getImage());
            }
        }
        new AddWishList(fields, files).execute();
    }

    class AddWishList extends AsyncTask<Void, Integer, String> {

        Map<String, String> fields;
        ArrayList<String> files;
        /**
         * Set before any bytes are written, because the progress callback divides by it.
         */
        long totalSize;

        AddWishList(Map<String, String> fields, ArrayList<String> files) {
            this.fields = fields;
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            btnSubmit.setEnabled(false);
        }

        @Override
        protected String doInBackground(Void... args) {
            HttpURLConnection conn = null;
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        // Converts num into a percentage of totalSize. For example, num 250000 of
                        // totalSize 1000000 gives 25.
                        publishProgress((int) ((num / (float) totalSize) * 100));
                    }
                });
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    // Text parts are declared as UTF-8, so non-ASCII titles arrive intact.
                    entity.addPart(field.getKey(), new StringBody(field.getValue(), ContentType.create("text/plain", "UTF-8")));
                }
                for (String file : files) {
                    // Every image is added as another part with the same name "images".
                    entity.addPart("images", new FileBody(new File(file)));
                }
                // Taken only after all parts are added, so the total covers text parts and files
                // together.
                totalSize = entity.getContentLength();

                conn = (HttpURLConnection) new URL(Urlcollection.url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // The content type carries the multipart boundary, so it must come from the same
                // entity that writes the body.
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                OutputStream out = conn.getOutputStream();
                // No streaming mode is set, so HttpURLConnection buffers the whole body before
                // sending it. Progress therefore tracks writes into that buffer.
                entity.writeTo(out);
                out.close();

                // An HTTP error status makes this throw, which returns null, and onPostExecute
                // then shows the server-not-reachable message.
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) != -1; ) {
                    buf.write(b, 0, n);
                }
                in.close();
                return buf.toString("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread with the latest percentage.
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Hides the progress bar and re-enables submit in every outcome, including a null or
            // malformed response.
            progressBar.setVisibility(View.GONE);
            btnSubmit.setEnabled(true);
            if (response == null) {
                Toast.makeText(AddWishListActivity.this, getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jobj = new JSONObject(response);
                // The server's message is shown whatever the status. Only status "0" opens
                // MyWishListActivity and closes this screen.
                Toast.makeText(AddWishListActivity.this, jobj.getString("message"), Toast.LENGTH_LONG).show();
                if (jobj.getString("status").equals("0")) {
                    startActivity(new Intent(AddWishListActivity.this, MyWishListActivity.class));
                    finish();
                }
            } catch (JSONException e) {
                // If the JSON is malformed or a key is missing, the screen stays open and the form
                // keeps its contents for another try.
                e.printStackTrace();
            }
        }
    }
}
