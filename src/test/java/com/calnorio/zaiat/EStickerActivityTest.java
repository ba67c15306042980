/*
 * Shared helpers and tests for the start screen. start stores a vehicle and the selection before
 * launching, so the screen's onResume finds them; open clicks a button, checks which activity it
 * started and builds that activity from the same intent; preferences and shown read back what the
 * screen stored and displays. The other test classes import these helpers statically.
 */
package com.calnorio.zaiat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EStickerActivityTest {

	/**
	 * Same preferences file and mode as the activity, so tests read and write the values it uses.
	 */
	static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE);
	}

	// The start screen with this vehicle stored and selected (none when vin is null)
	static ActivityController<EStickerActivity> start(String vin) {
		// commit writes synchronously, so the launch below already sees the selection.
		if (vin != null) {
			new DatabaseConnector(RuntimeEnvironment.getApplication()).insertRecord(DatabaseConnectorTest.vehicle(vin, "Accord", 0, 0));
			preferences().edit().putString("LAST_VEHICLE_ID_SELECTED", vin).commit();
		}
		// The launcher intent carries no appVIN extra, so onCreate leaves the stored selection
		// alone.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calnorio.zaiat");
		// setup runs create, start and resume, so onResume has filled the text view before the
		// caller reads it.
		return Robolectric.buildActivity(EStickerActivity.class, launcher).setup();
	}

	static String shown(Activity main) {
		return ((TextView) main.findViewById(R.id.textViewVehicle)).getText().toString();
	}

	// Clicks a button of the start screen and opens the screen it started
	static <T extends Activity> T open(Activity main, int button, Class<T> screen) {
		main.findViewById(button).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only the
		// activities started since the last one.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void showsTheSelectedVehicleDueByEachRule() {
		ActivityController<EStickerActivity> main = start("VIN1");
		// 3,000 miles at 40 a day come 75 days after 01/15/2026, before 3 months
		assertEquals("2012 Honda Accord\nLast oil change: 01/15/2026 at 45000 miles (5W-30)\nAverage daily travel: 40.00 miles"
				+ "\nNext oil change: 03/31/2026 or at 48000 miles", shown(main.get()));

		// With the habit rule off, the due date moves to three months after the last change, and
		// the stored units are printed after the odometer.
		preferences().edit().putBoolean("DATE_BY_DRIVING_HABIT", false).putString("ODOMETER_UNITS", "kilometers").commit();
		main.pause().resume();
		assertTrue(shown(main.get()).endsWith("Next oil change: 04/15/2026 or at 48000 kilometers"));
	}

	@Test
	public void firstStartStoresAnIdAndSchedulesTheDailyReminder() {
		EStickerActivity main = start(null).get();
		// Idling delivers the broadcast sent in onCreate, whose receiver schedules the alarm
		// checked below.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(main.getString(R.string.no_vehicle), shown(main));
		// A UUID's string form is 32 hex digits and 4 hyphens, 36 characters.
		assertEquals(36, preferences().getString("APP_UUID", "").length());
		AlarmManager alarmManager = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarmManager).peekNextScheduledAlarm().getIntervalMs());

		// without a vehicle there are no preferences or loyalty program to show
		main.findViewById(R.id.buttonPreferences).performClick();
		main.findViewById(R.id.buttonLoyaltyProgram).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("loyaltyProgram"));
	}

	@Test
	public void eachButtonOpensItsScreen() {
		EStickerActivity main = start("VIN1").get();
		String uuid = preferences().getString("APP_UUID", null);

		open(main, R.id.buttonAddVehicle, AddVehicle.class);
		open(main, R.id.buttonShare, ShareApp.class);
		// The YMM shown on the preferences screen comes from the extras the start screen passed.
		StickerPreferences stickerPreferences = open(main, R.id.buttonPreferences, StickerPreferences.class);
		assertEquals("2012 Honda Accord", ((TextView) stickerPreferences.findViewById(R.id.textViewYMM)).getText().toString());

		int[] buttons = { R.id.buttonServiceHistory, R.id.buttonCoupons, R.id.buttonHomePage };
		String[] pages = { DisplayWebView.DISPLAY_CUSTOMER_HISTORY, DisplayWebView.DISPLAY_WEBSITE_COUPONPAGE, DisplayWebView.DISPLAY_WEBSITE_HOMEPAGE };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(DisplayWebView.class.getName(), intent.getComponent().getClassName());
			assertEquals(pages[i], intent.getStringExtra(DisplayWebView.KEY_DISPLAY_WEB_PAGE));
			assertEquals(uuid, intent.getStringExtra("appUUID"));
			assertEquals("VIN1", intent.getStringExtra("appVIN"));
		}

		main.findViewById(R.id.buttonFindStore).performClick();
		assertEquals(FindLocation.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loyaltyProgramShowsThePointsStillToGo() {
		EStickerActivity main = start("VIN1").get();
		main.findViewById(R.id.buttonLoyaltyProgram).performClick();
		// DialogFragment.show commits a transaction that runs later, so the looper must idle
		// before the fragment can be found.
		shadowOf(Looper.getMainLooper()).idle();

		DialogFragment loyalty = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("loyaltyProgram");
		assertTrue(loyalty.getDialog().isShowing());
		TextView nextReward = (TextView) loyalty.getView().findViewById(R.id.loyaltyNextRewardTextView);
		// goal 500 less 320 points
		assertEquals("Next reward in: 180 points", nextReward.getText().toString());
		assertEquals("Every fifth change free", ((TextView) loyalty.getView().findViewById(R.id.loyaltyProgramNameTextView)).getText().toString());

		loyalty.getView().findViewById(R.id.loyaltyCloseButton).performClick();
		// After dismissal getDialog may return null, so the check allows for either a null or a
		// hidden dialog.
		assertFalse(loyalty.getDialog() != null && loyalty.getDialog().isShowing());
	}
}
