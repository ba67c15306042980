/*
 * Checks the reminder path end to end. The start screen's broadcast schedules a repeating alarm
 * whose PendingIntent targets NotifyMe; running that service's onHandleIntent posts a notification
 * only for a vehicle whose oil change is due; and the notification's tap intent relaunches the
 * start screen on the vehicle it names. OVERDUE is stored by start with the shared helper's
 * earlier last change, and CHANGED_TODAY with today's date.
 */
package com.calnorio.zaiat;

import static com.calnorio.zaiat.EStickerActivityTest.shown;
import static com.calnorio.zaiat.EStickerActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifyMeTest {

	@Test
	public void theDailyAlarmRemindsOfOverdueVehiclesOnly() {
		EStickerActivity main = start("OVERDUE").get();
		// Formatted as MM/dd/yyyy in the US locale, the form the stored last-change dates use, so
		// CHANGED_TODAY counts as just serviced.
		String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
		new DatabaseConnector(main).insertRecord(new Vehicle("CHANGED_TODAY", "2020", "Ford", "Focus", 0, today, 1000,
				"5W-20", 0, 0, null, null, null, null, null, null, null, 0));
		// Idling delivers the broadcast from onCreate so the alarm exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		// the alarm starts NotifyMe
		AlarmManager alarmManager = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		Intent alarm = shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(NotifyMe.class.getName(), alarm.getComponent().getClassName());
		// onHandleIntent is called directly on the created service, running the check
		// synchronously on the test thread.
		Robolectric.buildIntentService(NotifyMe.class, alarm).create().get().onHandleIntent(alarm);

		NotificationManager notificationManager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
		// Only the overdue Accord gets a notification.
		assertEquals(1, notifications.size());
		assertEquals("Oil change due for your Accord", shadowOf(notifications.get(0)).getContentText().toString());

		// its tap opens the start screen on that vehicle
		main.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).edit().putString("LAST_VEHICLE_ID_SELECTED", "CHANGED_TODAY").commit();
		Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertTrue(shown(Robolectric.buildActivity(EStickerActivity.class, tap).setup().get()).startsWith("2012 Honda Accord"));
	}
}
