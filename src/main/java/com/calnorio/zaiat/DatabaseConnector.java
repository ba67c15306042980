/*
 * Stores vehicle records in one SQLite table and maps them to and from Vehicle objects. Rows are
 * found by the vehicleID column, not by the autoincrement _id. Each write method opens the
 * writable database, runs one statement and closes it again. Update methods return the rows
 * changed, -1 when the statement threw, and 0 when their guards skip the write. getRecord and
 * getAllRecords do not open the database themselves, so callers must call open() first and close()
 * after reading the cursor; getVehicle turns the cursor's current row into a Vehicle. The nested
 * helper builds the version 2 schema and moves version 1 databases forward by adding the loyalty
 * columns.
 */
package com.calnorio.zaiat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseConnector {
	/**
	 * Tag used only by the log call in onUpgrade when the version 1 to 2 migration fails.
	 */
	private static final String TAG = DatabaseConnector.class.getSimpleName();
	
	// Database Information
	private static final String DATABASE_NAME = "estickerVehicles";
	/**
	 * Every query, insert, update and delete in this class targets this single table.
	 */
	private static final String DB_TABLE_VEHICLES = "vehicles";
	
	/**
	 * When this differs from the version stored in the database file, getWritableDatabase calls
	 * onUpgrade; that method only acts on the step from 1 to 2.
	 */
	private static final int DATABASE_VERSION = 2;
	
	// Table Fields
	public static final String DB_FIELD_ID = "_id";
	/**
	 * The lookup key used by every update, getRecord and deleteRecord; the schema gives it no
	 * UNIQUE constraint, so one statement affects every row sharing the value and the returned
	 * count reflects that.
	 */
	public static final String DB_FIELD_VEHICLE_ID = "vehicleID";
	public static final String DB_FIELD_MODELYEAR = "modelYear";
	public static final String DB_FIELD_MAKE = "make";
	public static final String DB_FIELD_MODEL = "model";
	public static final String DB_FIELD_AVG_DAILY_TRAVEL = "avgDailyTravel";
	public static final String DB_FIELD_LAST_OIL_CHANGE_DATE = "lastOilChangeDate";
	public static final String DB_FIELD_LAST_OIL_CHANGE_ODOMETER = "lastOilChangeOdometer";
	public static final String DB_FIELD_LAST_OIL_USED = "lastOilUsed";
	public static final String DB_FIELD_INTERVAL_PREFERENCE_MONTHS = "intervalPreferenceMonths";
	public static final String DB_FIELD_INTERVAL_PREFERENCE_DISTANCE = "intervalPreferenceDistance";
	public static final String DB_FIELD_LOYALTY_PROGRAM = "loyaltyProgram";
	public static final String DB_FIELD_LOYALTY_DESCRIPTION = "loyaltyDescription";
	public static final String DB_FIELD_LOYALTY_POINTS = "loyaltyPoints";
	/**
	 * Filled from getLoyaltyPointsToRedeem on insert and update, so the column name and the getter
	 * name differ.
	 */
	public static final String DB_FIELD_LOYALTY_GOAL = "loyaltyGoal";
	/**
	 * Stored as INTEGER 1 or 0 because SQLite has no boolean type; getVehicle reads it back with
	 * getInt.
	 */
	public static final String DB_FIELD_LOYALTY_TRACK_POINTS = "trackPoints";
	public static final String DB_FIELD_LOYALTY_EXPIRATION = "loyaltyExpiration";
	public static final String DB_FIELD_LOYALTY_REWARD = "loyaltyReward";
	public static final String DB_FIELD_LOYALTY_LAST_REWARD_DATE = "loyaltyLastRewardDate";
	
	// Database Connector Class Variables
    private DatabaseOpenHelper databaseOpenHelper;
    /**
     * Null until open() is first called; close() closes it but leaves the reference in place, so a
     * closed handle can remain here.
     */
    private SQLiteDatabase database;
    
    // public constructor for DatabaseConnector
    public DatabaseConnector(Context context) {
        // create a new DatabaseOpenHelper
        databaseOpenHelper = new DatabaseOpenHelper(context, DATABASE_NAME,
           null, DATABASE_VERSION);
    } // end DatabaseConnector constructor

    // open the database connection
    public void open() throws SQLException {
    	// The first call on a new file runs onCreate, and a version mismatch runs onUpgrade,
    	// before the handle is returned.
    	database = databaseOpenHelper.getWritableDatabase();
    } // end method open

    // close the database connection
    public void close() throws SQLException {
    	// The null check lets close() be called before any open() without failing.
    	if (database != null)
    		database.close(); 
    } // end method close

    // Update an existing Vehicle
    public int updateVehicle(Vehicle vehicle, boolean updatePreferences) {
    	// Stays 0 when the vehicle ID is empty, so callers cannot tell a skipped write from an
    	// update that matched no row.
    	int count = 0;
    	
        // An empty ID skips the write entirely. getVehicleID must not return null, because equals
        // is called on its result.
        if (!vehicle.getVehicleID().equals("")) {
	        ContentValues recordValues = new ContentValues();
	        recordValues.put(DB_FIELD_MODELYEAR, vehicle.getModelYear());
	        recordValues.put(DB_FIELD_MAKE, vehicle.getMake());
	        recordValues.put(DB_FIELD_MODEL, vehicle.getModel());
	        recordValues.put(DB_FIELD_AVG_DAILY_TRAVEL, vehicle.getAvgDailyTravel());
	    	recordValues.put(DB_FIELD_LAST_OIL_CHANGE_DATE, vehicle.getLastOilChangeDate());
	    	recordValues.put(DB_FIELD_LAST_OIL_CHANGE_ODOMETER, vehicle.getLastOilChangeOdometer());
	    	recordValues.put(DB_FIELD_LAST_OIL_USED, vehicle.getLastOilUsed());
	    	// With updatePreferences false, the two interval columns are left out of the
	    	// ContentValues. update only sets the columns present, so the stored interval
	    	// preferences stay as they were.
	    	if (updatePreferences) {
		    	recordValues.put(DB_FIELD_INTERVAL_PREFERENCE_MONTHS, vehicle.getIntervalPreferenceMonths());
		    	recordValues.put(DB_FIELD_INTERVAL_PREFERENCE_DISTANCE, vehicle.getIntervalPreferenceDistance());
	    	}
	    	recordValues.put(DB_FIELD_LOYALTY_PROGRAM, vehicle.getLoyaltyProgram());
	    	recordValues.put(DB_FIELD_LOYALTY_DESCRIPTION, vehicle.getLoyaltyDescription());
	    	recordValues.put(DB_FIELD_LOYALTY_POINTS, vehicle.getLoyaltyPoints());
	    	recordValues.put(DB_FIELD_LOYALTY_GOAL, vehicle.getLoyaltyPointsToRedeem());
	    	// Converts the boolean to 1 or 0 for the INTEGER trackPoints column, using the same
	    	// rule as insertRecord.
	    	int trackPoints = 0;
	    	if (vehicle.isTracksPoints())
	    		trackPoints = 1;
	    	recordValues.put(DB_FIELD_LOYALTY_TRACK_POINTS, trackPoints);
	    	recordValues.put(DB_FIELD_LOYALTY_EXPIRATION, vehicle.getLoyaltyExpiration());
	    	recordValues.put(DB_FIELD_LOYALTY_REWARD, vehicle.getLoyaltyReward());
	    	recordValues.put(DB_FIELD_LOYALTY_LAST_REWARD_DATE, vehicle.getLoyaltyLastRewardDate());
	    
	    	// The database is closed again after the update, even if it threw, because the catch
	    	// swallows the exception and control always reaches close().
	    	this.open(); // open the database
	    	try {
	    		count = database.update(DB_TABLE_VEHICLES, recordValues,
	    				DB_FIELD_VEHICLE_ID + "=?", new String[] { vehicle.getVehicleID() });
	    	} catch (Exception ex) {
	    		String errMsg = ex.getMessage();
	    		count = -1; // failed, unlike 0 for no match
	    	}
	    	this.close(); // close the database
        }
    	return count;
    } // end method updateVehicle

    // Update a single field of an existing Vehicle
    public int updateField(String vehicleID, String field, double value) {
    	// This double overload writes only avgDailyTravel. Any other field name returns 0 without
    	// opening the database.
    	int count = 0;
    	
        // A null or empty vehicleID returns 0, and no SQL statement is run.
        if (vehicleID != null && !vehicleID.equals("")) {
	    	ContentValues recordValues = new ContentValues();
	    	if (field.equals(DB_FIELD_AVG_DAILY_TRAVEL)) {
	    		recordValues.put(field, value);
	    		this.open(); // open the database
	    		try {
	    			count = database.update(DB_TABLE_VEHICLES, recordValues,
	    				DB_FIELD_VEHICLE_ID + "=?", new String[] { vehicleID });
	    		} catch (Exception ex) {
	    			String errMsg = ex.getMessage();
	    			count = -1; // failed, unlike 0 for no match
	    		}
	    		this.close(); // close the database
	    	}
        }
    	return count;
    } // end method updateField

    // Update a single field of an existing Vehicle
    public int updateField(String vehicleID, String field, int value) {
    	int count = 0;
    	
        if (vehicleID != null && !vehicleID.equals("")) {
	    	ContentValues recordValues = new ContentValues();
	    	if (field.equals(DB_FIELD_LAST_OIL_CHANGE_ODOMETER)
	    			|| field.equals(DB_FIELD_INTERVAL_PREFERENCE_MONTHS)
	    			|| field.equals(DB_FIELD_INTERVAL_PREFERENCE_DISTANCE)) {
	    		recordValues.put(field, value);
	    		this.open(); // open the database
	    		try {
	    			count = database.update(DB_TABLE_VEHICLES, recordValues,
	    					DB_FIELD_VEHICLE_ID + "=?", new String[] { vehicleID });
	    		} catch (Exception ex) {
	    			String errMsg = ex.getMessage();
	    			count = -1; // failed, unlike 0 for no match
	    		}
	    		this.close(); // close the database
	    	}
        }
    	return count;
    } // end method updateField

    // Update a single field of an existing Vehicle
    public int updateField(String vehicleID, String field, String value) {
       	int count = 0;
       	// Created before the guard; when the guard fails it is simply discarded and 0 is returned.
       	ContentValues recordValues = new ContentValues();
    	
        // Unlike the numeric overloads, this one also rejects a null or empty field name and a
        // null value.
        if (vehicleID != null && !vehicleID.equals("") && field != null && !field.equals("") && value != null) {
        	if (field.equals(DB_FIELD_LAST_OIL_CHANGE_ODOMETER)	|| field.equals(DB_FIELD_INTERVAL_PREFERENCE_MONTHS)
        			|| field.equals(DB_FIELD_INTERVAL_PREFERENCE_DISTANCE)) {
        		int intValue = 0;
        		try {
        			// Thousands separators are removed before parsing, so "12,500" is stored as
        			// 12500. Zero, negative and unparseable text, such as "abc", all store 0.
        			intValue = Integer.parseInt(value.replace(",", ""));
        			if (!(intValue > 0))
        				intValue = 0;
        		} catch (Exception ex) {
        			String errMsg = ex.getMessage();
        		}
	    		recordValues.put(field, intValue);
        	}
        	else if (field.equals(DB_FIELD_AVG_DAILY_TRAVEL)) {
        		double doubleValue = 0.0;
        		try {
        			// Handled the same way as the integer fields: "1,234.5" becomes 1234.5, while
        			// "-3" or "x" store 0.0.
        			doubleValue = Double.parseDouble(value.replace(",", ""));
        			if (!(doubleValue > 0))
        				doubleValue = 0;
        		} catch (Exception ex) {
        			String errMsg = ex.getMessage();
        		}
	    		recordValues.put(field, doubleValue);
        	}
        	else
           		recordValues.put(field, value);
	    		
	    	this.open(); // open the database
	    	try {
	    		count = database.update(DB_TABLE_VEHICLES, recordValues,
	    					DB_FIELD_VEHICLE_ID + "=?", new String[] { vehicleID });
	    	} catch (Exception ex) {
	    		String errMsg = ex.getMessage();
	    		count = -1; // failed, unlike 0 for no match
	    	}
	    	this.close(); // close the database
        }
       	
    	return count;
    } // end method updateField

    // insert a new Vehicle in the database
   public long insertRecord(Vehicle vehicle) {
	   	
	   	// Builds a full row that includes vehicleID; no check is made for an existing row with the
	   	// same ID, so repeated inserts create duplicates.
	   	ContentValues recordValues = new ContentValues();
	   	recordValues.put(DB_FIELD_VEHICLE_ID, vehicle.getVehicleID());
	   	recordValues.put(DB_FIELD_MODELYEAR, vehicle.getModelYear());
	   	recordValues.put(DB_FIELD_MAKE, vehicle.getMake());
	   	recordValues.put(DB_FIELD_MODEL, vehicle.getModel());
	   	recordValues.put(DB_FIELD_AVG_DAILY_TRAVEL, vehicle.getAvgDailyTravel());
	   	recordValues.put(DB_FIELD_LAST_OIL_CHANGE_DATE, vehicle.getLastOilChangeDate());
	   	recordValues.put(DB_FIELD_LAST_OIL_CHANGE_ODOMETER, vehicle.getLastOilChangeOdometer());
	   	recordValues.put(DB_FIELD_LAST_OIL_USED, vehicle.getLastOilUsed());
	   	recordValues.put(DB_FIELD_INTERVAL_PREFERENCE_MONTHS, vehicle.getIntervalPreferenceMonths());
	   	recordValues.put(DB_FIELD_INTERVAL_PREFERENCE_DISTANCE, vehicle.getIntervalPreferenceDistance());
	   	recordValues.put(DB_FIELD_LOYALTY_PROGRAM, vehicle.getLoyaltyProgram());
	   	recordValues.put(DB_FIELD_LOYALTY_DESCRIPTION, vehicle.getLoyaltyDescription());
	   	recordValues.put(DB_FIELD_LOYALTY_POINTS, vehicle.getLoyaltyPoints());
	   	recordValues.put(DB_FIELD_LOYALTY_GOAL, vehicle.getLoyaltyPointsToRedeem());
	   	int trackPoints = 0;
	   	if (vehicle.isTracksPoints())
	   		trackPoints = 1;
	   	recordValues.put(DB_FIELD_LOYALTY_TRACK_POINTS, trackPoints);
    	recordValues.put(DB_FIELD_LOYALTY_EXPIRATION, vehicle.getLoyaltyExpiration());
    	recordValues.put(DB_FIELD_LOYALTY_REWARD, vehicle.getLoyaltyReward());
    	recordValues.put(DB_FIELD_LOYALTY_LAST_REWARD_DATE, vehicle.getLoyaltyLastRewardDate());
	   
	   	this.open(); // open the database
	   	// insert returns the new row's _id, or -1 if the insert failed. That value is passed back
	   	// to the caller unchanged.
	   	long rowNumber = database.insert(DB_TABLE_VEHICLES, null, recordValues);
	   	this.close(); // close the database
	   
	   	return rowNumber;
    } // end method insertRecord
   
   	// return a Cursor for a particular vehicle in the database
   	public Cursor getRecord(String vehicleID) {
    	// Needs the database already opened by the caller, since this method does not call open().
    	// A null projection returns every column, and the caller owns the returned cursor and must
    	// close it.
    	return database.query(DB_TABLE_VEHICLES, null, DB_FIELD_VEHICLE_ID + "=?",
    			new String[] { String.valueOf(vehicleID) }, null, null, null);
    } // end method getRecord

   	// return a Cursor with all vehicles in the database
    public Cursor getAllRecords() {
    	// Lists every column, including _id, which Android's CursorAdapter needs. Rows are ordered
    	// by the model column, with no selection, so all rows are returned.
    	return database.query(DB_TABLE_VEHICLES,
    			new String[] {DB_FIELD_ID, DB_FIELD_VEHICLE_ID, DB_FIELD_MODELYEAR, DB_FIELD_MAKE,
    							DB_FIELD_MODEL, DB_FIELD_AVG_DAILY_TRAVEL, DB_FIELD_LAST_OIL_CHANGE_DATE,
    							DB_FIELD_LAST_OIL_CHANGE_ODOMETER, DB_FIELD_LAST_OIL_USED, DB_FIELD_INTERVAL_PREFERENCE_MONTHS,
    							DB_FIELD_INTERVAL_PREFERENCE_DISTANCE, DB_FIELD_LOYALTY_PROGRAM, DB_FIELD_LOYALTY_DESCRIPTION,
    							DB_FIELD_LOYALTY_POINTS, DB_FIELD_LOYALTY_GOAL, DB_FIELD_LOYALTY_TRACK_POINTS,
    							DB_FIELD_LOYALTY_EXPIRATION, DB_FIELD_LOYALTY_REWARD, DB_FIELD_LOYALTY_LAST_REWARD_DATE},
    							null, null, null, null, DB_FIELD_MODEL);
    } // end method getAllRecords

    // return the Vehicle in the current row of a Cursor of this table
    public static Vehicle getVehicle(Cursor c) {
   		// Column indexes are looked up by name, so the cursor must contain all these columns; both
   		// query methods here supply them. The arguments follow the Vehicle constructor's order, in
   		// which loyaltyExpiration comes before loyaltyPoints, unlike the table order.
   		return new Vehicle(
   			c.getString(c.getColumnIndex(DB_FIELD_VEHICLE_ID)),
   			c.getString(c.getColumnIndex(DB_FIELD_MODELYEAR)),
   			c.getString(c.getColumnIndex(DB_FIELD_MAKE)),
   			c.getString(c.getColumnIndex(DB_FIELD_MODEL)),
   			c.getDouble(c.getColumnIndex(DB_FIELD_AVG_DAILY_TRAVEL)),
   			c.getString(c.getColumnIndex(DB_FIELD_LAST_OIL_CHANGE_DATE)),
   			c.getInt(c.getColumnIndex(DB_FIELD_LAST_OIL_CHANGE_ODOMETER)),
   			c.getString(c.getColumnIndex(DB_FIELD_LAST_OIL_USED)),
   			c.getInt(c.getColumnIndex(DB_FIELD_INTERVAL_PREFERENCE_MONTHS)),
   			c.getInt(c.getColumnIndex(DB_FIELD_INTERVAL_PREFERENCE_DISTANCE)),
   			c.getString(c.getColumnIndex(DB_FIELD_LOYALTY_PROGRAM)),
   			c.getString(c.getColumnIndex(DB_FIELD_LOYALTY_DESCRIPTION)),
   			c.getString(c.getColumnIndex(DB_FIELD_LOYALTY_EXPIRATION)),
   			c.getString(c.getColumnIndex(DB_FIELD_LOYALTY_POINTS)),
   			c.getString(c.getColumnIndex(DB_FIELD_LOYALTY_GOAL)),
   			c.getString(c.getColumnIndex(DB_FIELD_LOYALTY_REWARD)),
   			c.getString(c.getColumnIndex(DB_FIELD_LOYALTY_LAST_REWARD_DATE)),
   			c.getInt(c.getColumnIndex(DB_FIELD_LOYALTY_TRACK_POINTS))
   		);
    } // end method getVehicle

    // Delete a Vehicle from the database
    public void deleteRecord(String vehicleID) {
	   // Opens, deletes every row whose vehicleID matches, and closes. The number of deleted rows
	   // is not returned.
	   this.open(); // open the database
	   database.delete(DB_TABLE_VEHICLES, DB_FIELD_VEHICLE_ID +
          "=?", new String[] { String.valueOf(vehicleID) });
	   this.close(); // close the database
    } // end method deleterecord

    /**
     * Inner class so it can reach the outer class's table and column constants; SQLiteOpenHelper
     * calls onCreate or onUpgrade from getWritableDatabase.
     */
    private class DatabaseOpenHelper extends SQLiteOpenHelper {    
    	public DatabaseOpenHelper(Context context, String name,
    			SQLiteDatabase.CursorFactory factory, int version) {
    		super(context, name, factory, version);
    	} 

       // creates the vehicles table when the database is created
       @Override
       public void onCreate(SQLiteDatabase db) {
          // query to create a new table named vehicles
          String createQuery = "CREATE TABLE " + DB_TABLE_VEHICLES +
             "(" + DB_FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
             ", " + DB_FIELD_VEHICLE_ID + " TEXT" +
             ", " + DB_FIELD_MODELYEAR + " TEXT" +
             ", " + DB_FIELD_MAKE + " TEXT" +
             ", " + DB_FIELD_MODEL + " TEXT" +
             ", " + DB_FIELD_AVG_DAILY_TRAVEL + " DOUBLE" +
             ", " + DB_FIELD_LAST_OIL_CHANGE_DATE + " TEXT" +
             ", " + DB_FIELD_LAST_OIL_CHANGE_ODOMETER + " INTEGER" +
             ", " + DB_FIELD_LAST_OIL_USED + " TEXT" +
             ", " + DB_FIELD_INTERVAL_PREFERENCE_MONTHS + " INTEGER" +
             ", " + DB_FIELD_INTERVAL_PREFERENCE_DISTANCE + " INTEGER" +
             "," + DB_FIELD_LOYALTY_PROGRAM + " TEXT" +
             "," + DB_FIELD_LOYALTY_DESCRIPTION + " TEXT" +
             "," + DB_FIELD_LOYALTY_POINTS + " TEXT" +
             "," + DB_FIELD_LOYALTY_GOAL + " TEXT" +
             "," + DB_FIELD_LOYALTY_TRACK_POINTS + " INTEGER" +
             "," + DB_FIELD_LOYALTY_EXPIRATION + " TEXT" +
             "," + DB_FIELD_LOYALTY_REWARD + " TEXT" +
             "," + DB_FIELD_LOYALTY_LAST_REWARD_DATE + " TEXT" +
             ");";
          // Runs only when the database file is first created. It builds the version 2 layout,
          // loyalty columns included, directly.
          db.execSQL(createQuery); // execute the query
       } // end method onCreate
       
       /**
        * Databases older than version 1 and any other version pair fall through unchanged; only
        * the 1 to 2 step is handled.
        */
       @Override
       public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	   
    	   // Adds the eight loyalty columns one at a time, because SQLite's ALTER TABLE adds only
    	   // one column per statement.
    	   if (oldVersion == 1 && newVersion == 2) {
    		   try {
    			   db.execSQL("ALTER TABLE " + DB_TABLE_VEHICLES + " ADD COLUMN " + DB_FIELD_LOYALTY_PROGRAM + " TEXT");
    			   db.execSQL("ALTER TABLE " + DB_TABLE_VEHICLES + " ADD COLUMN " + DB_FIELD_LOYALTY_DESCRIPTION + " TEXT");
    			   db.execSQL("ALTER TABLE " + DB_TABLE_VEHICLES + " ADD COLUMN " + DB_FIELD_LOYALTY_POINTS + " TEXT");
    			   db.execSQL("ALTER TABLE " + DB_TABLE_VEHICLES + " ADD COLUMN " + DB_FIELD_LOYALTY_GOAL + " TEXT");
    			   db.execSQL("ALTER TABLE " + DB_TABLE_VEHICLES + " ADD COLUMN " + DB_FIELD_LOYALTY_TRACK_POINTS + " INTEGER");
    			   db.execSQL("ALTER TABLE " + DB_TABLE_VEHICLES + " ADD COLUMN " + DB_FIELD_LOYALTY_EXPIRATION + " TEXT");
    			   db.execSQL("ALTER TABLE " + DB_TABLE_VEHICLES + " ADD COLUMN " + DB_FIELD_LOYALTY_REWARD + " TEXT");
    			   db.execSQL("ALTER TABLE " + DB_TABLE_VEHICLES + " ADD COLUMN " + DB_FIELD_LOYALTY_LAST_REWARD_DATE + " TEXT");
    		   } catch (Exception ex) {
    			   // if we could not upgrade to add the new columns just recreate the table
    			   Log.d(TAG, "Problem upgrading database to version 2: " + ex);
    			   // If any ALTER fails, the whole table is dropped and rebuilt through onCreate.
    			   // Every stored vehicle is lost, along with any columns added before the
    			   // failure.
    			   db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_VEHICLES + ";");
    			   onCreate(db);
    		   }
    	   }
       }
    } // end class DatabaseOpenHelper
 } // end class DatabaseConnector
