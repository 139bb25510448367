/*
 * Tests scheduled local notifications. fireNotification sets an alarm the given number of seconds
 * ahead, and firing that alarm posts a notification under the tag's hashCode. Scheduling the same
 * tag again keeps a single alarm, and cancelling the tag removes both the alarm and the posted
 * notification. When the running task's base activity is the game, a fired alarm posts nothing.
 */
package com.selnedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Test
    public void aLocalNotificationIsPostedWhenItsAlarmFiresAndCancelledWithIt() throws Exception {
        MainActivity game = GameHost.start(MainActivity.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = MessagingTest.notificationManager();

        // The time before the call is the lower bound of the trigger window. 3600 s becomes
        // 3,600,000 ms after some moment between before and now.
        long before = System.currentTimeMillis();
        game.fireNotification("Your lives are full", "lives", 3600);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 3600_000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3600_000);

        alarms.fireAlarm(alarm);
        // The notification is posted only once the main looper runs what the alarm queued.
        shadowOf(Looper.getMainLooper()).idle();
        // The notification id is the tag's hashCode, so "lives" always maps to the same id.
        Notification notification = notifications.getNotification("lives".hashCode());
        assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your lives are full", notification.extras.getString(Notification.EXTRA_TEXT));

        game.fireNotification("Your lives are full", "lives", 3600);
        // Scheduling "lives" again replaces its alarm rather than adding a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        game.cancelScheduledNotifications("lives");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Cancelling removes the notification already shown as well as the pending alarm.
        assertNull(notifications.getNotification("lives".hashCode()));
    }

    @Test
    public void anAlarmPostsNothingWhileTheGameIsInFront() throws Exception {
        MainActivity game = GameHost.start(MainActivity.class);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(game, MainActivity.class);
        ShadowActivityManager tasks = shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
        // The task list now reports MainActivity as the base activity of the running task, which
        // is how the game counts as in front.
        tasks.setTasks(List.of(task));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));

        game.fireNotification("Your lives are full", "lives", 60);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        // Not only is "lives" absent, the manager holds no notifications at all.
        assertEquals(0, MessagingTest.notificationManager().size());
    }
}
