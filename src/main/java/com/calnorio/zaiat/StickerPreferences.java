/*
 * Lets the user view and change the oil-change settings for one vehicle, shown as a five-row list
 * of title and value pairs. onCreate reads the vehicle id, the interval months and distance, and
 * the KEY_YMM text from the launching intent's extras. It reads the app-wide units, return-date
 * rule and notifications flags from shared preferences, then builds one map for each row at a
 * fixed index. Tapping a row opens a single-choice dialog; choosing an item updates the matching
 * field, rewrites that row's map in place and refreshes the adapter. Interval choices are stored
 * per vehicle in the database, while the other three settings go to the shared preferences that
 * NotifyMe and IncomingReceiver read.
 */
package com.calnorio.zaiat;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

/*
    {...Preferences/Parameters/Variables...}

        important items are:[0]=ITEM, [1]=ITEM_VALUE
        as of now [0]=months_between_oil_changes
                  [1]=distance_between_oil_changes
                  [2]=odometer_units (miles/kilometers)
                  [3]=display_return_date
                  [4]=notifications

        ITEM = Preferences title
        ITEM_VALUE = the value of the selected preference
*/

public class StickerPreferences extends ListActivity
{
        /**
         * These are the keys of each row map; the adapter binds ITEM to the row's first text view
         * and ITEM_VALUE to the second.
         */
        private static final String ITEM = "ITEM";
        private static final String ITEM_VALUE = "ITEM_VALUE";

        /**
         * These are the extra keys the caller supplies; a missing interval, or one that is 0,
         * falls back to the resource default.
         */
        public static final String KEY_VEHICLE_ID = "VEHICLE_ID";
        public static final String KEY_YMM = "YMM";
        public static final String KEY_INTERVAL_MONTHS = "INTERVAL_MONTHS";
        public static final String KEY_INTERVAL_DISTANCE = "INTERVAL_DISTANCE";

        private String vehicleID;

        /**
         * These are list positions: the rows must be added in this order, because the click
         * listener switches on the tapped position.
         */
        private static final int INDEX_MONTHS_PREFERENCE = 0;
        private static final int INDEX_DISTANCE_PREFERENCE = 1;
        private static final int INDEX_UNITS_PREFERENCE = 2;
        private static final int INDEX_DATE_BY_DRIVING_HABIT_PREFERENCE = 3;
        private static final int INDEX_NOTIFICATIONS_PREFERENCE = 4;

        /**
         * These are choice labels from array resources. A dialog's item index points straight into
         * them, and for the two yes/no settings entry 0 means true and entry 1 means false.
         */
        private String[] monthIntervals;
        private String[] distanceIntervals;
        private String[] milesOrKilometers;
        private String[] dateDisplayOptions;
        private String[] notificationsOptions;

        /**
         * These are the values currently shown. Each dialog preselects from them and overwrites
         * them when the user makes a choice.
         */
        private int intervalMonths;
        private int intervalDistance;
        private String odometerUnits;
        private boolean dateByDrivingHabit;
        private boolean notifications;
        
        // Used to persist the user's preferences that apply to all vehicles
        private SharedPreferences preferences;


        // Used in SimpleAdapter which will be used to list the items in ListView
        private final ArrayList<HashMap<String, String>> preferencesList = new ArrayList<HashMap<String, String>>();
        /**
         * Each row keeps the same map object and has its value changed in place, so
         * notifyDataSetChanged shows the new text without the list being rebuilt.
         */
        private HashMap<String, String> distancePreference = new HashMap<String, String>();
        private HashMap<String, String> monthsPreference = new HashMap<String, String>();
        private HashMap<String, String> unitsPreference = new HashMap<String, String>();
        private HashMap<String, String> dateByDrivingHabitPreference = new HashMap<String, String>();
        private HashMap<String, String> notificationsPreference = new HashMap<String, String>();

