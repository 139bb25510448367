/*
 * Turns Firebase Cloud Messaging events into in-app broadcasts or system notifications. Each
 * incoming message's "data" string goes through SHSFCMParser.parse, and the resulting pairs become
 * string extras. A preference flag decides the path: when it is set, receivers inside the app get
 * a local broadcast, and otherwise a notification is posted that reopens the app with the same
 * extras. New tokens are saved to default preferences and then announced by local broadcast.
 */
package com.selnedor.shared.firebase.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selnedor.shared.R;

import java.util.Map;
import java.util.Random;

public class SHSFirebaseMessagingService
        extends FirebaseMessagingService
{
    // - Public Methods - //

        // - Overrides - //

            @Override
            public void onMessageReceived(RemoteMessage remoteMessage)
            {
                String s_msg_from = remoteMessage.getFrom();

                Log.d(TAG, "From: " + s_msg_from);
                // Map.get yields null when the message has no "data" key. A null parse result is
                // treated as no extra data: the log line and putExtraData both check for it.
                Map<String, String> map_json = SHSFCMParser.parse(remoteMessage.getData().get("data"));
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                Log.d(TAG, "onMessageReceived: " + (map_json != null ? map_json.toString() : "no extra data") + (notification != null ? " [notification]: " + notification.toString() : ""));
                SharedPreferences sp_app = PreferenceManager.getDefaultSharedPreferences(this);
                // The flag defaults to false when absent. Unless other code writes true, every
                // message therefore goes to sendNotification rather than to a local broadcast.
                if (sp_app.getBoolean("gec_app_in_front", false))
                {
                    // Receivers registered for this action get each parsed pair as a string extra.
                    // No notification is shown on this path.
                    Intent local_intent = new Intent("fcm_notification_intent_filter");
                    // Pass the extra data along with the broadcast
                    putExtraData(local_intent, map_json);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(local_intent);
                }
                else
                {
                    SHSFirebaseMessagingService.this.sendNotification(remoteMessage);
                }
            }

            @Override
            public void onNewToken(@NonNull String s_token)
            {
                SharedPreferences sp_app = PreferenceManager.getDefaultSharedPreferences(this);
                // The token is written before the broadcast. Because apply updates the in-memory
                // preferences at once, a receiver that reads "fcm_registration_token" on
                // fcm_registration_complete already sees the new value.
                sp_app.edit().putString("fcm_registration_token", s_token).apply();
                Intent registration_complete = new Intent("fcm_registration_complete");
                // The result is true for any non-empty token. An empty token reports false but is
                // still sent as the token extra.
                registration_complete.putExtra("fcm_registration_result", !s_token.isEmpty());
                registration_complete.putExtra("fcm_registration_token", s_token);
                LocalBroadcastManager.getInstance(this).sendBroadcast(registration_complete);
            }

    // - Private Methods - //

        // - Notifications - //

            private void sendNotification(RemoteMessage message)
            {
                // A null message posts nothing.
                if ( message == null )
                    return;
                // The intent opens the app's launcher activity. SINGLE_TOP hands it to an instance
                // already on top through onNewIntent instead of creating a new one. The custom
                // action lets that activity tell notification taps apart from normal launches.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                launchIntent.setAction("shs_action_handle_fcm");
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The data payload is parsed again here, so a tap delivers the same extras a local
                // broadcast would have carried.
                Map<String, String> map_json = SHSFCMParser.parse(message.getData().get("data"));
                putExtraData(launchIntent, map_json);
                // FLAG_IMMUTABLE exists only from API 23, so it is added just there.
                // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already
                // exists.
                int i_pending_flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    i_pending_flags |= PendingIntent.FLAG_IMMUTABLE;
                }
                // A random request code keeps this PendingIntent from matching an earlier one in
                // practice, so FLAG_UPDATE_CURRENT rarely overwrites another notification's
                // extras.
                PendingIntent pending_intent = PendingIntent.getActivity(this, new Random().nextInt(), launchIntent, i_pending_flags);
                // Prefer the notification payload, else fall back to the custom_notification data keys
                RemoteMessage.Notification notification = message.getNotification();
                // Either value can be null. For example, a data-only message without
                // "custom_notification.title" gives no title.
                String s_title = (notification != null ? notification.getTitle() : message.getData().get("custom_notification.title"));
                String s_msg = (notification != null ? notification.getBody() : message.getData().get("custom_notification.body"));
                Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder builder = (new NotificationCompat.Builder(this, "shs_channel_id_01"))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(s_title)
                        .setContentText(s_msg)
                        .setAutoCancel(true)
                        .setSound(sound_uri)
                        .setContentIntent(pending_intent);
                // getIdentifier returns 0 when the running package has no such resource. In that
                // case the library's R.drawable icon set above stays.
                int id = getResources().getIdentifier("notification_icon", "drawable", getPackageName());
                if (id != 0)
                {
                    // Use the app's own notification_icon if it has one.
                    builder.setSmallIcon(id);
                } // end if
                // When an app_name string exists, it replaces the title chosen above. A message
                // titled "Sale" then shows the app's name, and only the body comes from the
                // message.
                id = getResources().getIdentifier("app_name", "string", getPackageName());
                if (id != 0)
                {
                    builder.setContentTitle(getString(id));
                } // end if
                NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android O on a notification shows only on a channel: the one AlarmReceiver
                // posts on, made with its lights and vibration whichever of the two makes it first
                // (AlarmReceiver sets the description, which a channel may change later).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    NotificationChannel chan = new NotificationChannel("shs_channel_id_01", "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                    chan.enableLights(true);
                    chan.setLightColor(Color.GREEN);
                    // The vibration pattern waits 0 ms and then vibrates for 1000 ms.
                    chan.setVibrationPattern(new long[]{0, 1000});
                    chan.enableVibration(true);
                    manager.createNotificationChannel(chan);
                } // end if
                // The id is fixed at 101, so each notification replaces the previous one from this
                // service. Two messages in a row leave only the second in the tray.
                manager.notify(PENDING_MESSAGE_PROCESSING_CODE, builder.build());
            }

            /**
             * Copies every entry as a string extra, overwriting any extra of the same name already
             * on the intent. A null intent, null map or empty map adds nothing.
             */
            private void putExtraData(Intent intent, Map<String, String> map)
            {
                if ( intent != null && map != null && !map.isEmpty())
                {
                    for ( Map.Entry<String, String> data : map.entrySet() )
                    {
                        intent.putExtra(data.getKey(), data.getValue());
                    } // end for
                } // end if
            }

    // - Constants - //

        // - Logging - //

            private static final String TAG = "SHSFirebaseMsgSrvc";

        // - Notifications - //

            private static final int PENDING_MESSAGE_PROCESSING_CODE = 101;
}
