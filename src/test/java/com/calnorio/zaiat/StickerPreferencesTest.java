/*
 * Drives the preferences screen under Robolectric from a main screen built by
 * EStickerActivityTest.start. It opens the screen with its button, picks items in the dialog each
 * row opens, and then checks the row labels, the stored shared preferences, the due line back on
 * the start screen and the alarms scheduled with AlarmManager.
 */
package com.calnorio.zaiat;

import static com.calnorio.zaiat.EStickerActivityTest.open;
import static com.calnorio.zaiat.EStickerActivityTest.preferences;
import static com.calnorio.zaiat.EStickerActivityTest.shown;
import static com.calnorio.zaiat.EStickerActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StickerPreferencesTest {

	/**
	 * Clicks a list row (the row number is both position and id) and then an item in the latest
	 * alert dialog, so the row click must itself show a dialog.
	 */
	private static void choose(StickerPreferences screen, int row, int item) {
		screen.getListView().performItemClick(null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@SuppressWarnings("unchecked")
	private static String row(StickerPreferences screen, int row) {
		// Each adapter item is a map whose "ITEM_VALUE" entry is the text the row shows; getItem
		// returns Object, hence the unchecked cast.
		return ((Map<String, String>) screen.getListAdapter().getItem(row)).get("ITEM_VALUE");
	}

	@Test
	public void choicesLandInTheDatabaseAndThePreferences() {
		ActivityController<EStickerActivity> main = start("VIN1");
		StickerPreferences screen = open(main.get(), R.id.buttonPreferences, StickerPreferences.class);
		// Before any choice, row 0 reads 3 months.
		assertEquals("3 months", row(screen, 0));

		// Item indexes count from zero: the third item in rows 0 and 1, the second in rows 2 and
		// 3; row 2's effect shows only as kilometers in row 1 and ODOMETER_UNITS.
		choose(screen, 0, 2);
		choose(screen, 1, 2);
		choose(screen, 2, 1);
		choose(screen, 3, 1);
		assertEquals("6 months", row(screen, 0));
		assertEquals("7,500 kilometers", row(screen, 1));
		assertEquals("By months", row(screen, 3));
		assertEquals("kilometers", preferences().getString("ODOMETER_UNITS", null));
		assertFalse(preferences().getBoolean("DATE_BY_DRIVING_HABIT", true));

		// back on the start screen: 6 months after 01/15/2026, 7,500 after 45,000
		main.pause().resume();
		// endsWith checks only the last line the start screen shows.
		assertTrue(shown(main.get()).endsWith("Next oil change: 07/15/2026 or at 52500 kilometers"));
	}

	@Test
	public void turningNotificationsOffCancelsTheDailyReminder() {
		ActivityController<EStickerActivity> main = start("VIN1");
		// Runs what is queued on the main looper, so that exactly one alarm is scheduled before
		// anything is changed.
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager alarmManager = (AlarmManager) main.get().getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

		StickerPreferences screen = open(main.get(), R.id.buttonPreferences, StickerPreferences.class);
		// Row 4, second item, turns notifications off.
		choose(screen, 4, 1);
		// Idles again so that the cancel has happened before the alarm count is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Off", row(screen, 4));
		assertFalse(preferences().getBoolean("NOTIFICATIONS", true));
		assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
	}
}
