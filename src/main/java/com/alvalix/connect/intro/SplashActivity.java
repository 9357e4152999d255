/*
 * Launch screen that applies the stored app language and then decides which screen comes next.
 * onCreate reads the language from DBHelper and uses Arabic when none is stored. It copies the
 * choice into SaveSharedPrefrence, sets the locale and calls setTransition. setTransition sends
 * verified or guest users to HomeActivity, or to a screen picked by a notification's notify_type
 * extra, and everyone else to FrontScreenActivity. Once contact permissions are granted,
 * doInviteFriend reads device contacts and a server filter on a worker thread, shows InviteDialog
 * on the main thread and routes when the dialog closes. Message and request code 101 route through
 * scheduleTransition's delayed post instead.
 */
package com.alvalix.connect.intro;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.GetSet;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.Utils;
import com.alvalix.connect.activities.BuyerCouponActivity;
import com.alvalix.connect.activities.BuyerGiftActivity;
import com.alvalix.connect.activities.ContestDetailUserActivity;
import com.alvalix.connect.activities.DisplayIncomingAdvertise;
import com.alvalix.connect.activities.HomeActivity;
import com.alvalix.connect.activities.JobDetailNotificationActivity;
import com.alvalix.connect.activities.MyWishListActivity;
import com.alvalix.connect.activities.SellerBroadcastDetailActivity;
import com.alvalix.connect.dbhelper.DBHelper;
import com.alvalix.connect.dialog.InviteDialog;
import com.alvalix.connect.global.Global;
import com.alvalix.connect.model.ContactInfo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : sets the app language and redirects to the next screen
 **/
public class SplashActivity extends AppCompatActivity {

    // Duration of wait
    private static int SPLASH_TIME_OUT = 2000;
    /**
     * Preference helper; setTransition replaces it with a new instance before reading the user
     * type, and doInviteFriend uses it to set the invite flag.
     */
    SaveSharedPrefrence sharedPreferences;
    /**
     * Set to true only by Message, after the dispatcher reports every requested permission as held
     * or granted.
     */
    boolean is_granted = false;
    DBHelper dbHelper;
    /**
     * Starts as an empty Bundle, but onCreate overwrites it with the launch intent's extras, which
     * can be null; setTransition treats null like a launch without a notification.
     */
    private Bundle args = new Bundle();
    private Handler handler;
    /**
     * Posted by scheduleTransition with a SPLASH_TIME_OUT delay, so the routing decision runs
     * about two seconds later on the thread that scheduled it.
     */
    private Runnable startIntent = new Runnable() {
        public void run() {
            setTransition();
        }
    };
    String token;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the splash layout is shown full screen
        // from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        sharedPreferences = new SaveSharedPrefrence();
        String token = FirebaseInstanceId.getInstance().getToken();

        //open dbhelper
        dbHelper = DBHelper.getInstance(this);
        dbHelper.open();
        handler = new Handler();
        // getExtras returns null when the activity starts without extras, as on a plain launcher
        // start; the notification routing in setTransition depends on these extras.
        args = this.getIntent().getExtras();

        //get language from db
        String dblang = dbHelper.getLang();

        // A missing or empty stored language counts as a first run: Arabic is written to both the
        // database and preferences, and the "ar" locale is applied.
        if (dblang == null || dblang.length() < 1)
        {
            dbHelper.setLang("arabic");
            SaveSharedPrefrence pr = new SaveSharedPrefrence();
            pr.savelang(this, "arabic");
            setLocaleNew("ar");
            dbHelper.close();
        }
        else
        {
            // Only the exact value "english" selects English; any other stored value applies "ar"
            // and stores "arabic" in preferences, while the database value stays as it was.
            if (dblang.equals("english"))
            {
                SaveSharedPrefrence pr = new SaveSharedPrefrence();
                pr.savelang(SplashActivity.this,"english");
                setLocaleNew("en");
            }
            else {
                setLocaleNew("ar");
                SaveSharedPrefrence pr = new SaveSharedPrefrence();
                pr.savelang(SplashActivity.this,"arabic");
            }
        }

