/*
 * Turns incoming push data messages into system notifications that can be tapped.
 * onMessageReceived hands the message's data map to sendNotification. That method reads the msg
 * and type keys plus the optional id and extra keys, then picks a title, a target activity and
 * bundle extras from the numeric type. Types 1 to 9 push ActMain and then their target onto a
 * TaskStackBuilder, while type 10 pushes only ActMain. If anything was pushed, the stack becomes a
 * PendingIntent and is posted with the default sound, under one clock-derived number that serves
 * as both request code and notification id.
 */
package org.rennono.smvssatsang.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.orhanobut.hawk.Hawk;

import java.util.Map;

import org.rennono.smvssatsang.Constants;
import org.rennono.smvssatsang.R;
import org.rennono.smvssatsang.activities.ActAudioCategories;
import org.rennono.smvssatsang.activities.ActDailyDarshan;
import org.rennono.smvssatsang.activities.ActEbookListing;
import org.rennono.smvssatsang.activities.ActMain;
import org.rennono.smvssatsang.activities.ActMeditation;
import org.rennono.smvssatsang.activities.ActTodaysPrayer;
import org.rennono.smvssatsang.activities.ActUpdates;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "===MyFirebaseMsgService====";

    /**
     * Instance fields, set again for every message; a message without "id" or "extra" leaves them
     * empty.
     */
    String msg = "";
    int type = 0;
    String dataID = "";
    String extraID = "";

    public MyFirebaseMessagingService() {
    }

    /**
     * Keeps a new device token for ActMain, which sends it to the server on its next creation.
     */
    @Override
    public void onNewToken(String token) {
        Hawk.put(Constants.SharedPreferences.PUSH_NOTIFICATION_TOKEN, token);
    }

    /**
     * Only the data map of the message is read; an empty map leads to nothing, because
     * sendNotification checks its size first.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        sendNotification(remoteMessage.getData());
    }

    /**
     * Posts at most one notification per call; any exception inside is printed and swallowed, so
     * that message is simply dropped.
     */
    private void sendNotification(Map<String, String> data) {
        try {
            if (data != null && data.size() > 0) {
                msg = data.get("msg");
                // A missing or non-integer "type" makes parseInt throw NumberFormatException,
                // which jumps straight to the catch, so no notification appears.
                type = Integer.parseInt(data.get("type"));
                // These are reset before the key checks so that an id or extra left over from an
                // earlier message on this instance cannot carry into this one.
                dataID = "";
                extraID = "";
                if (data.containsKey("id")) {
                    dataID = data.get("id");
                }
                if (data.containsKey("extra")) {
                    extraID = data.get("extra");
                }
                // Default title; only type 10 keeps it, since every other handled type assigns its
                // own.
                String title = getResources().getString(R.string.app_name);
                // Intents are added in order and the first becomes the root of a new task, so the
                // target opens with ActMain beneath it and Back leads there.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                if (type == 1) {
                    title = "Daily Darshan";
                    Intent myIntent = new Intent(MyFirebaseMessagingService.this, ActDailyDarshan.class);
                    Bundle bundle = new Bundle();
                    // Empty or whitespace-only values are left out of the bundle, so the activity
                    // finds the extra absent rather than blank; for type 1, id maps to "mandirid"
                    // and extra to "darshandate".
                    if (dataID.trim().length() != 0) {
                        bundle.putString("mandirid", dataID);
                    }
                    if(extraID.trim().length() != 0){
                        bundle.putString("darshandate", extraID);
                    }
                    myIntent.putExtras(bundle);
                    stackBuilder.addNextIntent(new Intent(this, ActMain.class));
                    // CLEAR_TOP means that if the target is already in the task, the activities
                    // above it are removed rather than another copy being stacked on top.
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    stackBuilder.addNextIntent(myIntent);
                }else if (type == 2) {
                    title = "Today's Prayer";
                    Intent myIntent = new Intent(MyFirebaseMessagingService.this, ActTodaysPrayer.class);
                    stackBuilder.addNextIntent(new Intent(this, ActMain.class));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    stackBuilder.addNextIntent(myIntent);
                }else if (type == 3) {
                    title = "Meditation";
                    Intent myIntent = new Intent(MyFirebaseMessagingService.this, ActMeditation.class);
                    stackBuilder.addNextIntent(new Intent(this, ActMain.class));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    stackBuilder.addNextIntent(myIntent);
                }else if (type == 4) {
                    title = "SMVS Video";
                    Intent myIntent = new Intent(MyFirebaseMessagingService.this, ActAudioCategories.class);
                    Bundle bundle = new Bundle();
                    // Types 4, 5 and 6 all open ActAudioCategories and differ only in these two
                    // ints: 4 gives isAudio 0 and isFiveMinutes 0, 5 gives 0 and 1, and 6 gives 1
                    // and 0.
                    bundle.putInt("isAudio", 0);
                    bundle.putInt("isFiveMinutes", 0);
                    // In types 4 to 6, id travels as "dataid" and extra as "categoryid".
                    if (dataID.trim().length() != 0) {
                        bundle.putString("dataid", dataID);
                    }
                    if(extraID.trim().length() != 0){
                        bundle.putString("categoryid", extraID);
                    }
                    myIntent.putExtras(bundle);
                    stackBuilder.addNextIntent(new Intent(this, ActMain.class));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    stackBuilder.addNextIntent(myIntent);
                }else if (type == 5) {
                    title = "5 Minutes Satsang";
                    Intent myIntent = new Intent(MyFirebaseMessagingService.this, ActAudioCategories.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("isAudio", 0);
                    bundle.putInt("isFiveMinutes", 1);
                    if (dataID.trim().length() != 0) {
                        bundle.putString("dataid", dataID);
                    }
                    if(extraID.trim().length() != 0){
                        bundle.putString("categoryid", extraID);
                    }
                    myIntent.putExtras(bundle);
                    stackBuilder.addNextIntent(new Intent(this, ActMain.class));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    stackBuilder.addNextIntent(myIntent);
                }else if (type == 6) {
                    title = "SMVS Audio";
                    Intent myIntent = new Intent(MyFirebaseMessagingService.this, ActAudioCategories.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("isAudio", 1);
                    bundle.putInt("isFiveMinutes", 0);
                    if (dataID.trim().length() != 0) {
                        bundle.putString("dataid", dataID);
                    }
                    if(extraID.trim().length() != 0){
                        bundle.putString("categoryid", extraID);
                    }
                    myIntent.putExtras(bundle);
                    stackBuilder.addNextIntent(new Intent(this, ActMain.class));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    stackBuilder.addNextIntent(myIntent);
                }else if (type == 7) {
                    title = "eBooks";
                    Intent myIntent = new Intent(MyFirebaseMessagingService.this, ActEbookListing.class);
                    Bundle bundle = new Bundle();
                    // Type 7 ignores extra; only id is passed, as "bookid", alongside a fixed
                    // "isbooks" of 1.
                    bundle.putInt("isbooks", 1);
                    if (dataID.trim().length() != 0) {
                        bundle.putString("bookid", dataID);
                    }
                    myIntent.putExtras(bundle);
                    stackBuilder.addNextIntent(new Intent(this, ActMain.class));

                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    stackBuilder.addNextIntent(myIntent);
                }else if(type == 8){
                    title = "Live Satsang";
                    // Here the target is ActMain itself, so the stack holds two ActMain entries
                    // and only the top one carries islivesatsang 1.
                    Intent myIntent = new Intent(MyFirebaseMessagingService.this, ActMain.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("islivesatsang", 1);
                    myIntent.putExtras(bundle);
                    stackBuilder.addNextIntent(new Intent(this, ActMain.class));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    stackBuilder.addNextIntent(myIntent);
                }else if(type == 9){
                    title = "Updates";
                    Intent myIntent = new Intent(MyFirebaseMessagingService.this, ActUpdates.class);
                    Bundle bundle = new Bundle();
                    // Type 9 passes only id, as "updateid", and also writes it to the debug log.
                    if (dataID.trim().length() != 0) {
                        bundle.putString("updateid", dataID);
                        Log.d("updateid", dataID);
                    }

                    myIntent.putExtras(bundle);
                    stackBuilder.addNextIntent(new Intent(this, ActMain.class));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    stackBuilder.addNextIntent(myIntent);
                }
                else if(type == 10){
                    // Type 10 builds a one-entry stack with a plain ActMain and keeps the app-name
                    // title.
                    stackBuilder.addNextIntent(new Intent(this, ActMain.class));
                }

                // A type outside 1 to 10 adds no intent, so the count stays 0 and the message is
                // dropped without a notification.
                if (stackBuilder.getIntentCount() != 0) {
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // The cast keeps only the low 32 bits of the millisecond clock, for example
                    // 4294967396 becomes 100; as the notification id it stops a new message from
                    // replacing an earlier one.
                    int requestID = (int) System.currentTimeMillis();
                    // A fresh request code stops Android from matching an earlier PendingIntent
                    // for the same activities; with flags 0, such a match would be returned
                    // unchanged with its old extras.
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(requestID, 0);

                    Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // Auto-cancel removes the notification once it is tapped, and the tap launches
                    // the stack built above.
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle(title)
                                    .setContentText(msg)
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri)
                                    .setContentIntent(resultPendingIntent)
                                    .setColor(0x60000000);

                    // Posting under requestID means a later notify with an equal id would replace
                    // this notification rather than add another.
                    notificationManager.notify(requestID, mBuilder.build());
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }
}
