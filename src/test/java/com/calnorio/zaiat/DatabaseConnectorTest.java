/*
 * Exercises DatabaseConnector against Robolectric's SQLite. Rows come from vehicles built by a
 * shared helper, are changed through updateVehicle and the updateField overloads, and are read
 * back one column at a time through getRecord. The tests call insertRecord, the updates and
 * deleteRecord without open() but wrap the reads in open and close. The last test writes a
 * version-1 table by hand to check the upgrade path.
 */
package com.calnorio.zaiat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseConnectorTest {

	/**
	 * Built on the application context, so each test's rows share the app's database file.
	 */
	private final DatabaseConnector db = new DatabaseConnector(RuntimeEnvironment.getApplication());

	/**
	 * Also used by the other test classes: everything but VIN, model and the two interval
	 * preferences is fixed, including 45000 on the odometer, 40 a day of travel and loyalty points
	 * 320 against a goal of 500.
	 */
	static Vehicle vehicle(String vin, String model, int months, int distance) {
		return new Vehicle(vin, "2012", "Honda", model, 40.0, "01/15/2026", 45000, "5W-30", months, distance,
				"Oil Club", "Every fifth change free", "12/31/2026", "320", "500", "Free oil change", "06/01/2025", 1);
	}

	/**
	 * Returns null when no row matches; every column is read as a string, so numbers compare as
	 * text such as "6".
	 */
	private String field(String vin, String field) {
		db.open();
		Cursor c = db.getRecord(vin);
		String value = c.moveToFirst() ? c.getString(c.getColumnIndex(field)) : null;
		c.close();
		db.close();
		return value;
	}

	@Test
	public void insertThenUpdateKeepsPreferencesUnlessAsked() {
		db.insertRecord(vehicle("1HGCM82633A004352", "Accord", 6, 5000));
		Vehicle changed = vehicle("1HGCM82633A004352", "Civic", 12, 7500);

		// The return value is the number of rows changed. With false the model changes while the
		// months stay at 6; with true both intervals are copied; an unknown VIN changes no row.
		assertEquals(1, db.updateVehicle(changed, false));
		assertEquals("Civic", field("1HGCM82633A004352", DatabaseConnector.DB_FIELD_MODEL));
		assertEquals("6", field("1HGCM82633A004352", DatabaseConnector.DB_FIELD_INTERVAL_PREFERENCE_MONTHS));

		assertEquals(1, db.updateVehicle(changed, true));
		assertEquals("12", field("1HGCM82633A004352", DatabaseConnector.DB_FIELD_INTERVAL_PREFERENCE_MONTHS));
		assertEquals("7500", field("1HGCM82633A004352", DatabaseConnector.DB_FIELD_INTERVAL_PREFERENCE_DISTANCE));
		assertEquals(0, db.updateVehicle(vehicle("UNKNOWN", "Civic", 0, 0), false));
	}

	@Test
	public void updateFieldParsesCommasAndDropsNonPositiveValues() {
		String vin = "ABC123";
		db.insertRecord(vehicle(vin, "Accord", 0, 0));

		// "7,500" loses its comma and is stored as 7500. Then "-10" takes the odometer from 45000
		// to 0, and "six" leaves months at 0.
		assertEquals(1, db.updateField(vin, DatabaseConnector.DB_FIELD_INTERVAL_PREFERENCE_DISTANCE, "7,500"));
		assertEquals("7500", field(vin, DatabaseConnector.DB_FIELD_INTERVAL_PREFERENCE_DISTANCE));
		db.updateField(vin, DatabaseConnector.DB_FIELD_LAST_OIL_CHANGE_ODOMETER, "-10");
		assertEquals("0", field(vin, DatabaseConnector.DB_FIELD_LAST_OIL_CHANGE_ODOMETER));
		db.updateField(vin, DatabaseConnector.DB_FIELD_INTERVAL_PREFERENCE_MONTHS, "six");
		assertEquals("0", field(vin, DatabaseConnector.DB_FIELD_INTERVAL_PREFERENCE_MONTHS));
		db.updateField(vin, DatabaseConnector.DB_FIELD_AVG_DAILY_TRAVEL, "1,234.5");
		assertEquals("1234.5", field(vin, DatabaseConnector.DB_FIELD_AVG_DAILY_TRAVEL));
		db.updateField(vin, DatabaseConnector.DB_FIELD_LAST_OIL_USED, "0W-20");
		assertEquals("0W-20", field(vin, DatabaseConnector.DB_FIELD_LAST_OIL_USED));

		// the int and double forms take only their own fields
		assertEquals(1, db.updateField(vin, DatabaseConnector.DB_FIELD_INTERVAL_PREFERENCE_MONTHS, 4));
		assertEquals("4", field(vin, DatabaseConnector.DB_FIELD_INTERVAL_PREFERENCE_MONTHS));
		// An int written to the double column, or a double to an int column, returns 0 and changes
		// nothing; an empty VIN matches no row.
		assertEquals(0, db.updateField(vin, DatabaseConnector.DB_FIELD_AVG_DAILY_TRAVEL, 4));
		assertEquals(1, db.updateField(vin, DatabaseConnector.DB_FIELD_AVG_DAILY_TRAVEL, 22.5));
		assertEquals("22.5", field(vin, DatabaseConnector.DB_FIELD_AVG_DAILY_TRAVEL));
		assertEquals(0, db.updateField(vin, DatabaseConnector.DB_FIELD_LAST_OIL_CHANGE_ODOMETER, 22.5));
		assertEquals(0, db.updateField("", DatabaseConnector.DB_FIELD_LAST_OIL_USED, "x"));
	}

	@Test
	public void getAllRecordsSortsByModelAndDeleteRemovesOne() {
		db.insertRecord(vehicle("VIN1", "Pilot", 0, 0));
		db.insertRecord(vehicle("VIN2", "Accord", 0, 0));
		// Deleting between the inserts leaves Accord and Civic, and getAllRecords orders by model,
		// so Accord comes first.
		db.deleteRecord("VIN1");
		db.insertRecord(vehicle("VIN3", "Civic", 0, 0));

		db.open();
		Cursor c = db.getAllRecords();
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Accord", c.getString(c.getColumnIndex(DatabaseConnector.DB_FIELD_MODEL)));
		c.close();
		db.close();
		assertEquals(null, field("VIN1", DatabaseConnector.DB_FIELD_MODEL));
	}

	@Test
	public void versionOneTableGainsLoyaltyColumns() {
		// Creates the estickerVehicles file with the older columns, one row and version 1 before
		// the connector opens it, so its first open has to upgrade. The upgraded table must accept
		// a loyalty value, keep the old model and take a full insert.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("estickerVehicles"), null);
		old.execSQL("CREATE TABLE vehicles(_id INTEGER PRIMARY KEY AUTOINCREMENT, vehicleID TEXT, modelYear TEXT,"
				+ " make TEXT, model TEXT, avgDailyTravel DOUBLE, lastOilChangeDate TEXT, lastOilChangeOdometer INTEGER,"
				+ " lastOilUsed TEXT, intervalPreferenceMonths INTEGER, intervalPreferenceDistance INTEGER)");
		old.execSQL("INSERT INTO vehicles(vehicleID, model) VALUES ('OLD1', 'Camry')");
		old.setVersion(1);
		old.close();

		assertEquals(1, db.updateField("OLD1", DatabaseConnector.DB_FIELD_LOYALTY_REWARD, "Free wash"));
		assertEquals("Free wash", field("OLD1", DatabaseConnector.DB_FIELD_LOYALTY_REWARD));
		assertEquals("Camry", field("OLD1", DatabaseConnector.DB_FIELD_MODEL));
		assertTrue(db.insertRecord(vehicle("NEW1", "Civic", 0, 0)) > 0);
	}
}
