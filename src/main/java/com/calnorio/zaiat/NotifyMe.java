/*
 * Runs on the IntentService worker thread each time the service is started, as it is by the daily
 * alarm that IncomingReceiver sets. It walks every stored vehicle and works out its service due
 * date by the rule chosen in the preferences: by driving habit or by months alone, using the
 * default intervals from resources. It posts a notification for each vehicle whose due date has
 * passed. Tapping a notification opens EStickerActivity for that vehicle. The database and its
 * cursor are opened and closed within a single call.
 */
package com.calnorio.zaiat;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.Calendar;

public class NotifyMe extends IntentService {

	public NotifyMe() {
		super("NotifyMe");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences preferences = getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE);
        // This defaults to true, the same default StickerPreferences shows.
        Boolean dateByDrivingHabit = preferences.getBoolean("DATE_BY_DRIVING_HABIT", true);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		DatabaseConnector dbc = new DatabaseConnector(this);
		dbc.open();
		Cursor c = dbc.getAllRecords();
		if (c.getCount() > 0) {
			c.moveToFirst();
			// The counter i tracks the cursor position and serves as the notification id and the
			// intent action below.
			for (int i=0; i<c.getCount(); i++) {
				Vehicle v = DatabaseConnector.getVehicle(c);

				// Use the return date that is selected in the preferences
                Calendar dueDate;
                if (dateByDrivingHabit) {
                    dueDate = v.getServiceDueByDrivingHabitCalendar(getResources().getInteger(R.integer.default_interval_months),
                            getResources().getInteger(R.integer.default_interval_distance));
                } else {
                    dueDate = v.getServiceDueDateCalendar(getResources().getInteger(R.integer.default_interval_months));
                }

				Calendar today = Calendar.getInstance();

				// after() compares full time instants, so a vehicle counts as overdue only once
				// the current moment is strictly later than its due date.
				if (today.after(dueDate)) {
					Notification.Builder mNotifyBuilder = new Notification.Builder(this)
							.setSmallIcon(R.drawable.ic_changeoil)
							.setContentTitle(getString(R.string.oil_change_reminder))
							.setContentText(getString(R.string.oil_change_due) + " " + v.getModel());
					
					Intent notificationIntent = new Intent(this, EStickerActivity.class);
					notificationIntent.putExtra("appVIN", v.getVehicleID());
					// A distinct action for each row makes the intents unequal under
					// Intent.filterEquals. Because of that, with the shared request code 0 and
					// FLAG_UPDATE_CURRENT, each vehicle gets its own PendingIntent instead of
					// every notification carrying the last vehicle's extras.
					notificationIntent.setAction(Integer.toString(i));

					PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					mNotifyBuilder.setContentIntent(contentIntent);

					// Using the cursor position as the id means a later run replaces the earlier
					// notification at that position instead of stacking a new one.
					mNotificationManager.notify(i, mNotifyBuilder.getNotification());
				}
				
				// The cursor advances on every pass, whether or not a notification was posted.
				c.moveToNext();
			}
		}

		c.close();
		dbc.close();
	}

}
