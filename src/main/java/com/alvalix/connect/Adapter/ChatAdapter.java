/*
 * Renders a conversation as chat bubbles in a list whose rows are grouped under sticky headers by
 * calendar day of each message's time stamp. Messages are laid out to the left or right depending
 * on whether their sender differs from fromUserId. Showing an incoming message that is not yet
 * read marks it read and writes it back through the database reference given to
 * setMessageDatabase. Showing row 0 asks the pagination listener for older history, at most once
 * per list size. Tapping a row toggles its info line and tells the OnItemInfoExpandedListener, if
 * one is set.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.model.Message;
import com.alvalix.connect.widget.MaskedImageView;
import com.google.firebase.database.DatabaseReference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ChatAdapter extends BaseListAdapter<Message> implements StickyListHeadersAdapter {



    /**
     * Called with the row position every time a tap toggles that row's info line, whether it
     * opened or closed.
     */
    public interface OnItemInfoExpandedListener {
        void onItemInfoExpanded(int position);
    }

    private static final String TAG = ChatAdapter.class.getSimpleName();

    private PaginationHistoryListener paginationListener;

    private OnItemInfoExpandedListener onItemInfoExpandedListener;

    /**
     * List size at the last history request; it keeps row 0 from asking again until the size
     * changes.
     */
    private int previousGetCount = 0;
     /**
      * Must be set through setMessageDatabase before an unread incoming message is drawn, because
      * readMessage writes through it.
      */
     DatabaseReference messengeDatabase = null;
    /**
     * Messages whose sender equals this id are drawn as outgoing, and every other message as
     * incoming.
     */
    String fromUserId = "";
    String fromName = "";
    Context mContext;

    public ChatAdapter(Context context,
                       List<Message> messages,
                       String fromUserId,
                       String fromName) {
        super(context, messages);
        this.mContext = context;
        this.fromUserId = fromUserId;
        this.fromName = fromName;
    }

    public void setMessageDatabase(DatabaseReference messengeDatabase){
        this.messengeDatabase = messengeDatabase;
    }

    public void setOnItemInfoExpandedListener(OnItemInfoExpandedListener onItemInfoExpandedListener) {
        this.onItemInfoExpandedListener = onItemInfoExpandedListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Recycled rows keep their ViewHolder in the tag, so the findViewById lookups run only
        // once per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_chat_message, parent, false);
            holder.messageBodyTextView = (TextView) convertView.findViewById(R.id.text_image_message);
            holder.messageAuthorTextView = (TextView) convertView.findViewById(R.id.text_message_author);
            holder.messageContainerLayout = (LinearLayout) convertView.findViewById(R.id.layout_chat_message_container);
            holder.messageBodyContainerLayout =
                    (RelativeLayout) convertView.findViewById(R.id.layout_message_content_container);
            holder.messageInfoTextView = (TextView) convertView.findViewById(R.id.text_message_info);
            holder.attachmentImageView = (MaskedImageView) convertView.findViewById(R.id.image_message_attachment);
            holder.attachmentProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_message_attachment);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Message chatMessage = getItem(position);

        // Every binder below resets the state it owns, so a recycled row keeps nothing from the
        // message it showed before.
        setIncomingOrOutgoingMessageAttributes(holder, chatMessage);
        setMessageBody(holder, chatMessage);
        setMessageInfo(chatMessage, holder);
        setMessageAuthor(holder, chatMessage);

        holder.messageContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItemInfo(holder, position);
            }
        });

       // Returning false leaves the long press unconsumed, so it has no effect of its own.
       holder.messageContainerLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            return false;
            }
        });
        // Each bind shows the info line again, so a row collapsed by a tap opens again once it is
        // rebound.
        holder.messageInfoTextView.setVisibility(View.VISIBLE);



        // Drawing an unread incoming message is what marks it read, so the write happens as soon
        // as the row is bound, even if it only scrolls past.
        if(isIncoming(chatMessage))
        {
            if(!isRead(chatMessage)){
                readMessage(chatMessage);

                    }
        }


        // Row 0 is the top of the list, so binding it is the signal that older history is needed.
        downloadMore(position);

        return convertView;
    }

    private void downloadMore(int position) {
        // With 20 messages, binding row 0 asks for more and stores 20. Binding row 0 again at 20
        // does nothing. Once the list has grown to 40, the next bind of row 0 asks again.
        if (position == 0 && getCount() != previousGetCount) {
            paginationListener.downloadMore();
            previousGetCount = getCount();
        }
    }

    public void setPaginationHistoryListener(PaginationHistoryListener paginationListener) {
        this.paginationListener = paginationListener;
    }

    private void toggleItemInfo(ViewHolder holder, int position) {
        // The view's current visibility is the only record of whether the info line is open.
        boolean isMessageInfoOpened = holder.messageInfoTextView.getVisibility() == View.VISIBLE;

        holder.messageInfoTextView.setVisibility(isMessageInfoOpened ? View.GONE : View.VISIBLE);

        if (onItemInfoExpandedListener != null) {
            onItemInfoExpandedListener.onItemInfoExpanded(position);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder headerHolder;

        if (convertView == null) {
            headerHolder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.view_chat_message_header, parent, false);
            headerHolder.dateTextView = (TextView) convertView.findViewById(R.id.header_date_textview);
            convertView.setTag(headerHolder);

        } else {
            headerHolder = (HeaderViewHolder) convertView.getTag();
        }


        Message chatMessage = getItem(position);

        // The header text is cleared. Only its top margin changes, which is 10 pixels for the
        // first row and 0 for every other row.
        headerHolder.dateTextView.setText("");
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)headerHolder.dateTextView.getLayoutParams();
        if(position == 0)  layoutParams.topMargin =10;
        else {
            layoutParams.topMargin =0;
        }
        headerHolder.dateTextView.setLayoutParams(layoutParams);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        Message chatMessage = getItem(position);
        // If the time stamp cannot be cast to Long, the exception is printed and the row falls
        // under header id 0.
        long headerId = 0;
        try {
            headerId = getDateAsHeaderId((Long)chatMessage.time_stamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headerId;
    }

    public static long getDateAsHeaderId(long milliSeconds) {
        // The day, month and year digits are parsed as one number, so two messages from the same
        // calendar day share an id. A leading zero in the day is dropped, which gives seven-digit
        // ids for days 1 to 9.
        String date = new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(new Date(milliSeconds));
        return Long.parseLong(date);
    }

    private void setMessageBody(ViewHolder viewHolder, Message chatMessage) {

            // Every row shows text only: the attachment image and its progress bar are hidden each
            // time.
            viewHolder.messageBodyTextView.setText(chatMessage.message);
            viewHolder.messageBodyTextView.setVisibility(View.VISIBLE);
            viewHolder.attachmentImageView.setVisibility(View.GONE);
            viewHolder.attachmentProgressBar.setVisibility(View.GONE);

    }

    private void setMessageAuthor(ViewHolder viewHolder, Message chatMessage) {

        if (isIncoming(chatMessage)) {

            // Incoming rows show fromName as the author, with no background and dark grey text.
            // Outgoing rows hide the author entirely.
            viewHolder.messageAuthorTextView.setText(fromName);
            viewHolder.messageAuthorTextView.setVisibility(View.VISIBLE);
            viewHolder.messageAuthorTextView.setBackgroundResource(0);
            viewHolder.messageAuthorTextView.setTextColor(context.getResources().getColor(R.color.text_color_dark_grey));

        } else {

            viewHolder.messageAuthorTextView.setVisibility(View.GONE);

        }
    }

    private void setMessageInfo(Message chatMessage, ViewHolder viewHolder) {

        // The info line is always left empty, even though it is made visible and toggled.
        viewHolder.messageInfoTextView.setText("");


    }

    private void setIncomingOrOutgoingMessageAttributes(ViewHolder viewHolder, Message chatMessage) {
        boolean isIncoming = isIncoming(chatMessage);
        // Left or right gravity is applied to both the container and the info text, so a bubble
        // and its info line sit on the same side.
        int gravity = isIncoming ? Gravity.LEFT : Gravity.RIGHT;

        viewHolder.messageContainerLayout.setGravity(gravity);
        viewHolder.messageInfoTextView.setGravity(gravity);

        int bubbleBackgroundResource = isIncoming ? R.drawable.bg_incoming : R.drawable.bg_outcoming;
        viewHolder.messageBodyContainerLayout.setBackgroundResource(bubbleBackgroundResource);

        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) viewHolder.messageBodyContainerLayout.getLayoutParams();

        // Margins are in pixels. An incoming bubble keeps a 120 pixel gap on its right, and an
        // outgoing one keeps the same gap on its left.
        if(isIncoming)
        {
            layoutParams.rightMargin = 120;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;

        }

        if(!isIncoming)
        {
            layoutParams.rightMargin = 0;
            layoutParams.leftMargin = 120;
            layoutParams.topMargin = 0;

        }

        viewHolder.messageBodyContainerLayout.setLayoutParams(layoutParams);

        int textColor = isIncoming ? context.getResources().getColor(R.color.black)
                : context.getResources().getColor(R.color.black);

        viewHolder.messageBodyTextView.setTextColor(textColor);
    }

    private boolean isIncoming(Message chatMessage) {
        return !chatMessage.from.equals(fromUserId);
    }

    private boolean isRead(Message chatMessage) {
        // Only the exact value 1 counts as read.
        return chatMessage.read == 1;
    }
    private void readMessage(Message chatMessage) {
        // The local copy is changed first, then the whole message is written under its id as a
        // child of the message database reference.
        chatMessage.read = 1;
       messengeDatabase.child(chatMessage.id).setValue(chatMessage);

    }

    private static class ViewHolder {

        public TextView messageBodyTextView;
        public TextView messageAuthorTextView;
        public LinearLayout messageContainerLayout;
        public RelativeLayout messageBodyContainerLayout;
        public MaskedImageView attachmentImageView;
        public ProgressBar attachmentProgressBar;
        public TextView messageInfoTextView;
    }

    private static class HeaderViewHolder {

        public TextView dateTextView;
    }
}
