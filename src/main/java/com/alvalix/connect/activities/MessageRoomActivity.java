/*
 * Runs a Firebase chat for one buyer, one seller and one product. onCreate reads the logged-in
 * user from DBHelper, writes that user's record under users, and reads the other party's record.
 * Only in that callback is the ChatAdapter built and findRoom called, because openRoom hands the
 * message reference to the adapter. findRoom reuses a chat_rooms entry matching from, to,
 * product_id and product_type, or pushes a new one. listenMessages then keeps messages in step
 * with the newest limit messages. downloadMore widens that window, sendMessage pushes a text
 * message, and onDestroy detaches the listener.
 */
package com.alvalix.connect.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.alvalix.connect.Adapter.ChatAdapter;
import com.alvalix.connect.Adapter.PaginationHistoryListener;
import com.alvalix.connect.R;
import com.alvalix.connect.Utils;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.alvalix.connect.model.Message;
import com.alvalix.connect.model.MessageRoom;
import com.alvalix.connect.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * One chat between a buyer ("from") and a seller ("to") about a product: finds or creates the
 * room under chat_rooms, shows its messages and sends typed ones.
 */
public class MessageRoomActivity extends AppCompatActivity implements PaginationHistoryListener {

    /**
     * Both the first window size and the step by which the window grows.
     */
    static final int PAGE_SIZE = 20;

    LoginBean user;
    String from, to, product_id, product_type;
    StickyListHeadersListView listChat;
    EditText editMessage;
    ChatAdapter chatAdapter;
    /**
     * The list handed to ChatAdapter. messagesListener refills this same list in place, so the
     * adapter keeps its reference.
     */
    ArrayList<Message> messages = new ArrayList<>();
    DatabaseReference messengeDatabase;
    /**
     * The query currently listened to. It is kept so its listener can be removed before a new
     * window is set up, or when the screen closes.
     */
    Query messageQuery;
    /**
     * How many of the newest messages are shown: 20 at first, then 40, 60 and so on as older pages
     * are asked for.
     */
    int limit = PAGE_SIZE;

    ValueEventListener messagesListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Each change delivers the whole window, so the list is rebuilt rather than appended
            // to. The children arrive ordered by time_stamp.
            messages.clear();
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                messages.add(snapshot.getValue(Message.class));
            }
            chatAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_room);
        setTitle(R.string.chat_title);

        DBHelper dbHelper = DBHelper.getInstance(this);
        dbHelper.open();
        user = dbHelper.getUser();

        from = getIntent().getStringExtra("from");
        to = getIntent().getStringExtra("to");
        product_id = getIntent().getStringExtra("product_id");
        product_type = getIntent().getStringExtra("product_type");
        // Whichever of from and to is not the logged-in user: if the user is from, the other party
        // is to; otherwise it is from.
        String otherId = user.user_id.equals(from) ? to : from;

        listChat = (StickyListHeadersListView) findViewById(R.id.list_chat);
        editMessage = (EditText) findViewById(R.id.edit_message);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        // Our name for the other side's screens; the other side's name heads this one.
        User me = new User();
        me.id = user.user_id;
        me.name = user.u_first_name + " " + user.u_last_name;
        me.photo_url = user.u_image;
        // Written on every opening, so the record carries the current name and photo.
        Utils.gDatabase.child("users").child(me.id).setValue(me);
        Utils.gDatabase.child("users").child(otherId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User other = dataSnapshot.getValue(User.class);
                // A missing record leaves the title unchanged and gives the adapter an empty name.
                String name = other == null ? "" : other.name;
                if (other != null) {
                    setTitle(name);
                }
                chatAdapter = new ChatAdapter(MessageRoomActivity.this, messages, user.user_id, name);
                chatAdapter.setPaginationHistoryListener(MessageRoomActivity.this);
                listChat.setAdapter(chatAdapter);
                // Called only here, after chatAdapter exists, because openRoom uses the adapter.
                findRoom();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void findRoom() {
        final DatabaseReference rooms = Utils.gDatabase.child("chat_rooms");
        // The query filters only on from. The other three fields are matched in the loop, and the
        // first match wins.
        rooms.orderByChild("from").equalTo(from).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    MessageRoom room = snapshot.getValue(MessageRoom.class);
                    // All four fields must match, so the same two users get a separate room for
                    // each product.
                    if (room.to.equals(to) && room.product_id.equals(product_id) && room.product_type.equals(product_type)) {
                        openRoom(snapshot.getKey());
                        return;
                    }
                }
                // The room exists before its first message, so the other side sees that message as a change.
                DatabaseReference ref = rooms.push();
                MessageRoom room = new MessageRoom();
                room.id = ref.getKey();
                room.from = from;
                room.to = to;
                room.product_id = product_id;
                room.product_type = product_type;
                ref.setValue(room);
                openRoom(room.id);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void openRoom(String roomId) {
        messengeDatabase = Utils.gDatabase.child("chat_rooms").child(roomId).child("messages");
        chatAdapter.setMessageDatabase(messengeDatabase);
        listenMessages();
    }

    private void listenMessages() {
        if (messageQuery != null) {
            // Removing the old listener first keeps only one active; otherwise the old and new
            // windows would both rewrite messages.
            messageQuery.removeEventListener(messagesListener);
        }
        // limitToLast takes the newest limit entries by time_stamp, delivered in ascending order.
        messageQuery = messengeDatabase.orderByChild("time_stamp").limitToLast(limit);
        messageQuery.addValueEventListener(messagesListener);
    }

    // The top row is shown: take a page of older messages if the last window came back full.
    @Override
    public void downloadMore() {
        // A full window may mean older messages exist. With limit 20 and 20 shown, limit becomes
        // 40; with 15 shown, nothing happens.
        if (messages.size() >= limit) {
            limit += PAGE_SIZE;
            listenMessages();
        }
    }

    private void sendMessage() {
        String text = editMessage.getText().toString().trim();
        // Blank text is dropped. So is anything sent before a room is open, while messengeDatabase
        // is still null.
        if (text.length() == 0 || messengeDatabase == null) {
            return;
        }
        DatabaseReference ref = messengeDatabase.push();
        Message message = new Message();
        // The push key doubles as the message id.
        message.id = ref.getKey();
        message.from = user.user_id;
        message.message = text;
        message.type = "text";
        // Milliseconds from this device's clock, the field the message query orders by.
        message.time_stamp = System.currentTimeMillis();
        message.read = 0;
        ref.setValue(message);
        // The field is cleared right away; the message appears once the room's listener reports
        // the change.
        editMessage.setText("");
    }

    @Override
    protected void onDestroy() {
        // messageQuery is still null if no room was opened.
        if (messageQuery != null) {
            messageQuery.removeEventListener(messagesListener);
        }
        super.onDestroy();
    }
}
