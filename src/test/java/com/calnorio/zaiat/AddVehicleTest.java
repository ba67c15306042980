/*
 * Drives the add-vehicle screen from the start screen under Robolectric. Each test opens it with
 * the start screen's button, types or scans an ID, taps save and idles the main looper so queued
 * results arrive, then checks the toast, the selected-vehicle preference and the refreshed start
 * screen, or the error dialog. Lookups go to the VendorService rule's server, and stopping that
 * server produces the I/O error case.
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

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddVehicleTest {

	@Rule
	public final VendorService vendorService = new VendorService();
	/**
	 * JUnit creates a new instance per test, so each test gets its own start screen with no stored
	 * vehicle.
	 */
	private final ActivityController<EStickerActivity> main = start(null);

	private AddVehicle enter(String vehicleID) {
		AddVehicle screen = open(main.get(), R.id.buttonAddVehicle, AddVehicle.class);
		field(screen).setText(vehicleID);
		screen.findViewById(R.id.buttonSave).performClick();
		// Idling runs whatever the save posted to the main looper, so the toast, dialog or finish
		// can be asserted right after.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static EditText field(AddVehicle screen) {
		return (EditText) screen.findViewById(R.id.editTextEnterVehicleID);
	}

	/**
	 * Joins the latest alert dialog's title and message as "title: message", the form every error
	 * assertion compares against.
	 */
	private static String dialog() {
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		return dialog.getTitle() + ": " + dialog.getMessage();
	}

	private void assertShown(AddVehicle screen, String vin, String ymm) {
		assertTrue(screen.isFinishing());
		assertEquals("Vehicle added", ShadowToast.getTextOfLatestToast());
		assertEquals(vin, preferences().getString("LAST_VEHICLE_ID_SELECTED", null));
		// The start screen loads its vehicle in onResume, so it must pause and resume before the
		// shown text reflects the new selection.
		main.pause().resume();
		assertTrue(shown(main.get()).startsWith(ymm));
	}

	@Test
	public void addsByVinOnceThenUpdates() {
		// The first add shows the whole last-oil-change line; adding the same VIN again must
		// update the row, which the count of one below proves.
		assertShown(enter("1HGCM82633A004352"), "1HGCM82633A004352", "2003 Honda Accord\nLast oil change: 01/15/2026 at 45000 miles");
		assertShown(enter("1HGCM82633A004352"), "1HGCM82633A004352", "2003 Honda Accord");

		DatabaseConnector databaseConnector = new DatabaseConnector(main.get());
		databaseConnector.open();
		Cursor cursor = databaseConnector.getAllRecords();
		assertEquals(1, cursor.getCount());
		cursor.close();
		databaseConnector.close();
	}

	@Test
	public void addsByEStickerId() {
		// The eSticker ID resolves to a VIN, and the VIN, not the typed ID, becomes the selection.
		assertShown(enter("za1002"), "1FTFW1ET9DFC10312", "2013 Ford F-150");
	}

	@Test
	public void addsByScan() {
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		// Registers an activity for the scan intent so the scan button finds one to start.
		shadowOf(main.get().getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);

		AddVehicle screen = open(main.get(), R.id.buttonAddVehicle, AddVehicle.class);
		screen.findViewById(R.id.imageButtonScanEstickerID).performClick();
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android", scan.getPackage());
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "I1HGCM82633A004352"));
		shadowOf(Looper.getMainLooper()).idle();

		// a VIN barcode's leading I is dropped
		assertEquals("1HGCM82633A004352", field(screen).getText().toString());
		assertShown(screen, "1HGCM82633A004352", "2003 Honda Accord");
	}

	@Test
	public void serviceErrorsShowTheirStatus() {
		// An unknown VIN keeps the screen open; the dialog title is the status name with spaces
		// for underscores.
		AddVehicle screen = enter("1M8GDM9AXKP042788");
		assertFalse(screen.isFinishing());
		assertEquals("NOT FOUND: " + EStickerActivity.statusMessages[EStickerActivity.StatusCodes.NOT_FOUND.ordinal()], dialog());

		// With the server stopped, the same kind of lookup turns into IO_EXCEPTION, and no vehicle
		// is selected afterwards.
		vendorService.server.stop();
		enter("ZA1001");
		assertEquals("IO EXCEPTION: " + EStickerActivity.statusMessages[EStickerActivity.StatusCodes.IO_EXCEPTION.ordinal()], dialog());
		assertEquals(null, preferences().getString("LAST_VEHICLE_ID_SELECTED", null));
	}

	@Test
	public void entriesAreCheckedBeforeAnyLookup() {
		// Two characters is below the eSticker range; ten characters counts as a short VIN; Q is
		// refused; the fourth entry changes only the ninth character, the check-digit position.
		enter("Z1");
		assertEquals("Invalid Entry: Enter an eSticker ID of 3 to 9 characters or a 17 character VIN.", dialog());
		enter("1HGCM82633");
		assertEquals("VIN Too Short: A VIN must be 17 characters.", dialog());
		enter("1HGCM82633A00435Q");
		assertEquals("Invalid Entry: Q is not a valid VIN character.", dialog());
		enter("1HGCM82643A004352");
		assertEquals("Invalid VIN: The check digit does not match. Please verify the VIN entered.", dialog());
		assertEquals(null, preferences().getString("LAST_VEHICLE_ID_SELECTED", null));

		// the field upper-cases, turns O into 0, shifted digits into digits, drops I first and
		// other characters, and stops at 17
		AddVehicle screen = enter("i1hgcm-82633a0o#352XY");
		assertEquals("1HGCM82633A003352", field(screen).getText().toString());
		screen.findViewById(R.id.buttonClear).performClick();
		assertEquals("", field(screen).getText().toString());
	}
}
