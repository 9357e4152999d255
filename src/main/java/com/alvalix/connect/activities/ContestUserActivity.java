/*
 * Lists the users of one contest and lets the current user send them the contest gift or declare
 * them winners. onCreate reads the contest fields from the launching Intent and starts one of two
 * loads. getAllGiftUser fetches users who already hold the gift. GetContestUserService fetches the
 * contest's candidates into list, and for contest type 1 with more candidates than count it draws
 * count of them at random with randomIndex. Both loads end by putting a ContestUserListAdapter on
 * recycler_users. The ids gathered in the shared arrUsers array are what sendGifts posts; on
 * success it closes with RESULT_OK and passes the same ids to sendGiftAssignNotify.
 */
package com.alvalix.connect.activities;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.Adapter.ContestUserListAdapter;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a stored user row in DBHelper and the contest extras in its Intent. Without a contest_type
 * extra, neither load starts and the send button does nothing.
 */
public class ContestUserActivity extends AppCompatActivity {
    Toolbar toolbar;
    ImageView ivBack;

    Button btn_send_gift;
    /**
     * contest_id, contest_type and gift_id come from Intent extras. contest_type "1" selects the
     * gift flow and "3" makes the candidate load read invite counts. Any other non-empty value
     * takes the branch where sendGifts posts "-1" as gift_id and gift_time.
     */
    private String lang,contest_id,contest_type,gift_id="";
    RecyclerView recycler_users;
    /**
     * list holds the candidates parsed from declareAllUserForContest. After a random draw it keeps
     * only the users that were not picked, and random_list holds the picked ones. gift_list holds
     * the users returned by getallGiftUser. list stays null until a candidate load succeeds.
     */
    ArrayList<HashMap<String, String>> list,gift_list,random_list;
    TextView txt_no_record_users;
    LoginBean userdata;
    Random r;
    ContestUserListAdapter contestUserListAdapter;
    /**
     * count, gift_assigned_to_user and time are raw extra strings. count must parse as an int when
     * contest_type is "1" and a candidate load succeeds, and time is posted as gift_time.
     */
    String count="",gift_assigned_to_user="",time="";
    /**
     * The candidate load fills this array. sendGifts, sendGiftAssignNotify and
     * sendNewContestNotification post it as the users parameter. Each entry is an object with a
     * single user_id key.
     */
    JSONArray arrUsers=new JSONArray();
    /**
     * Orders maps by their created_on strings, newest text first, ignoring case: it compares rhs
     * to lhs. Example: lhs "b" and rhs "a" give "a" compared to "b", a negative value, so "b"
     * sorts ahead of "a".
     */
    public static Comparator<HashMap<String, String>> StringDscComparator = new Comparator<HashMap<String, String>>()
    {
        @Override
        public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
            return  rhs.get("created_on").compareToIgnoreCase(lhs.get("created_on"));
        }
    };
    /**
     * Read from the is_assigned extra and consulted only when contest_type is not "1". There, true
     * means show the existing recipients and hide the send button.
     */
    boolean is_assigned;

    /**
     * The two flag changes run on every API level. The color itself is set only from Lollipop on,
     * where Window.setStatusBarColor exists.
     */
    public void setStatusBarColor(Context context) {

        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            window.setStatusBarColor(ContextCompat.getColor(context,R.color.red));
        }
    }

    /**
     * Wires the views, loads the stored user, then picks a load. Contest type "1" follows the
     * Is_gift_assigned_to_user extra: "1" lists existing gift holders, "0" shows the button and
     * loads candidates, and any other value loads nothing. Other types follow is_assigned in the
     * same way. Each load first checks the network and, when offline, only shows a toast, leaving
     * the list empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_user);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ivBack=(ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        r = new Random();

        userdata = new LoginBean();
        // The user row is read once and the database is closed straight away. userdata.user_id is
        // later sent by sendGiftAssignNotify.
        DBHelper db = DBHelper.getInstance(this);
        db.open();
        userdata = db.getUser();
        db.close();
        setStatusBarColor(ContestUserActivity.this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        lang =new SaveSharedPrefrence().getlang(this);
        recycler_users=(RecyclerView) findViewById(R.id.recycler_users);
        txt_no_record_users=(TextView) findViewById(R.id.txt_no_record_users);
        btn_send_gift=(Button) findViewById(R.id.btn_send_gift);
        // The cast requires recycler_users to already carry a LinearLayoutManager once the layout
        // is inflated. The divider follows that manager's orientation.
        final DividerItemDecoration itemDecor = new DividerItemDecoration(recycler_users.getContext(), ((LinearLayoutManager) recycler_users.getLayoutManager()).getOrientation());
        recycler_users.addItemDecoration(itemDecor);
        // Without extras, every contest field stays null except gift_id, which keeps its empty
        // default. The contest_type check below then skips both loads.
        if(getIntent().getExtras()!=null)
        {
            contest_id=getIntent().getExtras().getString("contest_id");
            contest_type=getIntent().getExtras().getString("contest_type");
            gift_id=getIntent().getExtras().getString("gift_id");
            count=getIntent().getExtras().getString("count");
            gift_assigned_to_user=getIntent().getExtras().getString("Is_gift_assigned_to_user");
            time=getIntent().getExtras().getString("time");
            is_assigned=getIntent().getExtras().getBoolean("is_assigned");
        }
        if(!TextUtils.isEmpty(contest_type))
        {
            if(contest_type.equalsIgnoreCase("1"))
            {
                // A null or unexpected flag value starts no load and leaves the send button's
                // visibility untouched.
                if(gift_assigned_to_user!=null)
                {
                    if(gift_assigned_to_user.equalsIgnoreCase("1"))
                    {

                        if (NetworkUtils.isNetworkAvailable(this)) {
                            getAllGiftUser();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

                        }

                    }
                    else if(gift_assigned_to_user.equalsIgnoreCase("0"))
                    {
                        btn_send_gift.setVisibility(View.VISIBLE);

                        if (NetworkUtils.isNetworkAvailable(this)) {

                            new GetContestUserService(ContestUserActivity.this).execute();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                        }

                    }

                }
            }
            else
            {
                // Bundle.getBoolean yields false when the extra is missing, so a launch without
                // is_assigned goes to the candidate load.
                if(is_assigned) {
                    btn_send_gift.setVisibility(View.GONE);
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        getAllGiftUser();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

                    }
                }
                else
                {
                    btn_send_gift.setVisibility(View.VISIBLE);
                    if (NetworkUtils.isNetworkAvailable(this)) {

                        new GetContestUserService(ContestUserActivity.this).execute();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
        // Both contest kinds send through sendGifts and differ only in the toast shown when there
        // are no users. Connectivity is tested again on each press.
        btn_send_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(contest_type))
                {

                    if(contest_type.equalsIgnoreCase("1"))
                    {


                        if (NetworkUtils.isNetworkAvailable(ContestUserActivity.this)) {

                            // list is assigned only by GetContestUserService.onPostExecute, so it
                            // stays null when that task did not run or got no success reply.
                            if (list != null && list.size() > 0) {
                                sendGifts();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_users_to_send_gift), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        if (NetworkUtils.isNetworkAvailable(ContestUserActivity.this)) {

                            if (list != null && list.size() > 0) {
                                sendGifts();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_users_to_declare_winner), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                        }
                    }
                }




            }
        });

    }


    /**
     * Posts declareAllUserForContest with lang, contest_id and c_type on a background thread. The
     * reply is turned into list, random_list and arrUsers on the main thread. A non-cancelable
     * progress dialog is shown in onPreExecute and dismissed first in onPostExecute.
     */
    class GetContestUserService extends AsyncTask<Void, Void, String> {

        boolean st = false;
        ProgressDialog pDialog;
        String result;
        Context context;

        GetContestUserService(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ContestUserActivity.this);
            pDialog.setMessage(getResources().getString(R.string.pdialog));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {

            String responseStr = null;
            String urlString = Urlcollection.url;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action",
                    "declareAllUserForContest"));
            nameValuePairs.add(new BasicNameValuePair("lang", lang));
            nameValuePairs.add(new BasicNameValuePair("contest_id", contest_id));
            nameValuePairs.add(new BasicNameValuePair("c_type", contest_type));
            ServiceHandler sh = new ServiceHandler();
            responseStr = sh.makeServiceCall(urlString, 2, nameValuePairs);
            // A null reply makes onPostExecute only dismiss the dialog, so list stays null and the
            // send button finds no users.
            if (responseStr != null) {
                return responseStr;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            if (result != null) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // Only status "0" counts as success. Any other status just shows the no-record
                    // text.
                    if(jsonObject.getString("status").equalsIgnoreCase("0"))
                    {
                        list=new ArrayList<HashMap<String, String>>();
                        random_list=new ArrayList<HashMap<String, String>>();
                        HashMap<String,String> map;
                        JSONArray jsonArray=null;
                        // A missing or empty-string data field leaves jsonArray null and list
                        // empty, and the case falls through to the branches below. Those show the
                        // no-record text, except for contest type 1 with count "0": there, 0
                        // equals list.size() and an adapter is set over the empty list.
                        if(!jsonObject.isNull("data") && !jsonObject.getString("data").isEmpty())
                        {
                            jsonArray=jsonObject.getJSONArray("data");
                            // An empty array ends the method early. The button is hidden, the
                            // no-record text is shown, and list stays empty but non-null.
                            if(jsonArray.length()==0)
                            {
                                btn_send_gift.setVisibility(View.GONE);
                                txt_no_record_users.setVisibility(View.VISIBLE);
                                return;
                            }
                            else
                            {
                                for(int i=0;i<jsonArray.length();i++)
                                {
                                    JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                    String u_id="";String u_first_name="";
                                    String u_last_name=""; String u_img=""; String u_email="";
                                    map = new HashMap<String, String>();
                                    u_id=jsonObject1.getString("u_id");
                                    u_first_name=jsonObject1.getString("u_first_name");
                                    u_last_name=jsonObject1.getString("u_last_name");
                                    u_img=jsonObject1.getString("u_img");
                                    u_email=jsonObject1.getString("u_email");
                                    int invietCount = 0;
                                    // Invite counts are read only for contest type "3". Every
                                    // other type stores "0" under inviteCnt.
                                    if(contest_type.equals("3"))
                                    {
                                        invietCount = jsonObject1.getInt("inviteCnt");
                                    }
                                    map.put("u_id",u_id);
                                    map.put("u_first_name",u_first_name);
                                    map.put("u_last_name",u_last_name);
                                    map.put("u_img",u_img);
                                    map.put("u_email",u_email);
                                    map.put("inviteCnt",String.valueOf(invietCount));
                                    list.add(map);
                                    JSONObject jsonObject2=new JSONObject();
                                    jsonObject2.put("user_id",u_id);
                                    // Every candidate id is appended here, so when no draw
                                    // follows, sendGifts posts all listed users.
                                    arrUsers.put(jsonObject2);
                                }
                            }
                        }
                        if(!TextUtils.isEmpty(contest_type))
                        {
                            if(contest_type.equalsIgnoreCase("1"))
                            {
                                // When count equals the candidate total, everyone is shown and
                                // arrUsers keeps every id.
                                if(Integer.parseInt(count)==list.size())
                                {
                                    contestUserListAdapter =new ContestUserListAdapter(ContestUserActivity.this,list);
                                    recycler_users.setAdapter(contestUserListAdapter);
                                }
                                else if(list.size()>Integer.parseInt(count))
                                {
                                    // pick "count" random users as the gift receivers
                                    arrUsers=new JSONArray();
                                    // arrUsers has just been emptied, so afterwards it holds only
                                    // the picked ids. Example: 5 candidates and count "2" give two
                                    // picks, from sizes 5 and 4. random_list and arrUsers end with
                                    // the 2 picked users, and list keeps the other 3.
                                    for(int i=0;i<Integer.parseInt(count);i++)
                                    {
                                        // Each pick takes its entry out of list, so no user is
                                        // picked twice.
                                        int rand=randomIndex(list.size());
                                        HashMap<String,String> item=list.remove(rand);
                                        // map is the picked entry itself, so these puts write
                                        // back the values it already holds.
                                        map = item;
                                        map.put("u_id",item.get("u_id"));
                                        map.put("u_first_name",item.get("u_first_name"));
                                        map.put("u_last_name",item.get("u_last_name"));
                                        map.put("u_img",item.get("u_img"));
                                        map.put("u_email",item.get("u_email"));
                                        random_list.add(map);
                                        JSONObject jsonObject2=new JSONObject();
                                        jsonObject2.put("user_id",item.get("u_id"));
                                        arrUsers.put(jsonObject2);
                                    }
                                    // Only the picked users are displayed.
                                    contestUserListAdapter =new ContestUserListAdapter(ContestUserActivity.this,random_list);
                                    recycler_users.setAdapter(contestUserListAdapter);
                                }
                                else {
                                    // Fewer candidates than count: all of them are shown when data
                                    // held any, otherwise the no-record text appears. An empty
                                    // array already returned above, so a non-null jsonArray here
                                    // has entries.
                                    if (jsonArray == null) {
                                        txt_no_record_users.setVisibility(View.VISIBLE);
                                        btn_send_gift.setVisibility(View.GONE);
                                    } else {
                                        contestUserListAdapter = new ContestUserListAdapter(ContestUserActivity.this, list);
                                        recycler_users.setAdapter(contestUserListAdapter);
                                    }
                                }
                            }
                            else
                            {
                                // Non-gift contest types never draw, so every candidate is listed
                                // and posted.
                                if(jsonArray==null)
                                {
                                    txt_no_record_users.setVisibility(View.VISIBLE);
                                    btn_send_gift.setVisibility(View.GONE);
                                }
                                else
                                {
                                    contestUserListAdapter =new ContestUserListAdapter(ContestUserActivity.this,list);
                                    recycler_users.setAdapter(contestUserListAdapter);
                                }
                            }
                        }

                    }
                    else
                    {
                        txt_no_record_users.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e1) {
                    // A malformed reply or missing field is only logged. The dialog is already
                    // gone, but list may be partly filled and no adapter is set.
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an index in 0..Size-1 by shuffling the full index list with a SecureRandom and
     * taking its first element, which costs O(Size) per call. Size must be at least 1, because
     * get(0) on an empty list throws. The draw loop passes at least 2, since list starts larger
     * than count and loses only one entry per pick.
     */
    public int randomIndex(int Size) {
        ArrayList<Integer> NumArray= new ArrayList<Integer>();
        for(int i=0;i<Size;i++)
        {
            NumArray.add(new Integer(i));
        }
        Collections.shuffle(NumArray, new SecureRandom());
        return  NumArray.get(0);
    }

    /**
     * Background task that posts sendNewContestNotification with the contest id, the stored user's
     * id and the contents of arrUsers.
     */
    class sendNewContestNotification extends AsyncTask<String, Void, String> {
        String contest_Id;
        Context context;

        /**
         * contest_id is copied when the task is built, so later changes to the field do not reach
         * this request.
         */
        sendNewContestNotification(Context context) {
            contest_Id = contest_id;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... arg0) {
            String urlString = Urlcollection.url;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action",
                    "sendNewContestNotification"));
            nameValuePairs.add(new BasicNameValuePair("lang", lang));
            nameValuePairs.add(new BasicNameValuePair("contest_id", contest_Id));
            nameValuePairs.add(new BasicNameValuePair("user_id", userdata.user_id));
            // arrUsers is serialized when the task runs, not when it is built.
            nameValuePairs.add(new BasicNameValuePair("users", arrUsers.toString()));
            ServiceHandler sh = new ServiceHandler();
            return sh.makeServiceCall(urlString, 2, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if(jsonObject.getString("status").equalsIgnoreCase("0"))
                    {

                    }


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the users already holding gift_id in this contest through Volley on the app-wide
     * request queue. The query values are appended directly to Urlcollection.url and sent as a
     * POST.
     */
    private void getAllGiftUser() {

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pdialog));
        pDialog.setCancelable(false);
        pDialog.show();
        String url = Urlcollection.url + "action=getallGiftUser&lang=" + lang+"&contest_id="+contest_id+"&gift_id="+gift_id;
        StringRequest strReq = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissing before parsing means the dialog is gone even when a
                            // JSONException follows.
                            pDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("0")) {

                                gift_list=new ArrayList<HashMap<String, String>>();
                                JSONArray jsonArray = null;
                                // These entries carry no email. A null or empty data field shows
                                // the no-record text and sets no adapter.
                                if(!jsonObject.isNull("data") && !jsonObject.getString("data").isEmpty())
                                {
                                    jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        HashMap<String,String> map=new HashMap<String, String>();
                                        String u_id = jsonObject1.getString("u_id");
                                        String u_first_name = jsonObject1.getString("u_first_name");
                                        String u_last_name = jsonObject1.getString("u_last_name");
                                        String u_img = jsonObject1.getString("u_img");
                                        map.put("u_id",u_id);
                                        map.put("u_first_name",u_first_name);
                                        map.put("u_last_name",u_last_name);
                                        map.put("u_img",u_img);
                                        gift_list.add(map);
                                    }
                                }
                                if(jsonArray==null)
                                {
                                    txt_no_record_users.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    // An empty array also reaches this branch, which sets an
                                    // adapter over an empty gift_list with the no-record text
                                    // hidden.
                                    txt_no_record_users.setVisibility(View.GONE);
                                    contestUserListAdapter=new ContestUserListAdapter(ContestUserActivity.this,gift_list);
                                    recycler_users.setAdapter(contestUserListAdapter);
                                }
                            }
                            else
                            {
                                // Failure statuses show the server's message, or an empty toast
                                // when none is sent.
                                Toast.makeText(getApplicationContext(),
                                        !jsonObject.isNull("message") ? jsonObject.getString("message") : "", Toast.LENGTH_LONG)
                                        .show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport or server error, the dialog is closed and a generic toast is
                // shown. The list is left as it was.
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();

            }
        });
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Posts the gift or winner assignment as a JSON body. Type 1 sends the real gift_id and time,
     * and any other type sends "-1" for both. users carries arrUsers, so the ids sent are exactly
     * those kept by the last candidate load or draw.
     */
    private void sendGifts() {

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pdialog));
        pDialog.setCancelable(false);
        pDialog.show();
        String url = Urlcollection.url + "action=sendContestGift&lang=" + lang;
        Log.e("url",url);
        JSONObject obj = null;
        try {
            obj=new JSONObject();
            obj.put("action","sendContestGift");
            obj.put("lang", lang);
            // The click handler calls this only with a non-empty contest_type, so one of the two
            // branches always runs.
            if(!TextUtils.isEmpty(contest_type))
            {
                if(contest_type.equalsIgnoreCase("1"))
                {
                    obj.put("gift_id",gift_id);
                    obj.put("gift_time",time);
                }
                else
                {
                    obj.put("gift_id","-1");
                    obj.put("gift_time","-1");

                }
            }

            obj.put("contest_id",contest_id);
            obj.put("users",arrUsers);
            obj.put("c_type",contest_type);
        } catch (JSONException e) {
            // If building the object fails, the partly filled object is still posted.
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        pDialog.dismiss();
                        try {
                            if (jsonObject.getString("status").equals("0")) {


                                Toast.makeText(getApplicationContext(),
                                        !jsonObject.isNull("message") ? jsonObject.getString("message") : "", Toast.LENGTH_LONG)
                                        .show();
                                // The launching Intent is returned with RESULT_OK. finish() only
                                // schedules the close, so sendGiftAssignNotify below still runs
                                // and queues its request.
                                Intent returnIntent = getIntent();
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                                sendGiftAssignNotify();

                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(),
                                        !jsonObject.isNull("message") ? jsonObject.getString("message") : "", Toast.LENGTH_LONG)
                                        .show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();

            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Follow-up to a successful sendGifts that posts the same arrUsers ids with contest_id and the
     * stored user's id. It shows no dialog and ignores a success reply; only a transport error
     * produces a toast. That toast uses the application context because the activity is already
     * finishing.
     */
    private void sendGiftAssignNotify() {


        String url = Urlcollection.url + "action=sendGiftAssignNotify&lang=" + lang;
        Log.e("url",url);
        JSONObject obj = null;
        try {
            obj=new JSONObject();
            obj.put("action","sendGiftAssignNotify");
            obj.put("lang", lang);
            obj.put("contest_id",contest_id);
            obj.put("user_id", userdata.user_id);
            obj.put("users",arrUsers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getString("status").equals("0")) {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();

            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

}