        /**
         * The adapter is kept as a field so that the dialog callbacks can call
         * notifyDataSetChanged on it.
         */
        private SimpleAdapter adapter;
                
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
            super.onCreate(savedInstanceState);

            // Grab the preferences from the array resources
            monthIntervals = getResources().getStringArray(R.array.monthIntervals);
            distanceIntervals = getResources().getStringArray(R.array.distanceIntervals);
            milesOrKilometers = getResources().getStringArray(R.array.miles_or_kilometers);
            dateDisplayOptions = getResources().getStringArray(R.array.date_display_options);
            notificationsOptions = getResources().getStringArray(R.array.notifications_options);

            // As a ListActivity, this layout has to hold a ListView with the id android.R.id.list
            // for setListAdapter and getListView to use; it must be set before the findViewById
            // call below.
            setContentView(R.layout.preferences_list_view);
            
                // Get the extras (vehicle id, month interval, distance interval, and ymm) passed by the caller
                Bundle extras = getIntent().getExtras();

                // This id is the key for the database updates that the two interval dialogs make.
                vehicleID = extras.getString(KEY_VEHICLE_ID);
                if (vehicleID == null || vehicleID.isEmpty()) {
                	finish();
                }
                
                // getInt returns the default 0 when the extra is absent, so 0 stands for "not set"
                // and is replaced with the resource default.
                intervalMonths = extras.getInt(KEY_INTERVAL_MONTHS, 0);
                if (intervalMonths == 0) { intervalMonths = getResources().getInteger(R.integer.default_interval_months); }

                intervalDistance = extras.getInt(KEY_INTERVAL_DISTANCE, 0);
                if (intervalDistance == 0) { intervalDistance = getResources().getInteger(R.integer.default_interval_distance); }

                // set YMM field
                TextView ymmTextView = (TextView) findViewById(R.id.textViewYMM);
                // This is the header text above the list, shown exactly as the caller passed it.
                ymmTextView.setText(extras.getString(KEY_YMM));

