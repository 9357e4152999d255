/*
 * Binds a list of gift records into RecyclerView rows with a checkbox, an image and a delete
 * button; each record is a map of string fields such as id, g_title, g_description, g_image and
 * quantity. Checkbox taps and quantity changes go to the onItemClick callback, while the host
 * records selections through setSelectedId and unsetSelectedId so that rebinding keeps the
 * checkboxes in step. Deleting a gift first checks for a connection and asks for confirmation in a
 * dialog. It then posts the gift id to the server with Volley and drops the row when the reply's
 * status is "0". The map and count fields are shared scratch state that binding and each handler
 * overwrite.
 */
package com.alvalix.connect.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.activities.CreateGiftListActivity;
import com.alvalix.connect.activities.FullImageActivity;
import com.alvalix.connect.bean.SelectedGiftIds;
import com.facebook.FacebookSdk;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllGiftsAdapter extends RecyclerView.Adapter<AllGiftsAdapter.MyViewHolder> {

    /**
     * Serves as the Context for dialogs, toasts and intents, and as an Activity for finding the
     * host's txt_no_record view after the last gift is deleted.
     */
    Activity c;
    /**
     * Scratch value for the latest add or remove click; each click reloads it from the row's
     * displayed count.
     */
    int count = 0;
    String count_gifts = "";
    /**
     * Points at whichever row was last bound or handled; the handlers reassign it from list before
     * use rather than rely on its current value.
     */
    HashMap<String, String> map;
    SaveSharedPrefrence saveSharedPrefrence;
    /**
     * The caller's list object itself is stored, so clear and deletes also empty or shrink the
     * list the caller holds.
     */
    private ArrayList<HashMap<String, String>> list;

    /**
     * Keyed by the gift's id field; a key present here makes that row's checkbox render checked.
     */
    private Map<String, SelectedGiftIds> selectedIds = new HashMap<String, SelectedGiftIds>();

    onItemClick onItemClick;

    public AllGiftsAdapter(Activity c, ArrayList<HashMap<String, String>> giftlist, onItemClick onItemClick) {

        this.c = c;
        saveSharedPrefrence = new SaveSharedPrefrence();
        this.list = giftlist;
        this.onItemClick = onItemClick;
    }

    public void clear() {
        this.list.clear();
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_all_gifts, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        map = list.get(position);

        holder.itemView.setTag(position);

        // The image's tag holds the row position, which the full-screen click handler reads back.
        holder.img_gift.setTag(position);

        holder.txt_title.setText(map.get("g_title"));
        holder.txt_desc.setText(map.get("g_description"));
        holder.txt_count.setText("1");
        // The quantity controls are hidden on every bind.
        holder.img_add.setVisibility(View.GONE);
        holder.img_remove.setVisibility(View.GONE);
        holder.layout_gift_quantity.setVisibility(View.GONE);

        //mark selected checkbox of gift
        if (selectedIds.get(map.get("id")) != null) {
            // The state is set in both branches because a recycled holder keeps its previous row's
            // checked state.
            holder.chkBoxGift.setChecked(true);
        } else {
            holder.chkBoxGift.setChecked(false);
        }

        holder.img_delete.setTag(position);
        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only mobile and Wi-Fi connections count; if neither reports CONNECTED, a toast
                // is shown and no dialog opens.
                ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                // a network type the device lacks is reported as null
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                        (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {

                    showDialogForDeleteGift(position);

                } else {
                    Toast.makeText(c, c.getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
                }
            }
        });


        Picasso.with(c).load(map.get("g_image")).into(holder.img_gift);

        // Only real images open full screen. A URL naming the no_img.png placeholder has its
        // listener cleared, which a recycled holder needs so it drops the previous row's listener.
        if (!map.get("g_image").contains("no_img.png")) {
            holder.img_gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = (int) v.getTag();
                    HashMap<String, String> map = list.get(pos);

                    Intent intent = new Intent(c, FullImageActivity.class);
                    intent.putExtra("Image", map.get("g_image"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(intent);

                }
            });
        } else {
            holder.img_gift.setOnClickListener(null);
        }

        // Replaces the "1" set above with the row's quantity. The add and remove handlers parse
        // this text with Integer.parseInt, so it must be an integer string or they throw
        // NumberFormatException.
        holder.txt_count.setText(map.get("quantity"));

        holder.chkBoxGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map = list.get(position);
                // The host decides what a checkbox tap means; the adapter does not update
                // selectedIds itself.
                onItemClick.onItemClick(v, map);
            }
        });

        holder.img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                map = list.get(position);
                // Example: a shown count of "3" becomes 4, is passed to onAddRemove with isPlus
                // true, and is then shown as "4".
                count = Integer.parseInt(holder.txt_count.getText().toString());
                count++;
                onItemClick.onAddRemove(v, map, count, true);
                holder.txt_count.setText(String.valueOf(count));
            }
        });

        holder.img_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                map = list.get(position);
                count = Integer.parseInt(holder.txt_count.getText().toString());
                count = Integer.parseInt(holder.txt_count.getText().toString());
                // Example: "2" becomes 1, which is shown before onAddRemove is called with isPlus
                // false.
                count--;

                holder.txt_count.setText(String.valueOf(count));

                onItemClick.onAddRemove(v, map, count, false);

            }
        });


    }


    /**
     * Called by the host to mark a gift as checked. A later put with the same id replaces the
     * earlier entry, and the row reflects the change at its next bind.
     */
    public void setSelectedId(String giftId, SelectedGiftIds selectedId) {
        selectedIds.put(giftId, selectedId);
    }

    public void unsetSelectedId(String giftId) {
        selectedIds.remove(giftId);
    }

    /**
     * Copies the values into a new list sorted ascending by getId(), so the order does not depend
     * on HashMap iteration.
     */
    public List<SelectedGiftIds> getSelectedGiftIds() {

        List<SelectedGiftIds> returnList = new ArrayList<SelectedGiftIds>();
        for (String str : selectedIds.keySet()) {
            returnList.add(selectedIds.get(str));
        }

        Collections.sort(returnList, new Comparator<SelectedGiftIds>() {
            public int compare(SelectedGiftIds v1, SelectedGiftIds v2) {
                return v1.getId().compareTo(v2.getId());
            }
        });

        return returnList;
    }

    private void showDialogForDeleteGift(final int position) {
        final Dialog dialog = new Dialog(c, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_layout_logout);
        // Clears the window background so only the custom layout is visible.
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.tv);
        map = list.get(position);
        // Example: for a gift titled Watch, the prompt text is followed by " Watch ?".
        txtTitle.setText(c.getString(R.string.do_you_want_to_delete_gift)+" " + map.get("g_title") + " ?");
        final Button btnno = (Button) dialog.findViewById(R.id.btnno);
        final Button btnyes = (Button) dialog.findViewById(R.id.btnyes);

        dialog.show();

        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the request, so the progress dialog shown by
                // deleteGift is the only one up.
                deleteGift(position);
            }
        });

        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    private void deleteGift(final int position) {
        final ProgressDialog pDialog = new ProgressDialog(c);
        pDialog.setMessage(c.getString(R.string.pdialog));
        // Not cancelable: the progress dialog stays until the response or error listener dismisses
        // it.
        pDialog.setCancelable(false);
        pDialog.show();

        map = list.get(position);


        // The id is appended as a g_id query parameter to the base delete URL, and the POST
        // carries no body parameters.
        String urlDelete = Urlcollection.urlDeleteGifts + "&g_id=" + map.get("id");

        Log.e("url", urlDelete);

        StringRequest sr = new StringRequest(Request.Method.POST, urlDelete, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    pDialog.dismiss();
                    // A reply that is not JSON, or that lacks status, throws JSONException; the
                    // exception is only printed and the row stays in place.
                    JSONObject jsonObject = new JSONObject(response);


                    // Status "0" is treated as success. The row at the position captured when the
                    // dialog opened is removed, and an emptied list shows the host screen's
                    // no-record view.
                    if (jsonObject.getString("status").equals("0")) {
                        map = list.get(position);

                        list.remove(position);
                        notifyDataSetChanged();

                        if (list.size() == 0) {
                            c.findViewById(R.id.txt_no_record).setVisibility(View.VISIBLE);
                        }

                        // A null message shows an empty toast.
                        Toast.makeText(c, !jsonObject.isNull("message") ? jsonObject.getString("message") : "", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(c, !jsonObject.isNull("message") ? jsonObject.getString("message") : "", Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(FacebookSdk.getApplicationContext(), c.getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();

            }
        });

        // Volley runs the request off the main thread and delivers both listeners back on it, so
        // they may touch views and the adapter.
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_title, txt_desc, txt_count;

        ImageView img_gift, img_delete, img_add, img_remove;

        LinearLayout lay_main, layout_gift_quantity;

        CheckBox chkBoxGift;

        public MyViewHolder(View view) {
            super(view);

            txt_title = (TextView) view.findViewById(R.id.txt_title);
            txt_count = (TextView) view.findViewById(R.id.txt_count);
            txt_desc = (TextView) view.findViewById(R.id.txt_desc);
            img_gift = (ImageView) view.findViewById(R.id.img_gift);
            img_delete = (ImageView) view.findViewById(R.id.img_delete);
            img_add = (ImageView) view.findViewById(R.id.img_add);
            img_remove = (ImageView) view.findViewById(R.id.img_remove);
            lay_main = (LinearLayout) view.findViewById(R.id.lay_main);
            layout_gift_quantity = (LinearLayout) view.findViewById(R.id.layout_gift_quantity);

            chkBoxGift = (CheckBox) view.findViewById(R.id.chk_gift);
        }
    }

    /**
     * Implemented by the host. onItemClick receives checkbox taps with the row's map, and
     * onAddRemove receives the new count and whether it was an increment.
     */
    public interface onItemClick {
        void onItemClick(View view, HashMap<String, String> map);

        void onAddRemove(View view, HashMap<String, String> map, int count, boolean isPlus);
    }
}