        sharedPreferences.getPassInvite(SplashActivity.this);
        // Routing happens right away here, with no splash delay.
        setTransition();

    }


    /**
     * Sets the invite flag first, then reads contacts and asks the server which ones to offer on a
     * worker thread, because filterContactsList makes a blocking network call. Dialog work is
     * posted back to the main looper. Each outcome ends in setTransition: no candidates, a
     * selection, or a cancel. Reading contacts needs READ_CONTACTS, which
     * onRequestPermissionsResult checks before calling this.
     */
    private void doInviteFriend() {
        sharedPreferences.setPassInvite(SplashActivity.this);

        new Thread() {
            @Override
            public void run() {

                //Get contact list from smartphone
                List<ContactInfo> syncList = getRawContactsIdList();

                //check registered user and get non register user
                final List<ContactInfo> finalContactDTOList = filterContactsList(syncList);

                // An empty result skips the dialog and routes straight on. This happens when no
                // contact has a usable mobile number or the server list has no entries.
                if(finalContactDTOList.size()>0) {

                    // InviteDialog is built and shown from the main looper rather than from this
                    // worker thread.
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            //Display select invite dialog
                            InviteDialog inviteDialog = new InviteDialog(SplashActivity.this, new InviteDialog.Callback() {
                                @Override
                                public void onSelect(List<ContactInfo> contactInfoList) {

                                    //call api to invite friends
                                    new Thread() {
                                        public void run() {
                                            String url = Urlcollection.url;

                                            List<NameValuePair> para_url = new ArrayList<>();

                                            Gson gson = new Gson();

                                            para_url.add(new BasicNameValuePair("action", "invite_member"));
                                            // The selected contacts go out as a single Gson JSON
                                            // string in the numbers parameter.
                                            para_url.add(new BasicNameValuePair("numbers", gson.toJson(contactInfoList)));

                                            ServiceHandler sh = new ServiceHandler();
                                            sh.makeServiceCall(url,2,para_url);
                                        }
                                    }.start();


                                    setTransition();
                                }

                                @Override
                                public void onCancel() {
                                    // Closing the dialog without a choice still moves on to the
                                    // next screen.
                                    setTransition();
                                }
                            },finalContactDTOList,false,0);
                            inviteDialog.show();
                        }
                    });

                }else {
                    // Routing is posted to the main looper on this path too, matching the dialog
                    // path.
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setTransition();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Turns raw contacts into unique international numbers and asks the server which of them to
     * offer. It makes a blocking network call, so it must run off the main thread. It returns the
     * server's list when the reply has status 0 and the normalized local list otherwise. It never
     * returns null.
     */
    private List<ContactInfo> filterContactsList(List<ContactInfo> listApp) {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // This will give me country code like CA, IN, US ...
        String countryCode= tm.getNetworkCountryIso();

        // Replace the country code with the dialing code of the country
        String[] countries = getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countries.length; i++) {
            String country = countries[i];
            // Each CountryCodes entry is read as a dialing code, a comma, then an ISO code, so an
            // entry shaped like "91,IN" turns a network ISO of "in" into "91". Every entry needs a
            // comma, or indexing [1] throws. With no match, countryCode keeps the ISO letters, and
            // IsValidatePhoneNumber then rejects every national number.
            String[] cntry = country.split(",");
            if (cntry[1].trim().toLowerCase().equals(countryCode.toLowerCase())) {
                countryCode = country.split(",")[0].trim();
                break;
            }
        }
        // Output list in first-seen order, holding new ContactInfo objects rather than the ones
        // read from the device.
        List<ContactInfo> listAppLocal= new ArrayList<>();

        // Keyed by normalized number, so two contacts that share a number yield one entry.
        Map<String,ContactInfo> mapPhone = new HashMap<>();
        for (ContactInfo contactInfo : listApp) {
            String phoneNumber = contactInfo.phone_number;
            // contacts without a mobile number have no phone to invite
            if (phoneNumber == null) {
                continue;
            }
            // Example: "00 44 7911-123456" loses its spaces and dashes to become "00447911123456",
            // and the 00 prefix then becomes "+447911123456". A number already starting with + is
            // kept as is, without validation.
            phoneNumber = phoneNumber.replace(" ","");
            phoneNumber = phoneNumber.replace("-","");
            if(phoneNumber.startsWith("00")) {
                phoneNumber = "+"+phoneNumber.substring(2);
            }
            // A number without + is treated as national. With countryCode "91", "98765 43210"
            // becomes "+919876543210" only if libphonenumber accepts it for that region; otherwise
            // the contact is dropped.
            if(!phoneNumber.startsWith("+")) {
                if(IsValidatePhoneNumber(countryCode,phoneNumber)) {
                    phoneNumber = "+"+countryCode+phoneNumber;
                }else {
                    continue;
                }
            }

            // The first contact seen for a number keeps its display name; later contacts with the
            // same normalized number are skipped.
            ContactInfo normalized = mapPhone.get(phoneNumber);
            if(normalized==null) {
                normalized = new ContactInfo();
                normalized.phone_number = phoneNumber;
                normalized.display_name = contactInfo.display_name;
                listAppLocal.add(normalized);
                mapPhone.put(phoneNumber,normalized);
            }
        }

        Gson gson = new Gson();

        String url = Urlcollection.url;

        List<NameValuePair> para_url = new ArrayList<>();

        para_url.add(new BasicNameValuePair("action", "filterContactList"));
        para_url.add(new BasicNameValuePair("numbers", gson.toJson(listAppLocal)));

        ServiceHandler sh = new ServiceHandler();
        // Blocking request; the server receives the deduplicated, normalized list, and its reply
        // decides what the dialog offers.
        String jsonStr = sh.makeServiceCall(url,2,para_url);
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // Only status 0 replaces the local list with the server's "list". A null reply,
                // any other status or a JSON error leaves the normalized local list to be returned
                // instead.
                if (jsonObj.getInt("status")==0) {
                    JSONArray jsonArray = jsonObj.getJSONArray("list");
                    // Cleared before refilling so the result holds only server entries; if parsing
                    // fails midway, the entries read before the failure remain.
                    listAppLocal.clear();

                    for (int i=0;i<jsonArray.length();i++) {
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.phone_number = jsonArray.getJSONObject(i).getString("phone_number");
                        contactInfo.display_name = jsonArray.getJSONObject(i).getString("display_name");
                        listAppLocal.add(contactInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return listAppLocal;
    }


    /**
     * Checks a national number against the region of a numeric dialing code. A countryCode that
     * is not a number (empty with no network, or an ISO code missing from CountryCodes) gives
     * false. An unknown dialing code yields libphonenumber's "ZZ" region, so national numbers
     * fail to parse and the result is false.
     */
    public static boolean IsValidatePhoneNumber(String countryCode, String phoneNo)
    {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        Phonenumber.PhoneNumber phoneNumber = null;
        try
        {
            // A dialing code such as "91" maps to its region code, and the national number is then
            // parsed as a number of that region.
            String iso = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
            phoneNumber = phoneUtil.parse(phoneNo, iso);
        }
        catch (NumberParseException | NumberFormatException e)
        {
            System.err.println(e);
        }

        if (phoneNumber == null)
            return false;

        // Parsing alone accepts many malformed numbers; isValidNumber also checks the number
        // against the region's known length and prefix patterns.
        if (!(phoneUtil.isValidNumber(phoneNumber)))
        {
            return false;
        }
        return true;
    }

    /**
     * Reads every row of the contacts Data table and folds the rows into one ContactInfo per
     * CONTACT_ID, in the order each contact first appears. Only mobile phone rows and structured
     * name rows fill fields, so a contact with only other kinds of data still gets an entry
     * without a mobile number. Any exception stops the scan and returns the contacts gathered so
     * far. The cursor is closed in every case.
     */
    private List<ContactInfo> getRawContactsIdList() {
        Map<Integer,ContactInfo> mapContactIdContactInfo = new HashMap<Integer,ContactInfo>();
        List<ContactInfo> listContactInfo = new ArrayList<>();

        ContentResolver resolver = getContentResolver();

        // Phone.NUMBER and StructuredName.DISPLAY_NAME both name the data1 column, so the name
        // lookup below finds its value in this projection; DATA2 carries the phone type on phone
        // rows.
        String columns[] = { ContactsContract.Data.CONTACT_ID , ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.Data.DATA2};

        Cursor cursor = null;
        try {

            // No selection and no sort order, so rows of every mimetype for every contact come
            // back and are sorted out in the loop.
            cursor = resolver.query( ContactsContract.Data.CONTENT_URI, columns, null, null, null );
            if(cursor!=null) {

                if (cursor.moveToFirst()) {
                    do {
                        int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));

                        ContactInfo contactInfo = mapContactIdContactInfo.get(contactId);

                        if(contactInfo==null) {
                            contactInfo = new ContactInfo();

                            mapContactIdContactInfo.put(contactId,contactInfo);
                            listContactInfo.add(contactInfo);
                        }

                        String mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));

                        // Rows of other mimetypes match no case, but they have already created the
                        // contact's entry above.
                        switch (mimeType) {
                            case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:

                                int phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2));

                                // A later mobile row for the same contact overwrites an earlier
                                // one. A contact with no mobile row keeps an empty phone_number.
                                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                    contactInfo.phone_number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                break;

                            case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                                contactInfo.display_name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));

                                break;
                        }

                    } while (cursor.moveToNext());
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        }finally {

            if( cursor != null ) {
                cursor.close();
            }
        }

        return listContactInfo;
    }

    /**
     * Formats one cursor row as "label : value" strings chosen by its mimetype; an unknown
     * mimetype yields an empty list. The cursor must sit on a row, and its projection must include
     * the columns each case reads. The postal, SIP address and website cases label their type
     * through getEmailTypeString, so only values equal to Email.TYPE_HOME or Email.TYPE_WORK get a
     * label.
     */
    private List<String> getColumnValueByMimetype(Cursor pCursor,String pMineType)
    {
        int colIdx = 0;
        String colVal = null;
        int phoneType = 0;
        String phoneTypeStr = null;
        List<String> retList = new ArrayList<String>();

        switch(pMineType)
        {
            case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:

                // Get phone number.
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                colVal = pCursor.getString(colIdx);
                retList.add("Phone Number : " + colVal);

                // Get phone number type.
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2);
                phoneType = pCursor.getInt(colIdx);
                retList.add("Phone Type Integer : " + phoneType);

                // Get phone number string type.
                phoneTypeStr = getPhoneTypeString(phoneType);
                retList.add("Phone Type String : " + phoneTypeStr);
                break;

            case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:

                // Get Email address
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                colVal = pCursor.getString(colIdx);
                retList.add("Email Address : " + colVal);

                // Get Email type
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA2);
                phoneType = pCursor.getInt(colIdx);
                retList.add("Email Int Type : " + phoneType);

                phoneTypeStr = getEmailTypeString(phoneType);
                retList.add("Email String Type : " + phoneTypeStr);
                break;

            case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:

                // Get Names
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
                colVal = pCursor.getString(colIdx);
                retList.add("Display Name : " + colVal);

                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                colVal = pCursor.getString(colIdx);
                retList.add("Given Name : " + colVal);

                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
                colVal = pCursor.getString(colIdx);
                retList.add("Family Name : " + colVal);
                break;

            case ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE:
                // Get nick name
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME);
                colVal = pCursor.getString(colIdx);
                retList.add("Nick name : " + colVal);
                break;
            case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                //get Postal address
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
                colVal = pCursor.getString(colIdx);
                retList.add("Country : " + colVal);

                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY);
                colVal = pCursor.getString(colIdx);
                retList.add("City : " + colVal);

                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION);
                colVal = pCursor.getString(colIdx);
                retList.add("Region : " + colVal);

                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
                colVal = pCursor.getString(colIdx);
                retList.add("Street : " + colVal);

                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
                colVal = pCursor.getString(colIdx);
                retList.add("Postcode : " + colVal);

                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
                phoneType = pCursor.getInt(colIdx);
                retList.add("Post Type Integer : " + phoneType);

                phoneTypeStr = getEmailTypeString(phoneType);
                retList.add("Post Type String : " + phoneTypeStr);
                break;
            case ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE:
                // Get group row id
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID);
                int groupId = pCursor.getInt(colIdx);
                retList.add("Group ID : " + groupId);
                break;
            case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:

                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
                String company = pCursor.getString(colIdx);
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT);
                String department = pCursor.getString(colIdx);
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE);
                String title = pCursor.getString(colIdx);
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION);
                String jobDescription = pCursor.getString(colIdx);
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION);
                String officeLocation = pCursor.getString(colIdx);

                retList.add("Company : " + company);
                retList.add("department : " + department);
                retList.add("Title : " + title);
                retList.add("Job Description : " + jobDescription);
                retList.add("Office Location : " + officeLocation);
                break;

            case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO);
                colVal = pCursor.getString(colIdx);
                retList.add("Photo : " + colVal);

                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID);
                colVal = pCursor.getString(colIdx);
                retList.add("Photo File Id: " + colVal);
                break;

            case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE);
                colVal = pCursor.getString(colIdx);
                retList.add("Note : " + colVal);
                break;

            case ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE:
                // Get sip address
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS);
                colVal = pCursor.getString(colIdx);
                retList.add("Address : " + colVal);

                // Get sip address type
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.TYPE);
                phoneType = pCursor.getInt(colIdx);
                retList.add("Address Type Integer : " + phoneType);

                // Get sip address type label
                phoneTypeStr = getEmailTypeString(phoneType);
                retList.add("Address Type String : " + phoneTypeStr);
                break;

            case ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL);
                colVal = pCursor.getString(colIdx);
                retList.add("Website Url : " + colVal);

                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE);
                phoneType = pCursor.getInt(colIdx);
                retList.add("Website Type Integer : " + phoneType);

                phoneTypeStr = getEmailTypeString(phoneType);
                retList.add("Website Type String : " + phoneTypeStr);
                break;

            case ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE:
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL);
                String protocol = pCursor.getString(colIdx);
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);
                String imId = pCursor.getString(colIdx);

                retList.add("IM Protocol : " + protocol);
                retList.add("IM ID : " + imId);
                break;

            case ContactsContract.CommonDataKinds.Identity.CONTENT_ITEM_TYPE:
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Identity.IDENTITY);
                String identity = pCursor.getString(colIdx);
                colIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Identity.NAMESPACE);
                String identityNamespace = pCursor.getString(colIdx);

                retList.add("Identity : " + identity);
                retList.add("Identity Namespace : " + identityNamespace);
                break;

            default:
                break;
        }

        return retList;

    }

    /**
     * Maps Email.TYPE_HOME and Email.TYPE_WORK to "Home" and "Work"; every other value, custom
     * types included, gives an empty string.
     */
    private String getEmailTypeString(int pTypeInt)
    {
        String ret = "";
        if(ContactsContract.CommonDataKinds.Email.TYPE_HOME == pTypeInt)
        {
            ret = "Home";
        }else if(ContactsContract.CommonDataKinds.Email.TYPE_WORK == pTypeInt)
        {
            ret = "Work";
        }

        return ret;
    }


    /**
     * Names the home, work and mobile phone types; any other type, such as fax or custom, gives an
     * empty string.
     */
    private String getPhoneTypeString(int pPhoneTypeInt)
    {
        String ret = "";

        if(ContactsContract.CommonDataKinds.Phone.TYPE_HOME == pPhoneTypeInt)
        {
            ret = "Home";
        }else if(ContactsContract.CommonDataKinds.Phone.TYPE_WORK == pPhoneTypeInt)
        {
            ret = "Work";
        }else if(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE == pPhoneTypeInt)
        {
            ret = "Mobile";
        }
        return ret;
    }

    /**
     * For the contact request code the result arrays are not used; both permissions are checked
     * again directly, so the outcome reflects their current state. With both granted, the invite
     * flow starts and routes when done; otherwise routing happens at once. Other request codes do
     * nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Global.PERMISSIONS_REQUEST_CONTACT: {
                boolean read_contacts = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
                boolean write_contacts = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED);

                if (read_contacts && write_contacts) {
                    doInviteFriend();
                }else {
                    setTransition();
                }
            }
        }
    }

    /**
     * Sets the process default locale and pushes a configuration with that locale into the base
     * context's resources. Strings loaded afterwards then come from that language's resource
     * folders, for example values-ar for "ar".
     */
    public void setLocaleNew(String lang)
    {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Decides and starts the next screen, then finishes the splash so it does not stay on the back
     * stack. Signed-in or guest users go to HomeActivity unless the launch extras carry
     * notify_type, in which case that value picks the screen.
     */
    private void setTransition() {

        String userID = SaveSharedPrefrence.getUserID(getApplicationContext());
        sharedPreferences = new SaveSharedPrefrence();
        String user_type = sharedPreferences.getUserType(getApplicationContext());
        String token = FirebaseInstanceId.getInstance().getToken();
        boolean isVerified = SaveSharedPrefrence.isUserVerified(SplashActivity.this);

        // A user counts as signed in when the stored ID is non-empty, not "-1" and verified, or
        // when the guest flag is set. Everyone else goes to FrontScreenActivity.
        if (
                        (!TextUtils.isEmpty(userID) && (!userID.equalsIgnoreCase("-1") ) && (SaveSharedPrefrence.isUserVerified(this))) || SaveSharedPrefrence.isGuestUser(this)){

                // No extras means an ordinary launch, which opens HomeActivity.
                if (args != null) {
                    Intent i = new Intent();
                    if (args.containsKey("notify_type"))
                    {
                        // post_id is stored in GetSet under both setters and in Utils before any
                        // screen starts. Several branches below pass no extras at all.
                        GetSet getSet = GetSet.getInstance();
                        String postID = args.getString("post_id");
                        getSet.setjs_id(postID);
                        getSet.setc_id(postID);
                        Utils.post_id = postID;
                        Utils.c_type = user_type;
                        String notificationType = args.getString("notify_type");
                        // notify_type is compared as a string. "9" or "6" opens
                        // DisplayIncomingAdvertise with the post ID as type_id, "12" opens
                        // MyWishListActivity and "8" opens BuyerGiftActivity. "10" or "11" opens
                        // contest detail, "13" opens BuyerCouponActivity and "14" opens
                        // SellerBroadcastDetailActivity. Any other value opens
                        // JobDetailNotificationActivity.
                        if (notificationType.equals("9") || notificationType.equals("6"))
                        {
                            Intent realIntent = new Intent(SplashActivity.this,DisplayIncomingAdvertise.class);
                            realIntent.putExtra("type_id",postID);
                            startActivity(realIntent);
                        }
                        else if(notificationType.equals("12"))
                        {
                            Intent realIntent = new Intent(SplashActivity.this,MyWishListActivity.class);
                            startActivity(realIntent);
                        }
                        else if(notificationType.equals("8"))
                        {
                            Intent realIntent = new Intent(SplashActivity.this,BuyerGiftActivity.class);
                            startActivity(realIntent);
                        }
                        else if(notificationType.equals("10") ||  notificationType.equals("11"))
                        {
                            // User types "1", "2" and "3" all get the same contest detail intent;
                            // any other type opens HomeActivity instead.
                            if (user_type.equalsIgnoreCase("1"))
                            {
                                Intent intent = new Intent(SplashActivity.this, ContestDetailUserActivity.class);
                                intent.putExtra("extra_from","Notification");
                                intent.putExtra("contest_id",postID);
                                intent.putExtra("c_type",user_type);
                                startActivity(intent);
                            }
                            else if (user_type.equalsIgnoreCase("2"))
                            {
                                Intent intent = new Intent(SplashActivity.this, ContestDetailUserActivity.class);
                                intent.putExtra("extra_from","Notification");
                                intent.putExtra("contest_id",postID);
                                intent.putExtra("c_type",user_type);
                                startActivity(intent);
                            }
                            else if (user_type.equalsIgnoreCase("3"))
                            {
                                Intent intent = new Intent(SplashActivity.this, ContestDetailUserActivity.class);
                                intent.putExtra("extra_from","Notification");
                                intent.putExtra("contest_id",postID);
                                intent.putExtra("c_type",user_type);
                                startActivity(intent);
                            }
                            else
                            {
                                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                finish();
                            }
                        }
                        else if(notificationType.equals("13"))
                        {
                            Intent realIntent = new Intent(SplashActivity.this,BuyerCouponActivity.class);
                            startActivity(realIntent);
                        }
                        else if(notificationType.equals("14"))
                        {

                            Intent intent = new Intent(SplashActivity.this, SellerBroadcastDetailActivity.class);
                            intent.putExtra("extra_item",postID);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent realIntent = new Intent(SplashActivity.this,JobDetailNotificationActivity.class);
                            startActivity(realIntent);
                        }
                        // Reached after every notify_type branch, so the splash closes whichever
                        // screen was opened.
                        finish();
                    }
                    else {
                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                        finish();
                    }

                }
                else
                {
                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    finish();
                }



        } else {
            startActivity(new Intent(SplashActivity.this, FrontScreenActivity.class));
            finish();
        }


    }

    /**
     * Makes a new Handler on the calling thread's looper and posts startIntent after
     * SPLASH_TIME_OUT, 2000 ms, so the delayed setTransition runs on that thread. Message and
     * onActivityResult call it.
     */
    void scheduleTransition() {

        handler = new Handler();
        handler.postDelayed(startIntent, SPLASH_TIME_OUT);
    }

    @Override
    protected void onResume() {
        // The same receiver is registered for two local actions, "registrationComplete" and
        // "pushNotification"; onPause unregisters it, so it only listens while the activity is in
        // the foreground.
        super.onResume();

            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));

            // register new push message receiver
            // by doing this, the activity will be notified each time a new message arrives
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));


    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);


        super.onPause();
    }


    public static final int PERMISSION_ACCESS_COARSE_LOCATION = 1;

    /**
     * Called by the dispatcher once every requested permission is held or granted; routes after
     * the splash delay rather than at once.
     */
    void Message() {
        // NOTE: Perform action that requires the permission.
        // If this is run by PermissionsDispatcher, the permission will have been granted
        is_granted = true;
        scheduleTransition();
    }


    /**
     * Dispatcher callback for a denial where Android would still show the prompt again; closes the
     * splash without routing anywhere.
     */
    void MessageDenied() {
        Toast.makeText(this, "Please grant all permissions", Toast.LENGTH_LONG).show();
        finish();
    }


    /**
     * Dispatcher callback for a denial Android will no longer prompt for, so the user can only
     * grant it in settings; the splash closes.
     */
    void MessageNeverAskAgain() {
        Toast.makeText(this, "Please allow location and external storage permissions from app settings.", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // The result code and data are ignored; any return from request 101 schedules the delayed
        // routing.
        if (requestCode == 101) {
            scheduleTransition();
        }

    }

}
