/*
 * Runs the start screen. onCreate makes sure an install UUID is stored, adopts a vehicle ID passed
 * in by a reminder as the selection, and broadcasts so the daily reminder is set or cancelled.
 * Each onResume reads the selected vehicle from the database and writes its last oil change and
 * its next due date and odometer into one text view. Eight buttons share one listener that maps
 * each view ID to a screen, passing the UUID and vehicle ID to the web pages and the vehicle's
 * intervals to the preferences screen. getPostDataString is a static helper for URL-encoded form
 * bodies.
 */
package com.calnorio.zaiat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EStickerActivity extends FragmentActivity {

	// statusMessages is indexed by ordinal, so both keep this order.
	public enum StatusCodes { UNKNOWN, SUCCESS, NOT_FOUND, NO_OIL_CHANGE, DB_CONNECTION_ERROR, UNKNOWN_ERROR, ERROR_PARSING_XML, IO_EXCEPTION }

	/**
	 * Read as statusMessages[code.ordinal()], so a StatusCodes constant added without a message at
	 * the same position makes that lookup throw ArrayIndexOutOfBoundsException or show another
	 * code's text.
	 */
	public static String[] statusMessages = {
		"The vehicle service gave no status.",
		"Vehicle found.",
		"No vehicle was found for this VIN or eSticker ID.",
		"This vehicle has no oil change history yet.",
		"The vehicle service could not reach its database. Please try again later.",
		"The vehicle service gave an unexpected answer.",
		"The answer of the vehicle service could not be read.",
		"The vehicle service could not be reached. Please check your connection."
	};

	/**
	 * Each ID must exist in R.layout.main, since onCreate calls setOnClickListener on
	 * findViewById's result with no null check; an ID left out of this array gets no listener even
	 * if buttonListener has a case for it.
	 */
	private static final int[] BUTTONS = { R.id.buttonAddVehicle, R.id.buttonPreferences, R.id.buttonFindStore,
		R.id.buttonServiceHistory, R.id.buttonCoupons, R.id.buttonHomePage, R.id.buttonLoyaltyProgram, R.id.buttonShare };

	/**
	 * Assigned in onCreate, so onResume, webPage and the listener depend on onCreate having run
	 * first.
	 */
	private SharedPreferences preferences;
	private TextView vehicleTextView;
	// The vehicle shown, or null when none is stored
	private Vehicle vehicle;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout has to be set before the findViewById calls below, or they return null.
		setContentView(R.layout.main);

		vehicleTextView = (TextView) findViewById(R.id.textViewVehicle);
		for (int button : BUTTONS)
			findViewById(button).setOnClickListener(buttonListener);

		preferences = getSharedPreferences("APP_PREFERENCES", MODE_PRIVATE);
		// One editor collects both possible writes so a single apply stores them together.
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		// The UUID is only written when absent, so later starts keep sending the same appUUID to
		// the web pages; the string has 36 characters.
		if (!preferences.contains("APP_UUID"))
			preferencesEditor.putString("APP_UUID", UUID.randomUUID().toString());
		// A reminder's vehicle becomes the one selected.
		String reminderVehicleID = getIntent().getStringExtra("appVIN");
		// Without the extra, the earlier selection is left as it was.
		if (reminderVehicleID != null)
			preferencesEditor.putString("LAST_VEHICLE_ID_SELECTED", reminderVehicleID);
		// apply writes to disk later but updates the in-memory preferences at once, so onResume,
		// which follows onCreate, already sees the new selection.
		preferencesEditor.apply();

		// IncomingReceiver sets or cancels the daily reminder from the NOTIFICATIONS preference.
		sendBroadcast(new Intent("com.calnorio.esticker.notificationschange"));
	}

	// Read on every resume, so that a vehicle just added or a preference just changed shows.
	@Override
	public void onResume() {
		super.onResume();

		DatabaseConnector databaseConnector = new DatabaseConnector(this);
		databaseConnector.open();
		// With nothing ever selected the empty string is looked up; when no row matches,
		// moveToFirst returns false and vehicle becomes null.
		Cursor cursor = databaseConnector.getRecord(preferences.getString("LAST_VEHICLE_ID_SELECTED", ""));
		vehicle = cursor.moveToFirst() ? DatabaseConnector.getVehicle(cursor) : null;
		// The cursor is closed before its connector, and both are closed before any return below.
		cursor.close();
		databaseConnector.close();

		// Returning here skips the resource reads and formatting, which all dereference vehicle.
		if (vehicle == null) {
			vehicleTextView.setText(R.string.no_vehicle);
			return;
		}

		// The due values are computed from the month and distance defaults in resources, not from
		// the intervals passed to the preferences screen.
		int months = getResources().getInteger(R.integer.default_interval_months);
		int distance = getResources().getInteger(R.integer.default_interval_distance);
		// With no units stored, the first entry of miles_or_kilometers is used; the chosen string
		// is only printed after the odometer and changes no numbers.
		String units = preferences.getString("ODOMETER_UNITS", getResources().getStringArray(R.array.miles_or_kilometers)[0]);
		// DATE_BY_DRIVING_HABIT defaults to true, so the due date follows average daily travel
		// until the user turns it off; with it false only the month interval counts.
		String serviceDueDate = preferences.getBoolean("DATE_BY_DRIVING_HABIT", true)
				? vehicle.getServiceDueByDrivingHabit(months, distance) : vehicle.getServiceDueDate(months);
		// vehicle_details takes these eight arguments in this order, so the string resource and
		// this call must change together.
		vehicleTextView.setText(getString(R.string.vehicle_details, vehicle.getYMM(), vehicle.getLastOilChangeDate(),
				vehicle.getLastOilChangeOdometer(), units, vehicle.getLastOilUsed(), vehicle.getAvgDailyTravelFormattedString(),
				serviceDueDate, vehicle.getServiceDueOdometer(distance)));
	}

	/**
	 * Builds the DisplayWebView intent with the page key, the stored UUID (UNDEFINED if none was
	 * stored) and the selected vehicle's ID, or an empty string when no vehicle is loaded, so
	 * these pages still open without a vehicle.
	 */
	private Intent webPage(String page) {
		Intent intent = new Intent(this, DisplayWebView.class);
		intent.putExtra(DisplayWebView.KEY_DISPLAY_WEB_PAGE, page);
		intent.putExtra("appUUID", preferences.getString("APP_UUID", "UNDEFINED"));
		intent.putExtra("appVIN", vehicle == null ? "" : vehicle.getVehicleID());
		return intent;
	}

	/**
	 * Created with the activity, before onCreate attaches it to the buttons. Each case either
	 * fills intent, which is started after the switch, or shows the loyalty dialog itself.
	 */
	public OnClickListener buttonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stays null for the preferences and loyalty buttons when no vehicle is loaded, and
			// for any view ID without a case, so nothing is started.
			Intent intent = null;

			switch (v.getId()) {
				case R.id.buttonAddVehicle:
					intent = new Intent(EStickerActivity.this, AddVehicle.class);
					break;
				case R.id.buttonPreferences:
					// The preferences screen edits the intervals of one vehicle.
					if (vehicle != null) {
						intent = new Intent(EStickerActivity.this, StickerPreferences.class);
						// StickerPreferences gets the ID, YMM and current intervals as extras
						// rather than reading the database row.
						intent.putExtra(StickerPreferences.KEY_VEHICLE_ID, vehicle.getVehicleID());
						intent.putExtra(StickerPreferences.KEY_YMM, vehicle.getYMM());
						intent.putExtra(StickerPreferences.KEY_INTERVAL_MONTHS, vehicle.getIntervalPreferenceMonths());
						intent.putExtra(StickerPreferences.KEY_INTERVAL_DISTANCE, vehicle.getIntervalPreferenceDistance());
					}
					break;
				case R.id.buttonFindStore:
					intent = new Intent(EStickerActivity.this, FindLocation.class);
					break;
				case R.id.buttonServiceHistory:
					intent = webPage(DisplayWebView.DISPLAY_CUSTOMER_HISTORY);
					break;
				case R.id.buttonCoupons:
					intent = webPage(DisplayWebView.DISPLAY_WEBSITE_COUPONPAGE);
					break;
				case R.id.buttonHomePage:
					intent = webPage(DisplayWebView.DISPLAY_WEBSITE_HOMEPAGE);
					break;
				case R.id.buttonLoyaltyProgram:
					if (vehicle != null) {
						LoyaltyProgram loyaltyProgram = new LoyaltyProgram();
						loyaltyProgram.setLoyaltyVehicle(vehicle);
						// The tag loyaltyProgram is the name under which findFragmentByTag can
						// fetch the dialog again.
						loyaltyProgram.show(getSupportFragmentManager(), "loyaltyProgram");
					}
					break;
				case R.id.buttonShare:
					intent = new Intent(EStickerActivity.this, ShareApp.class);
					break;
			}

			if (intent != null)
				startActivity(intent);
		}
	};

	// The URL-encoded form body of the POSTs: key=value&key=value
	public static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
		// Each key and value is encoded with URLEncoder in UTF-8, so {"a": "b c&d"} gives
		// a=b+c%26d; pairs follow the HashMap's iteration order, which is unspecified, and an
		// empty map gives an empty string.
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The & goes only between pairs, never before the first or after the last.
			if (result.length() > 0)
				result.append("&");
			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return result.toString();
	}
}
