/*
 * Shows the signed-in user's purchased gifts from the server and lets the user open a gift's
 * details, buy gift cards, or send the chosen gift on. Init reads the user from the local
 * database, wires the buttons and the grid, creates the list and its adapter, and then calls
 * prepareData if a network is available. prepareData refills that same list in place and notifies
 * the adapter. sendGift reads the entry at sel_pos from the list and, when the server reports
 * success, calls prepareData again. Both response handlers write the shared status field, and
 * setUserVisibleHint re-attaches the fragment so that onCreateView and Init run again.
 */
package com.alvalix.connect.fragement;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.Adapter.MyGiftsAdapterNew;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.activities.GiftDetailActivity;
import com.alvalix.connect.activities.GiftcardActivity;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseGiftFragment extends Fragment {


    Context mContext;
    TextView tvPdTitle, txtNoRecord;
    Toolbar toolbar;
    RecyclerView mRecycler;
    View view;
    Button btn_buy, btn_send;
    ImageView ivBack;
    ArrayList<HashMap<String, String>> list;
    MyGiftsAdapterNew adapter;
    GridViewWithHeaderAndFooter gridView;
    LoginBean userdata;
    SaveSharedPrefrence prefrence;
    /**
     * Holds the last "status" read by either response handler. Only "0" is treated as success.
     */
    String status = "1";
    String seller_id = "";
    /**
     * A value of -1 means no gift has been picked yet. The grid click handler sets it, and
     * sendGift uses it as an index into list.
     */
    int sel_pos = -1;
    /**
     * Sent as the u_email parameter in sendGift.
     */
    String userEmail = "";
    String myEmail = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set here, before onCreateView, because Init and both requests use it as their
        // Context.
        mContext = getActivity();
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init reads view and the buttons, so these lookups must come before the call below.
        view = inflater.inflate(R.layout.fragment_purchase_gift, container, false);
        btn_buy = (Button) view.findViewById(R.id.btn_getgift);
        btn_send = (Button) view.findViewById(R.id.btn_sendgift);
        tvPdTitle = (TextView) view.findViewById(R.id.tv_product);
        txtNoRecord = (TextView) view.findViewById(R.id.tvno);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        Init();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Re-attach so the view is rebuilt and the list reloaded
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    /**
     * These are static, so one value is shared by every instance and survives view rebuilds.
     */
    public static String orderBy = "";
    public static String orderById = "";

    public void Init() {
        DBHelper helper = DBHelper.getInstance(mContext);
        helper.open();
        userdata = helper.getUser();
        Log.e("userid", "" + userdata.user_id);
        helper.close();
        seller_id = userdata.user_id;
        myEmail = userdata.email;

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty-list check comes first. A non-empty list with sel_pos still at -1
                // shows the email-required message instead of sending.
                if (list.size() == 0) {
                    Toast.makeText(mContext, getString(R.string.nocoupensleft), Toast.LENGTH_LONG).show();
                } else {
                    if (sel_pos < 0) {
                        Toast.makeText(mContext, getString(R.string.emailrequired), Toast.LENGTH_LONG).show();
                    } else {
                        sendGift();
                    }
                }
            }
        });

        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GiftcardActivity.class);
                startActivity(intent);
            }
        });

        // Each Init creates a new list. The adapter keeps this same reference, so prepareData must
        // clear and add to it rather than replace it.
        list = new ArrayList<>();
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gripProduct);
        adapter = new MyGiftsAdapterNew(list, mContext);
        mRecycler.setAdapter(adapter);
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            prepareData();
        } else {
            Toast.makeText(mContext, getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the detail screen opens, so tapping send after coming
                // back sends this gift.
                sel_pos = position;
                HashMap<String, String> map = list.get(position);
                Intent intent = new Intent(mContext, GiftDetailActivity.class);
                intent.putExtra("pd_name", map.get("pd_name"));
                intent.putExtra("pd_price", map.get("pd_price"));
                intent.putExtra("images", map.get("images"));
                intent.putExtra("st_time", map.get("st_time"));
                intent.putExtra("ed_time", map.get("ed_time"));
                intent.putExtra("giftcode", map.get("giftcode"));
                intent.putExtra("userid", userdata.user_id);
                intent.putExtra("s_text", map.get("s_text"));
                intent.putExtra("pdid", map.get("pd_id"));
                intent.putExtra("emailaddress",myEmail);
                // Tells GiftDetailActivity that it was opened from the purchased list.
                intent.putExtra("From", "Purchased");
                startActivity(intent);
            }
        });
    }

    /**
     * Precondition: sel_pos is a valid index into list. Every gift field goes, URL-encoded, into
     * the query string of a GET, and on status "0" the list is fetched again.
     */
    private void sendGift() {
        HashMap<String, String> map = list.get(sel_pos);
        String st_time = map.get("st_time");
        String ed_time = map.get("ed_time");
        String giftcode = map.get("giftcode");
        String pdid = map.get("pd_id");
        String s_text = map.get("s_text");

        // Uri.encode escapes reserved characters. For example, an s_text of "A & B" becomes
        // "A%20%26%20B", so it cannot split into extra query parameters.
        String url = Urlcollection.url + "action=sendGiftToUser&"
                + "lang=en&"
                + "s_id=" + Uri.encode(userdata.user_id) + "&"
                + "s_email=" + Uri.encode(myEmail) + "&"
                + "u_email=" + Uri.encode(userEmail) + "&"
                + "stt=" + Uri.encode(st_time) + "&"
                + "edt=" + Uri.encode(ed_time) + "&"
                + "gcode=" + Uri.encode(giftcode) + "&"
                + "pd_id=" + Uri.encode(pdid) + "&"
                + "s_text=" + Uri.encode(s_text);

        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setMessage(getResources().getString(R.string.pdialog));
        // Back cannot close the dialog, so it stays up until one of the two listeners below
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        Log.e("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing, so a malformed response
                            // still closes it.
                            pDialog.dismiss();
                            JSONObject object = new JSONObject(response);
                            status = object.getString("status");
                            if (status.equals("0")) {
                                // The list is fetched again so the screen reflects the server's
                                // state after the send.
                                prepareData();
                                Log.e("giftsend", "gift send");
                                Toast.makeText(mContext, getResources().getString(R.string.couponsent), Toast.LENGTH_LONG).show();
                            } else {
                                // A missing "message" key throws here and is only logged by the
                                // catch below, so no toast appears.
                                Toast.makeText(mContext, "Failed:" + object.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the dialog closes and nothing else is shown.
                pDialog.dismiss();
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    private void prepareData() {
        String url = Urlcollection.urlGetGifts + "&s_id=" + userdata.user_id + "&gift_type=0";
        Log.e("url", url);

        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setMessage(getResources().getString(R.string.pdialog));
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pDialog.dismiss();
                            JSONObject object = new JSONObject(response);
                            status = object.getString("status");
                            if (status.equals("0")) {
                                // Clearing first stops a refetch from duplicating entries. It is
                                // done in place so the adapter still sees the list.
                                list.clear();
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final JSONObject jobj = jsonArray.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    // A missing key among these four reaches the outer catch,
                                    // which stops parsing and keeps whatever gifts were already
                                    // added.
                                    String st_time = jobj.getString("st_time");
                                    String pd_name = jobj.getString("pd_name");
                                    String pd_price = jobj.getString("pd_price");
                                    String pd_image = jobj.getString("pd_image");
                                    try {
                                        // These keys are read inside an inner try so that a
                                        // missing one is handled separately below.
                                        String ed_time = jobj.getString("ed_time");
                                        String s_text = jobj.getString("s_text");
                                        String giftcode = jobj.getString("giftcode");
                                        String number = jobj.getString("number");
                                        String id = jobj.getString("id");
                                        String pdid = jobj.getString("pd_id");
                                        String desc = jobj.getString("s_text");
                                        map.put("pd_id", pdid);
                                        map.put("pd_name", pd_name);
                                        map.put("pd_price", pd_price);
                                        map.put("images", pd_image);
                                        map.put("st_time", st_time);
                                        map.put("ed_time", ed_time);
                                        map.put("s_text", s_text);
                                        map.put("giftcode", giftcode);
                                        map.put("number", number);
                                        map.put("id", id);
                                        map.put("s_text", desc);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // This return ends the whole response handler, not just
                                        // this item. Earlier gifts stay listed, later ones are
                                        // dropped, and the scroll adjustment below is skipped.
                                        return;
                                    }
                                    list.add(map);
                                    // The adapter is notified after every item, so the list grows
                                    // on screen as parsing proceeds.
                                    adapter.notifyDataSetChanged();
                                }
                                // This moves the grid one item past its first visible row. For
                                // example, pos 3 calls setSelectionFromTop(4, 0), which puts item
                                // 4 at the top with no offset, and the log line prints "31".
                                int pos = gridView.getFirstVisiblePosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    gridView.setSelectionFromTop(pos + 1, 0);
                                    Log.e("pos", pos + "" + "1");
                                }
                            } else {
                               // Any non-"0" status shows the no-record text and leaves the
                               // current list as it is.
                               txtNoRecord.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the dialog is dismissed, and the existing list stays unchanged.
                pDialog.dismiss();
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }
    
}
