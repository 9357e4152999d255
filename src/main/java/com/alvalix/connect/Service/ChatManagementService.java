/*
 * Watches the signed-in user's Firebase chat rooms and turns new unread messages into in-app
 * broadcasts and a status-bar notification. onCreate must run first: it stores the context, points
 * at the "chat_rooms" node, registers a receiver so that an "ACTION_REFRESH_USER" broadcast
 * reloads the user and reattaches the room query, and does a first reload. A changed room leads to
 * doMessageArrived, which fetches that room's newest message. If that message is unread and from
 * someone else, it broadcasts the details and, unless the chat screen is on top, posts a
 * notification on the main thread. The user read from the local database is shared between the
 * reload and the message callbacks.
 */
package com.alvalix.connect.Service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.alvalix.connect.R;
import com.alvalix.connect.Utils;
import com.alvalix.connect.activities.MessageRoomActivity;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.alvalix.connect.model.Message;
import com.alvalix.connect.model.MessageRoom;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class ChatManagementService {

    Context mContext;
    DatabaseReference messengeDatabase = null;
    BroadcastReceiver updateChatRoomReceiver = null;
    /**
     * The current filtered query, kept so its listener can be detached before a new one is
     * attached, leaving one live listener.
     */
    Query query = null;
    /**
     * Replaced on each reload; doMessageArrived compares the newest message's sender with its
     * user_id.
     */
    LoginBean user;
    /**
     * A fixed notification id, so each new-message notification replaces the previous one instead
     * of stacking.
     */
    public final static int REQUEST_NEW_MESSAGE_CODE = 111131;

    ValueEventListener loadChatRooms = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            for (DataSnapshot chat_room : dataSnapshot.getChildren()) {
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * onChildChanged is the path that routes a room update, such as a new message written under
     * it, to doMessageArrived.
     */
    ChildEventListener chatRoomEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            doChatRoomAdd( dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            doMessageArrived(dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            doChatRoomDeleted(dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };


    public void onCreate( Context pContext ) {
        mContext = pContext;
        messengeDatabase = Utils.gDatabase.child("chat_rooms");
        updateChatRoomReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadChatRoom();
            }
        };
        mContext.registerReceiver(updateChatRoomReceiver, new IntentFilter("ACTION_REFRESH_USER"));
        reloadChatRoom();
    }

    /**
     * Detaches any earlier listener, then reads the user from the local database and filters rooms
     * by role: user_type "1" matches rooms whose "from" equals the user id, and "2" matches "to".
     * A null user or any other type leaves no query attached, so no rooms are watched until the
     * next reload.
     */
    private void reloadChatRoom() {
        if (query != null) {
            query.removeEventListener(chatRoomEventListener);
            query =  null;
        }

        DBHelper dbHelper = DBHelper.getInstance(mContext);
        dbHelper.open();
        user = dbHelper.getUser();
        dbHelper.close();
        if (user != null && user.user_type != null && user.user_type.equals("1")) {
            query = messengeDatabase.orderByChild("from").equalTo(user.user_id);
            query.addChildEventListener(chatRoomEventListener);
        } else if (user != null && user.user_type != null && user.user_type.equals("2")) {
            query = messengeDatabase.orderByChild("to").equalTo(user.user_id);
            query.addChildEventListener(chatRoomEventListener);
        }
    }


    private void doChatRoomAdd(DataSnapshot dataSnapshot) {

    }

    private void doMessageArrived( DataSnapshot dataSnapshot) {
        // This refresh goes out on every room change, even when the user is absent or the newest
        // message is already read; setPackage limits delivery to this app's receivers.
        Intent refreshNotificationIntent = new Intent("ACTION_REFRESH_NOTIFICATION");
        refreshNotificationIntent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(refreshNotificationIntent);
        if (user != null && user.user_type != null) {
            final MessageRoom messageRoom = dataSnapshot.getValue(MessageRoom.class);
            // Ordering by time_stamp and keeping the last entry fetches only the room's newest
            // message, once, so the loop below runs at most one time.
            Utils.gDatabase.child("chat_rooms").child(messageRoom.id).child("messages").orderByChild("time_stamp").limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot last_msg : dataSnapshot.getChildren()) {
                        final Message last_message = last_msg.getValue(Message.class);
                        // Only an unread message (read == 0) written by the other party leads to
                        // the broadcast and notification; the user's own messages and read ones
                        // are ignored.
                        if (last_message.read == 0 && !last_message.from.equals(user.user_id)) {
                            final Intent intent = new Intent("ACTION_REFRESH_MESSENGER");
                            intent.putExtra("from", messageRoom.from);
                            intent.putExtra("to", messageRoom.to);
                            intent.putExtra("product_id", messageRoom.product_id);
                            intent.putExtra("product_type", messageRoom.product_type);
                            intent.putExtra("message_from", last_message.from);
                            intent.putExtra("message", last_message.message);
                            intent.putExtra("message_read", last_message.read);
                            intent.putExtra("message_type", last_message.type);
                            // The cast makes the extra a long, so receivers must read it as one.
                            intent.putExtra("message_timestamp", (long)last_message.time_stamp);
                            intent.putExtra("key", messageRoom.id);
                            intent.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(intent);
                            // No notification while the chat screen is in front
                            boolean bProcessNotification = true;
                            // Checks the top activity of the front task; if that lookup throws,
                            // the error is printed and the notification still goes out.
                            try {
                                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                                ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
                                String runningActivity = runningTaskInfo.topActivity.getClassName();
                                // Matches by class name only, so any MessageRoomActivity on top
                                // suppresses the notification, whichever room it shows.
                                if (runningActivity.equals("com.alvalix.connect.activities.MessageRoomActivity")) {
                                    bProcessNotification = false;
                                }
                            } catch (Exception pe) {
                                pe.printStackTrace();
                            }
                            if (bProcessNotification) {
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        doProcessNotification(intent);
                                    }
                                };
                                thread.start();
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
    }

    /**
     * Copies the room and message fields out of the broadcast intent, then builds the notification
     * on the main looper; tapping it opens MessageRoomActivity for that room.
     */
    private void doProcessNotification( Intent intent ) {
        final String from = intent.getStringExtra("from");
        final String to = intent.getStringExtra("to");
        final String product_id = intent.getStringExtra("product_id");
        final String product_type = intent.getStringExtra("product_type");
        final String message = intent.getStringExtra("message");
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post( new Runnable() {
            public void run() {
                Intent notificationIntent = new Intent(mContext, MessageRoomActivity.class);
                notificationIntent.putExtra("from", from);
                notificationIntent.putExtra("to", to);
                notificationIntent.putExtra("product_id", product_id);
                notificationIntent.putExtra("product_type", product_type);
                // CLEAR_TOP makes an existing MessageRoomActivity in the task come forward with
                // the activities above it finished, instead of a second copy being stacked.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
                stackBuilder.addNextIntent(notificationIntent);

                // FLAG_UPDATE_CURRENT replaces the extras of a pending intent that already has
                // this request code, so a reused code opens the newest room.
                PendingIntent contentIntent = stackBuilder.getPendingIntent(SaveSharedPrefrence.getID(mContext), PendingIntent.FLAG_UPDATE_CURRENT);

                String channelId = "Alaitisal";
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(mContext.getString(R.string.app_name))
                        .setContentText(message)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);

                // Notification channels exist only from Android O; the channel is created under
                // the same id given to the builder so the notification has a channel to post to.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }

                notificationManager.notify(REQUEST_NEW_MESSAGE_CODE, notificationBuilder.build());
            }
        });
    }

    private void doChatRoomDeleted( DataSnapshot dataSnapshot ) {}
}
