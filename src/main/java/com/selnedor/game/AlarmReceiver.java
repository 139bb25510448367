/*
 * Broadcast receiver that posts a notification built from the incoming intent's extras, unless the
 * app's task is currently on top. onReceive asks isAppForeground first and returns early when it
 * says true. Otherwise it reads the title, text and type extras, registers the channel on API 26+,
 * and posts a notification that opens the app's launch activity when tapped. The notification id
 * comes from the type string, so one type shows at most one entry at a time. Any exception during
 * this is caught and printed, so the broadcast itself never throws.
 */
package com.selnedor.game;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver
{

    /**
     * Takes only the most recent running task and returns true when its base activity's class name
     * contains this package name. Any Throwable during the lookup is swallowed and yields false,
     * so in that case the notification is still posted.
     */
    private boolean isAppForeground(Context context)
    {
        try
        {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.baseActivity.getClassName().contains(context.getPackageName())) {
                    return true;
                }
            }
        }
        catch(Throwable e)
        {
        }
        return false;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Returning here posts nothing while the app's own task is on top.
            if (isAppForeground(context))
                return;

            // getExtras returns null when the intent has no extras, and notification_type is
            // dereferenced below. Either being missing throws, the catch prints it, and no
            // notification is shown.
            Bundle bundle = intent.getExtras();
            String message = bundle.getString("notification_text");
            String title = bundle.getString("notification_title");
            String notification_type = bundle.getString("notification_type");
            String sound_path = bundle.getString("notification_sound_path");

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Prepare vibration pattern and channel as needed
            long[] vibrationPattern = new long[]{0, 1000};

            // Notification channels exist only from API 26 (O). The builder below names this same
            // channel id, so the channel is registered before notify runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Create a NotificationChannel
                NotificationChannel chan = new NotificationChannel("shs_channel_id_01", "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                chan.setDescription("Maple Lane Games Notifications Channel");

                chan.enableLights(true);
                chan.setLightColor(Color.GREEN);
                chan.setVibrationPattern(vibrationPattern);
                chan.enableVibration(true);

                notificationManager.createNotificationChannel(chan);
            }

            // Create a Notification now
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context,"shs_channel_id_01")
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true);

            Context applicationContext = context.getApplicationContext();
            // Resolves the drawable by name at runtime. getIdentifier returns 0 when no such
            // resource exists, and then no small icon is set.
            int resId = applicationContext.getResources().getIdentifier("notification_icon_silhouette", "drawable", applicationContext.getPackageName());
            if (resId != 0)
                mBuilder.setSmallIcon(resId);

            // Sound and lights use the defaults. Vibration is set separately with the pattern {0,
            // 1000}: no delay, then 1000 ms of vibration.
            mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);

            mBuilder.setVibrate(vibrationPattern);

            // FLAG_IMMUTABLE is added from API 31 (S), where a PendingIntent must declare its
            // mutability. Request code 0 with FLAG_UPDATE_CURRENT means every notification shares
            // one PendingIntent, which is updated in place.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The type string's hashCode is the id, so two broadcasts with the same type leave one
            // notification, with the later one replacing the earlier.
            mNotificationManager.notify(notification_type.hashCode(), mBuilder.build());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
