/*
 * Keeps the daily reminder alarm in step with the stored NOTIFICATIONS setting whenever this
 * receiver gets a broadcast. When the setting is on, which is also the default when it is unset,
 * it schedules an inexact repeating alarm that starts the NotifyMe service about once a day from
 * now. When the setting is off, it cancels that alarm.
 */
package com.calnorio.zaiat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class IncomingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE);
        Boolean notifications = preferences.getBoolean("NOTIFICATIONS", true);

        AlarmManager mgr=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent iServe = new Intent(context, NotifyMe.class);
        // This PendingIntent is built the same way on both branches, with request code 0 and the
        // NotifyMe component, so cancel matches the alarm that an earlier call set.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, iServe, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        if (notifications) {
            // RTC does not wake the device, so a reminder that falls due while the device sleeps
            // fires at the next wake-up.
            mgr.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            mgr.cancel(pendingIntent);
        }
    }
}
