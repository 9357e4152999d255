/*
 * Lists the signed-in user's chat rooms from the Firebase "chat_rooms" node and opens a room on
 * tap. onCreate reads the stored user from DBHelper and builds the room query. It then reads every
 * entry under "users" once into names, and attaches roomsListener only inside that callback, so
 * names is filled before the first row is labelled. From then on the listener rebuilds rows on
 * each change, the SimpleAdapter reads rows directly, and onDestroy detaches the listener.
 */
package com.alvalix.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.Utils;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.alvalix.connect.model.Message;
import com.alvalix.connect.model.MessageRoom;
import com.alvalix.connect.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The signed-in user's chat rooms (a buyer's by "from", a seller's by "to"), each with the other
 * side's name and the newest message; a tap opens the room.
 */
public class MessageRoomListActivity extends AppCompatActivity {

    /**
     * Stored login; its user_id filters the query and picks the other side of each room, and its
     * user_type picks the field to match.
     */
    LoginBean user;
    Query query;
    TextView txtEmpty;
    SimpleAdapter adapter;
    /**
     * Shared with the adapter, which holds this same list object, so it is cleared and refilled in
     * place and never replaced.
     */
    ArrayList<HashMap<String, String>> rows = new ArrayList<>();
    /**
     * User key to display name, filled once from "users" before any room row is built.
     */
    HashMap<String, String> names = new HashMap<>();

    /**
     * Each call delivers the whole matching set, so the rows are rebuilt from scratch rather than
     * patched.
     */
    ValueEventListener roomsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            rows.clear();
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                MessageRoom room = snapshot.getValue(MessageRoom.class);
                // The other side is whichever of from/to is not the current user, e.g. from=u7,
                // to=u3 seen by u7 gives u3.
                String other = room.from.equals(user.user_id) ? room.to : room.from;
                HashMap<String, String> row = new HashMap<>();
                row.put("from", room.from);
                row.put("to", room.to);
                row.put("product_id", room.product_id);
                row.put("product_type", room.product_type);
                // When the other side has no entry in names, the label falls back to type and id,
                // e.g. type "A" with id "42" gives "A 42".
                row.put("name", names.containsKey(other) ? names.get(other) : room.product_type + " " + room.product_id);
                // Message keys sort by time, so the last child is the newest.
                String last = "";
                // Keeps only the text of the last child, and a room with no messages keeps the
                // empty string, so its preview line is blank.
                for (DataSnapshot message : snapshot.child("messages").getChildren()) {
                    last = message.getValue(Message.class).message;
                }
                row.put("message", last);
                rows.add(row);
            }
            // The empty-state text shows only when the query matched no rooms.
            txtEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            // Required because rows was changed in place, and the adapter would not redraw
            // otherwise.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_room_list);
        setTitle(R.string.chat_title);

        // The stored user must be available here, because user_id and user_type are read below
        // before any network call.
        DBHelper dbHelper = DBHelper.getInstance(this);
        dbHelper.open();
        user = dbHelper.getUser();

        txtEmpty = (TextView) findViewById(R.id.txtEmpty);
        ListView listRooms = (ListView) findViewById(R.id.list_rooms);
        // Binds each row's "name" and "message" keys to the two text views of item_message_room.
        adapter = new SimpleAdapter(this, rows, R.layout.item_message_room,
                new String[]{"name", "message"}, new int[]{R.id.txtName, R.id.txtMessage});
        listRooms.setAdapter(adapter);
        listRooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rows directly, because the adapter shows rows in list order.
                HashMap<String, String> row = rows.get(position);
                Intent intent = new Intent(MessageRoomListActivity.this, MessageRoomActivity.class);
                // Both ids are passed as stored in the room, whichever side the current user is
                // on.
                intent.putExtra("from", row.get("from"));
                intent.putExtra("to", row.get("to"));
                intent.putExtra("product_id", row.get("product_id"));
                intent.putExtra("product_type", row.get("product_type"));
                startActivity(intent);
            }
        });

        // user_type "1" matches rooms where the user is "from", and any other value matches rooms
        // where the user is "to".
        query = Utils.gDatabase.child("chat_rooms").orderByChild("1".equals(user.user_type) ? "from" : "to").equalTo(user.user_id);
        Utils.gDatabase.child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    names.put(snapshot.getKey(), snapshot.getValue(User.class).name);
                }
                query.addValueEventListener(roomsListener);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener so Firebase stops delivering room changes to a finished activity.
        query.removeEventListener(roomsListener);
        super.onDestroy();
    }
}
