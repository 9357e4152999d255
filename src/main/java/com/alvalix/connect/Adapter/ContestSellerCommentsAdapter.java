/*
 * Shows a list of contest comments as RecyclerView rows, each built from a string map holding the
 * commenter's name, the comment text, a vote count and an avatar URL. Rows hide the like/dislike
 * controls and show a like count only when it is above zero, and tapping a real avatar opens it
 * full screen. The nested task sends a like or dislike to the server and, when the server accepts
 * it, edits the same map in the list and refreshes every row. The list is kept by reference, so
 * these edits also change the caller's data. The resultMap field is shared by binding and by the
 * task, and each of them overwrites it.
 */
package com.alvalix.connect.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.activities.FullImageActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestSellerCommentsAdapter extends RecyclerView.Adapter<ContestSellerCommentsAdapter.MyViewHolder> {

    /**
     * Activity used to load images, read strings and preferences, start the full-image screen and
     * host the progress dialog.
     */
    Activity c;
    SaveSharedPrefrence saveSharedPrefrence;
    /**
     * Scratch slot for the row being bound or updated. Each bind and each successful vote
     * overwrites it, so it holds no lasting state.
     */
    HashMap<String, String> resultMap;
    private ArrayList<HashMap<String, String>> list;


    public ContestSellerCommentsAdapter(Activity c, ArrayList<HashMap<String, String>> list) {
        this.c = c;
        saveSharedPrefrence = new SaveSharedPrefrence();
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_contest_comments, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // resultMap is taken from the list again on every bind because recycled holders keep
        // nothing from their earlier row.
        resultMap = list.get(position);

        // The position is stored in the view tags so click handlers read it from the view that was
        // tapped when the click happens.
        holder.itemView.setTag(position);
        holder.img_user.setTag(position);

        holder.txt_user_name.setText(resultMap.get("u_first_name") + " " + resultMap.get("u_last_name"));
        holder.txt_comment.setText(resultMap.get("comments"));

        // The like/dislike controls are always hidden in this list, and only the count below is
        // shown.
        holder.lay_like_dislike.setVisibility(View.GONE);

        // The count view is made visible first because a recycled holder may still have it hidden
        // from an earlier row.
        holder.txt_likes_count.setVisibility(View.VISIBLE);

        // TextUtils.isEmpty also counts null as empty, so a missing or empty count hides the view
        // just as "0" does. For example, "1" shows "1 " plus the singular string, and "5" shows "5
        // " plus the plural string.
        if (TextUtils.isEmpty(resultMap.get("c_vote_count")) || resultMap.get("c_vote_count").equals("0")) {
            holder.txt_likes_count.setVisibility(View.GONE);
        } else {
            if (resultMap.get("c_vote_count").equals("1")) {
                holder.txt_likes_count.setText(resultMap.get("c_vote_count") + " " + c.getString(R.string.like));
            } else {
                holder.txt_likes_count.setText(resultMap.get("c_vote_count") + " " + c.getString(R.string.likes));
            }
        }

        Picasso.with(c).load(resultMap.get("u_img")).into(holder.img_user);

        // Avatars whose URL contains "no_img.png" get no full-screen handler. The else branch
        // clears any listener left on a recycled holder.
        if (!resultMap.get("u_img").contains("no_img.png")) {
            holder.img_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the tag at click time, and the map is looked up
                    // again from the list.
                    int position = (int) v.getTag();
                    HashMap<String, String> resultMap = list.get(position);

                    Intent intent = new Intent(c, FullImageActivity.class);
                    intent.putExtra("Image", resultMap.get("u_img"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(intent);
                }
            });
        } else {
            holder.img_user.setOnClickListener(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                HashMap<String, String> resultMap = list.get(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        TextView txt_user_name, txt_comment, txt_likes_count;
        ImageView img_dislike, img_like, img_user, img_like_or_dislike;
        LinearLayout lay_like_dislike;


        public MyViewHolder(View itemView) {
            super(itemView);

            txt_user_name = (TextView) itemView.findViewById(R.id.txt_user_name);
            txt_comment = (TextView) itemView.findViewById(R.id.txt_comments);
            txt_likes_count = (TextView) itemView.findViewById(R.id.txt_likes_count);
            img_dislike = (ImageView) itemView.findViewById(R.id.img_dislike);
            img_like = (ImageView) itemView.findViewById(R.id.img_like);
            lay_like_dislike = (LinearLayout) itemView.findViewById(R.id.lay_like);
            img_user = (ImageView) itemView.findViewById(R.id.img_user);
            img_like_or_dislike = (ImageView) itemView.findViewById(R.id.img_like_or_dislike);


        }
    }


    /**
     * Posts a like or dislike for one comment. onPreExecute shows a dialog that cannot be
     * cancelled. doInBackground sends the request off the main thread. onPostExecute dismisses the
     * dialog and applies the result to the row at the given position.
     */
    class LikeOrDislikeComment extends AsyncTask<Void, Void, String> {
        ProgressDialog pDialog;
        Context context;
        String comment_id, user_id, is_like;
        int position;


        LikeOrDislikeComment(Context context, int position, String comment_id, String user_id, String is_like) {
            this.context = context;
            this.comment_id = comment_id;
            this.user_id = user_id;
            this.is_like = is_like;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(c);
            pDialog.setMessage(c.getString(R.string.pdialog));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String url = Urlcollection.url;

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "likeComment"));
            // The language and created_user_id values are read from shared preferences through the
            // adapter's activity when the request runs.
            params.add(new BasicNameValuePair("lang", saveSharedPrefrence.getlang(c)));
            params.add(new BasicNameValuePair("contest_comment_id", comment_id));
            params.add(new BasicNameValuePair("created_user_id", SaveSharedPrefrence.getUserID(c)));
            params.add(new BasicNameValuePair("is_like", is_like));

            // Returns the raw response text, which is handed to onPostExecute.
            return new ServiceHandler().makeServiceCall(url, 2, params);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            pDialog.dismiss();
            // A null response only closes the dialog, and the user sees no message.
            if (jsonStr != null) {
                try {

                    JSONObject json = new JSONObject(jsonStr);
                    // A status of "0" is handled as success. Any other status only shows the
                    // server's message.
                    if (json.getString("status").equalsIgnoreCase("0")) {

                        resultMap = list.get(position);

                        // Toggles is_vote between "true" and "false". Any value other than "true"
                        // (ignoring case) becomes "true".
                        resultMap.put("is_vote", resultMap.get("is_vote").equalsIgnoreCase("true") ? "false" : "true");

                        // Maps the request flag to the stored form: "true" becomes "1" and "false"
                        // becomes "0". Any other value leaves is_like unchanged.
                        if (is_like.equalsIgnoreCase("true")) {
                            resultMap.put("is_like", "1");
                        } else if (is_like.equalsIgnoreCase("false")) {
                            resultMap.put("is_like", "0");
                        }

                        // Rebinds every row instead of only the changed position.
                        notifyDataSetChanged();

                        // If the message is missing or JSON null, an empty toast is shown.
                        Toast.makeText(c, !json.isNull("message") ? json.getString("message") : "", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(c, !json.isNull("message") ? json.getString("message") : "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON, or has no status, is only logged, and the
                    // list is left as it was.
                    e.printStackTrace();
                }
            }

        }
    }


}
