/*
 * Full-screen dialog fragment for filtering ads by category and radius. Its arguments supply the
 * category list ("extra_item", maps keyed by "c_id"), the current "CategoryId" and the "Radius".
 * The spinner's selection listener keeps categoryId in step with the chosen item. Submit passes
 * categoryId and the typed radius text to the callback and closes the dialog.
 */
package com.alvalix.connect.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvalix.connect.Adapter.BookCateListAdapter;
import com.alvalix.connect.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdsFilterDialog extends DialogFragment{

    private TextView btnSubmit;
    private EditText editText;
    private onCallBackRating onCallBack;
    private Context context;
    private Bundle args;
    Spinner spService;
    ImageView mImgSpinner;
    ArrayList<HashMap<String, String>> spinner_list;
    BookCateListAdapter bookCateListAdapter;
    private String categoryId;


    /**
     * Receives the chosen category id and the raw radius text, which may be empty.
     */
    public interface onCallBackRating {
        void callBack(String strCatId,String radius);
    }

    /**
     * Needed when the framework recreates the fragment; context and callback then stay null.
     */
    public AdsFilterDialog(){

    }

    public AdsFilterDialog(Context context, onCallBackRating onCallBack) {
        this.context = context;
        this.onCallBack = onCallBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ads_filter_dialog, container, false);
        // Makes the dialog fill the screen instead of wrapping its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().setTitle("");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        args = getArguments();
        editText= (EditText) v.findViewById(R.id.edtRadius);
        spService= (Spinner) v.findViewById(R.id.spService);
        btnSubmit= (TextView) v.findViewById(R.id.btnSubmit);

        if ( args != null) {
            if(args.containsKey("extra_item"))
            {
                spinner_list = (ArrayList<HashMap<String, String>>) args.getSerializable("extra_item");
            }
            if(args.containsKey("CategoryId"))
            {
                categoryId=args.getString("CategoryId");
            }
            if(args.containsKey("Radius"))
            {
                // "-1" means no radius was set, so the field is left empty for the user to fill
                // in.
                if(!args.getString("Radius").equalsIgnoreCase("-1"))
                    editText.setText(args.getString("Radius"));
            }
        }

        mImgSpinner=(ImageView)v.findViewById(R.id.img_arrow);

        // Without "extra_item" the spinner gets no adapter, and categoryId can only come from the
        // arguments.
        if(spinner_list!=null){
            bookCateListAdapter = new BookCateListAdapter(getActivity(), spinner_list);
            spService.setAdapter(bookCateListAdapter);

        }

        // Tapping the arrow opens the spinner only while it has no selection.
        mImgSpinner.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (spService.getSelectedItem() == null) { // user selected nothing...
                    spService.performClick();
                }

            }
        });

        spService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Indexes the same list that backs the adapter, so positions line up.
                HashMap<String, String> map = spinner_list.get(i);
                categoryId=map.get("c_id");


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog the system recreated (e.g. on rotation) has no callback to report to.
                if (onCallBack != null)
                    onCallBack.callBack(categoryId,editText.getText().toString());
                AdsFilterDialog.this.dismiss();
            }
        });



        // Preselects the entry whose c_id matches categoryId, ignoring case; with several matches
        // the last one wins. A null categoryId matches nothing, and the spinner then keeps its
        // first entry, which the selection listener reports as the category.
        if(spinner_list!=null && spinner_list.size()>0){
           for(int i=0;i<spinner_list.size();i++){
               if(spinner_list.get(i).get("c_id").equalsIgnoreCase(categoryId))
                   spService.setSelection(i);
           }

        }

        return v;
    }
}
