/*
 * Binds contest comments, each held as a map of string fields, into RecyclerView rows that show
 * the author, the comment text, the author's photo and the vote controls. Tapping a real photo
 * opens it full screen. On other users' comments, a like or dislike tap sends a likeComment
 * request in an AsyncTask while a progress dialog blocks input. When the server answers with
 * status "0", the task edits that comment's map in the shared list and redraws every row, so the
 * next bind shows the new vote state. Any other status shows the server's message in a toast.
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

import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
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

public class ContestCommentsAdapter extends RecyclerView.Adapter<ContestCommentsAdapter.MyViewHolder> {

    Activity c;
    /**
     * Shared by onBindViewHolder and LikeOrDislikeComment.onPostExecute. Each of them overwrites
     * it with the entry it is about to read.
     */
    HashMap<String, String> resultMap;
    SaveSharedPrefrence saveSharedPrefrence;

    private ArrayList<HashMap<String, String>> list;

    public ContestCommentsAdapter(Activity c, ArrayList<HashMap<String, String>> list) {
        this.c = c;
        this.saveSharedPrefrence = new SaveSharedPrefrence();
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_contest_comments, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        resultMap = list.get(position);

        // Each clickable view stores its adapter position as its tag, so a listener reads the
        // position of the row as it is bound now, not when the listener was made.
        holder.itemView.setTag(position);
        holder.img_user.setTag(position);

        holder.txt_user_name.setText(resultMap.get("u_first_name") + " " + resultMap.get("u_last_name"));
        holder.txt_comment.setText(resultMap.get("comments"));

        Picasso.with(c).load(resultMap.get("u_img")).into(holder.img_user);

        // Photos whose URL contains no_img.png are not clickable. The listener is cleared in that
        // case because a recycled holder may still carry one from an earlier row.
        if (!resultMap.get("u_img").contains("no_img.png")) {

            holder.img_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    int pos = (Integer) v.getTag();

                    HashMap<String, String> resultMap = list.get(pos);

                    Intent i = new Intent(c, FullImageActivity.class);
                    i.putExtra("Image", resultMap.get("u_img"));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(i);
                }
            });
        } else {
            holder.img_user.setOnClickListener(null);
        }

        // Defaults first: your own comment shows no vote controls at all, and another user's
        // comment shows the single vote icon. The block below refines this when both vote fields
        // are present.
        if (!TextUtils.isEmpty(resultMap.get("user_id")) && resultMap.get("user_id").equals(SaveSharedPrefrence.getUserID(c))) {
            holder.lay_like_dislike.setVisibility(View.GONE);
            holder.img_like_or_dislike.setVisibility(View.GONE);
        } else {
            holder.lay_like_dislike.setVisibility(View.GONE);
            holder.img_like_or_dislike.setVisibility(View.VISIBLE);
        }

        // Example: is_vote "true" with is_like "1" shows the green liked icon, and with is_like
        // "0" shows the grey disliked icon. is_vote "false" shows the like and dislike buttons
        // instead. Any other combination keeps the defaults set above.
        if (!TextUtils.isEmpty(resultMap.get("is_vote")) && !TextUtils.isEmpty(resultMap.get("is_like"))) {
            if (!TextUtils.isEmpty(resultMap.get("user_id")) && !resultMap.get("user_id").equals(SaveSharedPrefrence.getUserID(c))) {
                if (resultMap.get("is_vote").equalsIgnoreCase("true") && resultMap.get("is_like").equalsIgnoreCase("1")) {
                    holder.img_like_or_dislike.setImageDrawable(Config.getIconDrawable(c, R.drawable.liked, R.color.green_light));
                } else if (resultMap.get("is_vote").equalsIgnoreCase("true") && resultMap.get("is_like").equalsIgnoreCase("0")) {
                    holder.img_like_or_dislike.setImageDrawable(Config.getIconDrawable(c, R.drawable.disliked, R.color.greydark));
                } else if (resultMap.get("is_vote").equalsIgnoreCase("false")) {
                    holder.lay_like_dislike.setVisibility(View.VISIBLE);
                    holder.img_like_or_dislike.setVisibility(View.GONE);
                }
            } else {
                holder.lay_like_dislike.setVisibility(View.GONE);
                holder.img_like_or_dislike.setVisibility(View.GONE);
            }
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                HashMap<String, String> resultMap = list.get(pos);
            }
        });

        // Like and dislike follow the same path and differ only in the is_like string sent, "true"
        // or "false".
        holder.img_like.setTag(position);
        holder.img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos = (Integer) v.getTag();
                HashMap<String, String> resultMap = list.get(pos);

                if (NetworkUtils.isNetworkAvailable(c)) {
                    // The comment id comes from the tagged position, while the position captured
                    // at bind time is what the task later uses to find the entry it updates.
                    new LikeOrDislikeComment(c, position, resultMap.get("id"), resultMap.get("user_id"), "true").execute();
                } else {
                    Toast.makeText(c, c.getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

                }

            }
        });

        holder.img_dislike.setTag(position);
        holder.img_dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos = (Integer) v.getTag();
                HashMap<String, String> resultMap = list.get(pos);

                if (NetworkUtils.isNetworkAvailable(c)) {
                    new LikeOrDislikeComment(c, position, resultMap.get("id"), resultMap.get("user_id"), "false").execute();
                } else {
                    Toast.makeText(c, c.getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Sends one like or dislike for one comment. On success it changes the matching map entry in
     * place and refreshes the adapter.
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
            // The dialog cannot be cancelled, so the user cannot start another vote until the
            // request finishes.
            pDialog = new ProgressDialog(c);
            pDialog.setMessage(c.getString(R.string.pdialog));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = Urlcollection.url;

            List<NameValuePair> nameValuePairs = new ArrayList<>();

            nameValuePairs.add(new BasicNameValuePair("action", "likeComment"));
            // Both the language and the voter id are read from shared preferences through the
            // activity, not from the comment.
            nameValuePairs.add(new BasicNameValuePair("lang", saveSharedPrefrence.getlang(c)));

            nameValuePairs.add(new BasicNameValuePair("contest_comment_id", comment_id));
            nameValuePairs.add(new BasicNameValuePair("created_user_id", SaveSharedPrefrence.getUserID(c)));
            nameValuePairs.add(new BasicNameValuePair("is_like", is_like));

            ServiceHandler services = new ServiceHandler();

            return services.makeServiceCall(url, 2, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            pDialog.dismiss();

            // A null response only dismisses the dialog, and the row keeps its current state.
            if (jsonStr != null) {


                try {
                    JSONObject jobj = new JSONObject(jsonStr);

                    // Status "0" is the success path here. Any other status goes to the toast
                    // below.
                    if (jobj.getString("status").equalsIgnoreCase("0")) {
                        resultMap = list.get(position);

                        // is_vote is flipped rather than set to true. Example: a comment with
                        // is_vote "false" that gets a like becomes is_vote "true" and is_like "1",
                        // so the next bind shows the liked icon.
                        String vote = resultMap.get("is_vote").equalsIgnoreCase("true") ? "false" : "true" ;
                        resultMap.put("is_vote", vote);
                        if (is_like.equalsIgnoreCase("true")) {
                            resultMap.put("is_like", "1");
                        } else if (is_like.equalsIgnoreCase("false")) {
                            resultMap.put("is_like", "0");
                        }


                        // Every row is rebound, which reapplies the visibility rules above to the
                        // changed entry.
                        notifyDataSetChanged();

                    } else {
                        // A missing or null message field gives an empty toast.
                        String msg = "";
                        if (!jobj.isNull("message")) {
                            msg = jobj.getString("message");
                        }

                        Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Holds the row views looked up once at creation, so binding only sets their content and
     * visibility.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView  txt_user_name, txt_comment;
        ImageView img_like, img_dislike, img_user, img_like_or_dislike;
        LinearLayout lay_like_dislike;

        public MyViewHolder(View view) {
            super(view);

            txt_user_name = (TextView) view.findViewById(R.id.txt_user_name);
            txt_comment = (TextView) view.findViewById(R.id.txt_comments);
            img_dislike = (ImageView) view.findViewById(R.id.img_dislike);
            img_like = (ImageView) view.findViewById(R.id.img_like);
            lay_like_dislike = (LinearLayout) view.findViewById(R.id.lay_like);
            img_user = (ImageView) view.findViewById(R.id.img_user);
            img_like_or_dislike = (ImageView) view.findViewById(R.id.img_like_or_dislike);
        }
    }

}
