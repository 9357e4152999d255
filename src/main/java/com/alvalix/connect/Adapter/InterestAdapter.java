/*
 * Keeps a list of CatListGS categories and shows each as a checkbox labelled with getC_title and
 * checked per getetCheckedBox. add, remove, addAll and clear edit that list and then send the
 * matching RecyclerView notification, so rows are inserted, removed or rebound. A tap on a row or
 * its checkbox goes through the holder's onClick to the listener passed to the constructor, with
 * the item and its position.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalix.connect.CatListGS;
import com.alvalix.connect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox list of categories. Each click reaches the listener with the row's current position.
 */
public class InterestAdapter extends RecyclerView.Adapter<InterestAdapter.ViewHolder> {

    private Context mContext;
    private List<CatListGS> mDataSet;
    private OnItemClickListener mOnItemClickListener;




    public interface OnItemClickListener {
        void onItemClick(View view, CatListGS viewModel, int pos);
    }

    public InterestAdapter(Context context, OnItemClickListener onItemClickListener) {
        mContext = context;
        // Starts empty, so getItemCount returns 0 until addAll or add is called.
        mDataSet = new ArrayList<>();

        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Appends rather than replaces: calling it twice with the same list shows every category
     * twice.
     */
    public void addAll(List<CatListGS> objects) {
        mDataSet.addAll(objects);
        notifyDataSetChanged();
    }


    /**
     * List.add needs 0 <= position <= size, otherwise it throws IndexOutOfBoundsException before
     * any notification is sent.
     */
    public void add(CatListGS object ,int position) {
        mDataSet.add(position, object);
        notifyItemInserted(position);
    }

    public void remove(CatListGS object) {
        // indexOf matches by equals and finds only the first match; for an object not in the list
        // it gives -1, and remove(-1) throws.
        int removePos = mDataSet.indexOf(object);
        mDataSet.remove(removePos);
        notifyItemRemoved(removePos);
    }

    public void clear(){
        mDataSet.clear();
        notifyDataSetChanged();
    }

    public CatListGS getItemAt(int pos) {
        return mDataSet.get(pos);
    }


    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        CatListGS item = mDataSet.get(position);
        holder.ck.setText(item.getC_title());
       // Both branches are set so a recycled checkbox does not keep the checked state of the row
       // it showed before.
       if(item.getetCheckedBox()) {
        holder.ck.setChecked(true);
    } else {
        holder.ck.setChecked(false);
      }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_checkbox, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        CheckBox ck;
        LinearLayout mLayoutMain;
        TextView mTxtName;

        public ViewHolder(View itemView) {
            super(itemView);
            ck = (CheckBox) itemView.findViewById(R.id.cbCate1);

            mLayoutMain = (LinearLayout) itemView.findViewById(R.id.layoutMain);
            // The checkbox and the whole row share one handler, so a tap on either reaches the
            // listener.
            ck.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {


            if (mOnItemClickListener == null) return;
            // The holder's current position: add and remove do not rebind the other rows.
            int pos = getAdapterPosition();

            switch (v.getId()) {

                default:
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is
                    // being removed or not yet laid out; get(-1) then throws, and the catch prints
                    // it and skips the callback.
                    try {
                        mOnItemClickListener.onItemClick(v, mDataSet.get(pos),pos);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;


            }
        }
    }

}
