/*
 * Dialog listing contacts with checkboxes, all checked at the start, for choosing whom to invite.
 * Row checkboxes and the check-all box write to the shared contactInfoStatusList. Submit collects
 * the checked contacts into the callback. In contest mode at least nInviteCnt must be checked,
 * otherwise a toast explains the minimum and the dialog stays open. upgradeConfirmBtnStatus
 * recolours the submit button to show whether that minimum is met.
 */
package com.alvalix.connect.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.R;
import com.alvalix.connect.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class InviteDialog extends Dialog {
    Context mContext;
    Callback callback;
    ListView listView;
    StatusListAdapter listAdapter;

    /**
     * Turns on the minimum-selection rule, the button recolouring and the invite note.
     */
    public boolean bContest;

    /**
     * Smallest number of checked contacts accepted in contest mode.
     */
    int nInviteCnt = 0;

    /**
     * One entry per contact passed in, in the same order; the adapter shows them and submit reads
     * them.
     */
    List<ContactInfoStatus> contactInfoStatusList = new ArrayList<>();

    public InviteDialog(Context context, Callback callback, List<ContactInfo> inviteUsers, boolean bContest, int nInviteCnt){
        super(context);
        this.bContest = bContest;
        this.callback = callback;
        this.nInviteCnt = nInviteCnt;
        this.mContext = context;
        // Each contact is wrapped with its own selection flag, so the list passed in is never
        // modified.
        for (ContactInfo contactInfo: inviteUsers){
            ContactInfoStatus contactStatus = new ContactInfoStatus();
            contactStatus.contactInfo = contactInfo;
            contactInfoStatusList.add(contactStatus);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_invite);

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps list order, so the callback gets contacts in the order they were shown.
                List<ContactInfo> selectedContacts = new ArrayList<>();
                for (ContactInfoStatus status: contactInfoStatusList){
                    if (status.bSelect){
                        selectedContacts.add(status.contactInfo);
                    }
                }
                if(bContest){
                    // With nInviteCnt 10 and 9 contacts checked, the toast shows and the dialog
                    // stays open; at 10 or more the callback runs and the dialog closes.
                    if(selectedContacts.size() >= nInviteCnt){
                        callback.onSelect(selectedContacts);
                        dismiss();
                    } else {
                        // The resource string is formatted with the required count.
                        Toast.makeText(mContext, String.format(mContext.getResources().getString(R.string.select_ten_invitation), nInviteCnt), Toast.LENGTH_LONG).show();
                    }
                } else {
                    callback.onSelect(selectedContacts);
                    dismiss();
                }
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports through onCancel, never through onSelect.
                callback.onCancel();
                dismiss();
            }
        });

        listView = (ListView)findViewById(R.id.listItem);
        listAdapter = new StatusListAdapter();
        listView.setAdapter(listAdapter);
        findViewById(R.id.btnCheckAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so its new state is applied
                // to every row.
                boolean bchecked = ((CheckBox)findViewById(R.id.btnCheckAll)).isChecked();
                for (ContactInfoStatus status: contactInfoStatusList){
                    status.bSelect = bchecked;
                }
                // Redraws rows so their checkboxes show the new flags.
                listAdapter.notifyDataSetChanged();
                upgradeConfirmBtnStatus();
            }
        });
        // The note is shown only in contest mode.
        if(bContest)
            findViewById(R.id.txtInviteNote).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.txtInviteNote).setVisibility(View.GONE);
    }


    /**
     * Runs only after a check-all or row checkbox click, so until then the submit button keeps its
     * layout styling. Outside contest mode it does nothing.
     */
    private void upgradeConfirmBtnStatus(){
        if(bContest) {
            int nSelectedCnt = 0;
            for (ContactInfoStatus status : contactInfoStatusList) {
                if (status.bSelect)
                    nSelectedCnt++;
                // Stops counting once the minimum is reached. With nInviteCnt 0 the button turns
                // red even when nothing is checked.
                if (nSelectedCnt >= nInviteCnt) break;
            }
            if (nSelectedCnt >= nInviteCnt) {
                findViewById(R.id.btnSubmit).setBackground(mContext.getResources().getDrawable(R.drawable.red_button));
                ((Button) findViewById(R.id.btnSubmit)).setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                findViewById(R.id.btnSubmit).setBackground(mContext.getResources().getDrawable(R.drawable.grey_button));
                ((Button) findViewById(R.id.btnSubmit)).setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }
    }


    //status adapter.
    public class StatusListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contactInfoStatusList.size();
        }

        @Override
        public ContactInfoStatus getItem(int position) {
            return contactInfoStatusList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inf = (LayoutInflater) InviteDialog.this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null ) {
                convertView = inf.inflate(R.layout.item_invite, parent, false);
            }
            final CheckBox chkSel = (CheckBox)convertView.findViewById(R.id.chkSel);
            TextView txtName = (TextView)convertView.findViewById(R.id.txtName);
            final TextView txtPhoneNumber = (TextView)convertView.findViewById(R.id.txtPhoneNumber);
            final ContactInfoStatus status = getItem(position);
            // setChecked does not trigger the OnClickListener, so restoring the state here does
            // not change any status.
            chkSel.setChecked(status.bSelect);
            chkSel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    status.bSelect = chkSel.isChecked();
                    upgradeConfirmBtnStatus();
                }
            });
            txtName.setText(status.contactInfo.display_name);
            txtPhoneNumber.setText(status.contactInfo.phone_number);
            return convertView;
        }
    }

    /**
     * onSelect gets only the checked contacts; onCancel is called when the cancel button is
     * pressed.
     */
    public interface Callback{
        void onSelect(List<ContactInfo> contactInfoList);
        void onCancel();
    }

    public class ContactInfoStatus{
        public ContactInfo contactInfo;
        /**
         * Starts true, so every contact is invited unless the user unchecks it.
         */
        public boolean bSelect = true;
    }
}
