/*
 * Signs a user in or, when the new-user extra is set, registers one. The form fields are posted to
 * Urlcollection.url by a background SignInUp task. onCreate reads the extra once and shapes the
 * form and labels to match. Each tap starts a task that collects the fields on the UI thread,
 * posts them off it, and reads the JSON reply back on the UI thread. A reply with status "0" goes
 * to saveUser, which replaces the stored user in the database and in shared preferences. The
 * screen then opens HomeActivity on a cleared task, while any other status only shows the server's
 * message.
 */
package com.alvalix.connect.intro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.activities.HomeActivity;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign in (login) or, with extra_new_user, sign up (register); the user is then stored as the
 * drawer's SwitchUser stores it and HomeActivity opens.
 */
public class SignInUpMainActivity extends AppCompatActivity {

    /**
     * These views are bound once in onCreate and read later by SignInUp.onPreExecute, so they must
     * be set before any tap can start a task.
     */
    EditText et_first_name, et_last_name, et_phone, et_email, et_password;
    RadioButton radio_seller;
    boolean isNewUser;
    SaveSharedPrefrence sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_up);
        sharedPreferences = new SaveSharedPrefrence();
        // A missing extra defaults to false, which means sign in. This single flag picks the
        // "register" or "login" action, the visibility of the extra fields and the button and
        // title texts.
        isNewUser = getIntent().getBooleanExtra(Config.EXTRA_NEW_USER, false);
        et_first_name = (EditText) findViewById(R.id.et_first_name);
        et_last_name = (EditText) findViewById(R.id.et_last_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        radio_seller = (RadioButton) findViewById(R.id.radio_seller);
        // The lt_sign_up block is visible only when registering and is GONE otherwise, so it takes
        // no space on the sign-in form.
        findViewById(R.id.lt_sign_up).setVisibility(isNewUser ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.txt_title)).setText(isNewUser ? R.string.sign_up : R.string.sign_in);
        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setText(isNewUser ? R.string.sign_up : R.string.sign_in);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask instance can run only once, so each tap builds a new one. The
                // non-cancelable dialog shown in onPreExecute then covers the form until the reply
                // arrives.
                new SignInUp().execute();
            }
        });
    }

    class SignInUp extends AsyncTask<Void, Void, String> {

        ProgressDialog pDialog;
        /**
         * The list belongs to each task instance, so a second tap never resends the fields of an
         * earlier one.
         */
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SignInUpMainActivity.this);
            pDialog.setMessage(getResources().getString(R.string.pdialog));
            pDialog.setCancelable(false);
            pDialog.show();
            params.add(new BasicNameValuePair("action", isNewUser ? "register" : "login"));
            // The email is trimmed but the password is sent exactly as typed, so leading or
            // trailing spaces in a password are kept.
            params.add(new BasicNameValuePair("u_email", et_email.getText().toString().trim()));
            params.add(new BasicNameValuePair("u_password", et_password.getText().toString()));
            params.add(new BasicNameValuePair("device_type", "0"));
            params.add(new BasicNameValuePair("device_token", sharedPreferences.getDeviceToken(SignInUpMainActivity.this)));
            params.add(new BasicNameValuePair("lang", sharedPreferences.getlang(SignInUpMainActivity.this)));
            if (isNewUser) {
                params.add(new BasicNameValuePair("u_first_name", et_first_name.getText().toString().trim()));
                params.add(new BasicNameValuePair("u_last_name", et_last_name.getText().toString().trim()));
                params.add(new BasicNameValuePair("u_phone", et_phone.getText().toString().trim()));
                // The account type goes out as "2" when the seller radio is checked and "1"
                // otherwise. For example, a buyer left unchecked is sent as u_type "1".
                params.add(new BasicNameValuePair("u_type", radio_seller.isChecked() ? "2" : "1"));
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // This runs off the main thread and returns the reply body. A null result is turned
            // into the "server not reachable" toast in onPostExecute.
            return new ServiceHandler().makeServiceCall(Urlcollection.url, 2, params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any branch, so the null path, both status paths and a
            // JSON error all leave the form usable again.
            pDialog.dismiss();
            if (result == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jObj = new JSONObject(result);
                // Only a status of "0", compared ignoring case, counts as success. Any other value
                // falls through to the message toast.
                if (jObj.getString("status").equalsIgnoreCase("0")) {
                    saveUser(jObj.getJSONObject("data"));
                    Intent intent = new Intent(SignInUpMainActivity.this, HomeActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back
                    // on the home screen cannot return to this form. finish also ends this
                    // instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),
                            !jObj.isNull("message") ? jObj.getString("message") : "", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed reply or a missing status or data key only logs the error. The user
                // stays on the form with no message shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Every getString call throws JSONException on a missing key, and that exception propagates to
     * onPostExecute, so HomeActivity is not opened. If a key read before the database write is
     * missing, the stored user is left as it was. If a key used only for preferences is missing,
     * such as u_country_code or u_address, the database row and the preferences set before that
     * key are already replaced.
     */
    private void saveUser(JSONObject data) throws JSONException {
        LoginBean loginBean = new LoginBean();
        loginBean.user_id = data.getString("u_id");
        loginBean.email = data.getString("u_email");
        loginBean.password = data.getString("u_password");
        loginBean.user_type = data.getString("u_type");
        loginBean.u_first_name = data.getString("u_first_name");
        loginBean.u_last_name = data.getString("u_last_name");
        loginBean.u_phone = data.getString("u_phone");
        loginBean.u_country = data.getString("u_country");
        loginBean.u_city = data.getString("u_city");
        loginBean.u_gender = data.getString("u_gender");
        loginBean.u_image = data.getString("u_img");

        DBHelper db = DBHelper.getInstance(this);
        db.open();
        // Deleting before adding keeps exactly one stored user, the one that just signed in.
        db.deleteUser();
        db.addUser(loginBean);
        db.close();
        // The broadcast is sent only after the database is closed, so any receiver that reloads
        // the user reads the new row.
        sendBroadcast(new Intent("ACTION_REFRESH_USER"));

        // Some setters are static and some go through the sharedPreferences instance. Both kinds
        // write the same signed-in profile.
        SaveSharedPrefrence.saveUserID(this, data.getString("u_id"));
        sharedPreferences.saveUserFName(this, data.getString("u_first_name"));
        sharedPreferences.saveUserLName(this, data.getString("u_last_name"));
        sharedPreferences.saveUserPhone(this, data.getString("u_phone"));
        SaveSharedPrefrence.setUserCountryCode(this, data.getString("u_country_code"));
        sharedPreferences.saveUserEmail(this, data.getString("u_email"));
        sharedPreferences.saveUserCountry(this, data.getString("u_country"));
        sharedPreferences.saveUserCity(this, data.getString("u_city"));
        sharedPreferences.saveUserGender(this, data.getString("u_gender"));
        sharedPreferences.saveUserImage(this, data.getString("u_img"));
        sharedPreferences.saveUserType(this, data.getString("u_type"));
        sharedPreferences.saveu_is_notification_sound(this, data.getString("u_is_notification_sound"));
        sharedPreferences.saveUserLatitute(this, data.getString("u_latitute"));
        sharedPreferences.saveUserLongitute(this, data.getString("u_longitute"));
        SaveSharedPrefrence.setUserLocationAddress(this, data.getString("u_address"));
        // The remember flag is stored as the string "true", while the verified flag is a boolean.
        sharedPreferences.saveUserRemember(this, "true");
        SaveSharedPrefrence.saveUserVerified(this, true);
    }
}