                preferences = getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE);
                // The units default to the first miles_or_kilometers label; the units dialog
                // treats any stored value other than entry 1 as entry 0.
                odometerUnits = preferences.getString("ODOMETER_UNITS", getResources().getStringArray(R.array.miles_or_kilometers)[0]);
                // Both flags default to true when they are unset, the same defaults that NotifyMe
                // and IncomingReceiver use.
                dateByDrivingHabit = preferences.getBoolean("DATE_BY_DRIVING_HABIT", true);
                notifications = preferences.getBoolean("NOTIFICATIONS", true);

                /* A SimpleAdapter is needed in order to easily display our options in the resulting ListView.
                Each map holds the title and the value of one preference.*/

               // Assign our preferences to the HashMap
                preferencesList.clear();

                monthsPreference.put(ITEM, getString(R.string.change_oil_every));
                // The value is formatted with the locale's integer grouping, for example 6 becomes
                // "6" followed by the months word.
                monthsPreference.put(ITEM_VALUE, NumberFormat.getIntegerInstance().format(intervalMonths) + " " + getString(R.string.months));
                // add(index, map) throws IndexOutOfBoundsException if the index is greater than
                // the list size; here each index equals the current size, so each call appends in
                // the order the constants define.
                preferencesList.add(INDEX_MONTHS_PREFERENCE, monthsPreference);

                distancePreference.put(ITEM, getString(R.string.or));
                // For example, a distance of 5000 in an English locale becomes "5,000" followed by
                // the units label.
                distancePreference.put(ITEM_VALUE, NumberFormat.getIntegerInstance().format(intervalDistance) + " " + odometerUnits);
                preferencesList.add(INDEX_DISTANCE_PREFERENCE, distancePreference);

                unitsPreference.put(ITEM, getString(R.string.odometer_units));
                unitsPreference.put(ITEM_VALUE, odometerUnits);
                preferencesList.add(INDEX_UNITS_PREFERENCE, unitsPreference);

                dateByDrivingHabitPreference.put(ITEM, getString(R.string.display_return_date));
                if (dateByDrivingHabit) {
                    // Option 0 means date by driving habit and option 1 the other rule; the dialog
                    // of the date row uses the same mapping.
                    dateByDrivingHabitPreference.put(ITEM_VALUE, dateDisplayOptions[0]);
                } else {
                    dateByDrivingHabitPreference.put(ITEM_VALUE, dateDisplayOptions[1]);
                }
                preferencesList.add(INDEX_DATE_BY_DRIVING_HABIT_PREFERENCE, dateByDrivingHabitPreference);

                notificationsPreference.put(ITEM, getString(R.string.notifications));
                if (notifications) {
                    // This uses the same mapping as the date row: option 0 when notifications are
                    // on and option 1 when they are off.
                    notificationsPreference.put(ITEM_VALUE, notificationsOptions[0]);
                } else {
                    notificationsPreference.put(ITEM_VALUE, notificationsOptions[1]);
                }
                preferencesList.add(INDEX_NOTIFICATIONS_PREFERENCE, notificationsPreference);

                // So place preferencesList inside the SimpleAdapter and connect that adapter's view to
                // the listing view. The list view's item view is specified in R.layout.preferences_row_view.
                adapter = new SimpleAdapter(this, preferencesList, R.layout.preferences_row_view,
                                                new String[] {ITEM, ITEM_VALUE}, new int[] {R.id.cusText1, R.id.cusText2});
                setListAdapter(adapter);
                
                // Add the onClick listener to the ListView
                ListView listView = getListView();
                // stickerPreferencesListener is set by a field initializer, so it already exists
                // when onCreate runs.
                listView.setOnItemClickListener(stickerPreferencesListener);
       
    }


        // Used to respond when the user makes a choice for a preference such as months_between_oil_changes
        AdapterView.OnItemClickListener stickerPreferencesListener = new AdapterView.OnItemClickListener()
        {
                // Builds a single-choice dialog for the tapped row with the current value
                // preselected. Each item callback saves the choice, updates that row's text,
                // refreshes the list and closes the dialog.
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                        // Initialize the AlertDialog Builder
                        AlertDialog.Builder builder = new AlertDialog.Builder(StickerPreferences.this);

                        // A value of -1 means no item is preselected; it stays -1 when the current
                        // interval matches no entry in the array.
                        int selected = -1;

                        // Conditional used here for creating a dialog corresponding to the preference item
                        // the user has selected.
                        switch (position)
                        {
                                case INDEX_MONTHS_PREFERENCE:
                                {
                                    // This finds the entry equal to the current interval by
                                    // parsing each label in turn; a label that does not parse is
                                    // logged and skipped, and the search goes on.
                                    for (int i = 0; i < monthIntervals.length; i++) {
                                        try {
                                            int month = Integer.parseInt(monthIntervals[i]);
                                            if (month == intervalMonths) {
                                                selected = i;
                                                break;
                                            }
                                        } catch (Exception e) {
                                          e.printStackTrace();
                                        }
                                    }

                                    if (selected >= monthIntervals.length) {
                                        selected = -1;
                                    }

                                        builder.setTitle(getString(R.string.months_between_oil_changes));
                                        // The dialog lists the same resource array that was
                                        // searched, so the preselected index lines up with its
                                        // label.
                                        builder.setSingleChoiceItems(R.array.monthIntervals, selected,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int item)
                                                {
                                                        // Selected a new interval to use
                                                        try {
                                                            // The tapped index points into monthIntervals, the
                                                            // array that backs the dialog; a label that does not
                                                            // parse gives the resource default.
                                                            intervalMonths = Integer.parseInt(monthIntervals[item]);
                                                        } catch (Exception e) {
                                                            intervalMonths = getResources().getInteger(R.integer.default_interval_months);
                                                        }

                                                        // Update the value for the item in the ListView
                                                        preferencesList.get(INDEX_MONTHS_PREFERENCE).put(ITEM_VALUE, NumberFormat.getIntegerInstance().format(intervalMonths) + " " + getString(R.string.months));

                                                        // Update database
                                                        DatabaseConnector dbc = new DatabaseConnector(StickerPreferences.this);
                                                        // The months interval is stored against this vehicle
                                                        // only, unlike the units and the two flags, which
                                                        // apply to every vehicle.
                                                        dbc.updateField(vehicleID, DatabaseConnector.DB_FIELD_INTERVAL_PREFERENCE_MONTHS, intervalMonths);

                                                        // Update the list
                                                        adapter.notifyDataSetChanged();
                                                        // The dialog closes on the first choice, so there is
                                                        // no separate confirm button.
                                                        dialog.dismiss();
                                                }
                                            }
                                        );
                                }
                                break;

                                case INDEX_DISTANCE_PREFERENCE:
                                {
                                    for (int i = 0; i < distanceIntervals.length; i++) {
                                        try {
                                            // Labels may carry thousands separators, so commas are
                                            // removed before parsing: "5,000" gives 5000 and
                                            // matches an interval of 5000.
                                            int distance = Integer.parseInt(distanceIntervals[i].replace(",",""));
                                            if (distance == intervalDistance) {
                                                selected = i;
                                                break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (selected >= distanceIntervals.length) {
                                        selected = -1;
                                    }

                                        // The title carries the current units label, for example
                                        // the miles label followed by the between-changes text.
                                        builder.setTitle(odometerUnits + " " + getString(R.string.between_oil_changes));
                                        // This dialog is given the loaded string array rather than
                                        // the resource id, so its item indices line up with
                                        // distanceIntervals.
                                        builder.setSingleChoiceItems(distanceIntervals, selected,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int item)
                                                {
                                                        // Selected a new distance interval to use
                                                    try {
                                                        // The commas are removed here as well, so the parsed
                                                        // choice matches what the search above would find.
                                                        intervalDistance = Integer.parseInt(distanceIntervals[item].replace(",",""));
                                                    } catch (Exception e) {
                                                        intervalDistance = getResources().getInteger(R.integer.default_interval_distance);
                                                    }

                                                    // Update the value for the item in the ListView
                                                        preferencesList.get(INDEX_DISTANCE_PREFERENCE).put(ITEM_VALUE, NumberFormat.getIntegerInstance().format(intervalDistance) + " " + odometerUnits);

                                                        // Update database
                                                        DatabaseConnector dbc = new DatabaseConnector(StickerPreferences.this);
                                                        // The distance is stored as a bare number against
                                                        // this vehicle; the units are kept separately in
                                                        // shared preferences.
                                                        dbc.updateField(vehicleID, DatabaseConnector.DB_FIELD_INTERVAL_PREFERENCE_DISTANCE, intervalDistance);

                                                        // Update the list
                                                        adapter.notifyDataSetChanged();
                                                        dialog.dismiss();
                                                }
                                            }
                                        );
                                }
                                break;

                                case INDEX_UNITS_PREFERENCE:
                                {
                                        builder.setTitle(getString(R.string.odometer_units));
                                        // Entry 1 is preselected only when the stored units
                                        // exactly equal its label; any other value preselects
                                        // entry 0.
                                        builder.setSingleChoiceItems(milesOrKilometers, (odometerUnits.equals(milesOrKilometers[1]) ? 1 : 0),
                                            new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int item)
                                                    {
                                                            // Selected miles or kilometers
                                                            odometerUnits = milesOrKilometers[item];

                                                            // Update the value for the item in the ListView
                                                            preferencesList.get(INDEX_UNITS_PREFERENCE).put(ITEM_VALUE, odometerUnits);
                                                            // Also update the distance preference with the proper units
                                                            preferencesList.get(INDEX_DISTANCE_PREFERENCE).put(ITEM_VALUE, NumberFormat.getIntegerInstance().format(intervalDistance) + " " + odometerUnits);

                                                            // Update the list
                                                            adapter.notifyDataSetChanged();

                                                            // Update preferences
                                                            SharedPreferences.Editor editor = preferences.edit();
                                                            // Only the label changes: the stored distance number
                                                            // is not converted, so 5,000 shown in one unit is
                                                            // then shown as 5,000 in the other.
                                                            editor.putString("ODOMETER_UNITS", odometerUnits);
                                                            // apply() updates the in-memory preferences at once
                                                            // and writes them to disk in the background, so
                                                            // later reads in this process see the new value.
                                                            editor.apply();

                                                            dialog.dismiss();

                                                    }
                                            }
                                        );
                                }
                                break;

                                case INDEX_DATE_BY_DRIVING_HABIT_PREFERENCE:
                                {
                                        builder.setTitle(getString(R.string.display_return_date));
                                        // Preselects option 0 when the current setting is by
                                        // driving habit and option 1 otherwise, the same mapping
                                        // onCreate uses.
                                        builder.setSingleChoiceItems(dateDisplayOptions, (dateByDrivingHabit ? 0 : 1),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int item)
                                                    {
                                                        // Item 0 stands for true and any other item for
                                                        // false.
                                                        if (item == 0) {
                                                            dateByDrivingHabit = true;
                                                        } else {
                                                            dateByDrivingHabit = false;
                                                        }

                                                        // Update the value for the item in the ListView
                                                        preferencesList.get(INDEX_DATE_BY_DRIVING_HABIT_PREFERENCE).put(ITEM_VALUE, dateDisplayOptions[item]);

                                                        // Update the list
                                                        adapter.notifyDataSetChanged();

                                                        // Update the preferences
                                                        SharedPreferences.Editor editor = preferences.edit();
                                                        // NotifyMe reads this flag on each run, so the next
                                                        // check uses the new due-date rule.
                                                        editor.putBoolean("DATE_BY_DRIVING_HABIT", dateByDrivingHabit);
                                                        editor.apply();

                                                        dialog.dismiss();
                                                    }
                                                }
                                        );
                                }
                                break;

                                case INDEX_NOTIFICATIONS_PREFERENCE:
                                {
                                    builder.setTitle(getString(R.string.notifications));
                                    builder.setSingleChoiceItems(notificationsOptions, (notifications ? 0 : 1),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int item)
                                                {
                                                    // Item 0 turns notifications on; any other item
                                                    // turns them off.
                                                    if (item == 0) {
                                                        notifications = true;
                                                    } else {
                                                        notifications = false;
                                                    }

                                                    // Update the value for the item in the ListView
                                                    preferencesList.get(INDEX_NOTIFICATIONS_PREFERENCE).put(ITEM_VALUE, notificationsOptions[item]);

                                                    // Update the list
                                                    adapter.notifyDataSetChanged();

                                                    // Update the preferences
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    // IncomingReceiver reads this flag when it gets the
                                                    // broadcast below, so the value has to be saved
                                                    // before the broadcast is sent.
                                                    editor.putBoolean("NOTIFICATIONS", notifications);
                                                    editor.apply();

                                                    dialog.dismiss();

                                                    // Broadcasts that the notifications setting changed,
                                                    // so IncomingReceiver sets or cancels the daily
                                                    // alarm.
                                                    Intent iConfirm = new Intent();
                                                    // Any receiver meant to react to this change must
                                                    // filter on this exact action string.
                                                    iConfirm.setAction("com.calnorio.esticker.notificationschange");
                                                    sendBroadcast(iConfirm);

                                                }
                                            }
                                    );
                                }
                                break;
                        }

                        // Show the preference selection dialog
                        builder.setCancelable(true);
                        // Because the dialog is cancelable, pressing back closes it without
                        // changing anything; only an item click saves a choice.
                        AlertDialog preferencesDialog = builder.create();

                        preferencesDialog.show();

                }
        };
               
}
