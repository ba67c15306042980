/*
 * Checks Vehicle along two paths. The byte-array constructor maps the service's status attribute
 * to a StatusCodes value and reads the child elements only on Success. The field constructor,
 * reached through changed(), feeds the due-date and due-odometer methods, which combine the last
 * change with either the vehicle's own interval or the interval the app passes in.
 */
package com.calnorio.zaiat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnorio.zaiat.EStickerActivity.StatusCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

	private static Vehicle parse(String xml) {
		return new Vehicle(xml.getBytes());
	}

	@Test
	public void eachServiceStatusMapsToItsCode() {
		assertEquals(StatusCodes.NOT_FOUND, parse("<eSticker status=\"No Data\"/>").getStatusCode());
		assertEquals(StatusCodes.NO_OIL_CHANGE, parse("<eSticker status=\"No Oil Change History\"/>").getStatusCode());
		assertEquals(StatusCodes.DB_CONNECTION_ERROR, parse("<eSticker status=\"DB Connection Error\"/>").getStatusCode());
		// Any status that is not in the known list gives UNKNOWN_ERROR.
		assertEquals(StatusCodes.UNKNOWN_ERROR, parse("<eSticker status=\"Busy\"/>").getStatusCode());
		// With no status attribute at all, the result is UNKNOWN.
		assertEquals(StatusCodes.UNKNOWN, parse("<eSticker/>").getStatusCode());
		// XML that breaks off gives ERROR_PARSING_XML instead of throwing.
		assertEquals(StatusCodes.ERROR_PARSING_XML, parse("<eSticker status=").getStatusCode());
		// a vehicle element is read only with Success
		assertEquals("", parse("<eSticker status=\"No Data\"><vehicle vin=\"X\"/></eSticker>").getVehicleID());
	}

	@Test
	public void successReadsEveryElement() {
		// Sends every element and attribute the service can return, so that each getter is checked
		// once.
		Vehicle v = parse("<eSticker status=\"Success\">"
				+ "<vehicle vin=\"1HGCM82633A004352\" year=\"2003\" make=\"Honda\" model=\"Accord\" avgDailyTravel=\"42.5\"/>"
				+ "<lastOilChange date=\"01/15/2026\" odometer=\"45,000\" oil=\"5W-30\"/>"
				+ "<oilChangePreferences intervalMonths=\"6\" intervalDistance=\"5,000\"/>"
				+ "<loyaltyProgram name=\"Oil Club\" description=\"Fifth change free\" trackPoints=\"true\"/>"
				+ "<reward pointsToRedeem=\"500\">Free oil change</reward>"
				+ "<activity currentPoints=\"320\" currentExpirationDate=\"12/31/2026\" lastRewardDate=\"06/01/2025\"/>"
				+ "</eSticker>");

		assertEquals(StatusCodes.SUCCESS, v.getStatusCode());
		// getYMM joins year, make and model with single spaces.
		assertEquals("2003 Honda Accord", v.getYMM());
		assertEquals("1HGCM82633A004352", v.getVehicleID());
		assertEquals(42.5, v.getAvgDailyTravel(), 0.0);
		assertEquals("01/15/2026", v.getLastOilChangeDate());
		// Distances are written with thousands commas: "45,000" reads as 45000, and "5,000" as
		// 5000.
		assertEquals(45000, v.getLastOilChangeOdometer());
		assertEquals("5W-30", v.getLastOilUsed());
		assertEquals(6, v.getIntervalPreferenceMonths());
		assertEquals(5000, v.getIntervalPreferenceDistance());
		assertEquals("Oil Club", v.getLoyaltyProgram());
		assertEquals("Fifth change free", v.getLoyaltyDescription());
		assertTrue(v.isTracksPoints());
		// The points to redeem come from the reward's attribute and the reward text from its body;
		// point counts and dates stay strings.
		assertEquals("500", v.getLoyaltyPointsToRedeem());
		assertEquals("Free oil change", v.getLoyaltyReward());
		assertEquals("320", v.getLoyaltyPoints());
		assertEquals("12/31/2026", v.getLoyaltyExpiration());
		assertEquals("06/01/2025", v.getLoyaltyLastRewardDate());
	}

	@Test
	public void badNumbersInTheXmlGiveZero() {
		// Negative numbers and non-numbers all give 0.
		Vehicle v = parse("<eSticker status=\"Success\"><vehicle avgDailyTravel=\"-3\"/>"
				+ "<lastOilChange odometer=\"many\"/><oilChangePreferences intervalMonths=\"-2\" intervalDistance=\"x\"/></eSticker>");
		assertEquals(0.0, v.getAvgDailyTravel(), 0.0);
		assertEquals(0, v.getLastOilChangeOdometer());
		assertEquals(0, v.getIntervalPreferenceMonths());
		assertEquals(0, v.getIntervalPreferenceDistance());
	}

	/**
	 * Builds a vehicle from fields with the odometer fixed at 45000; only the last change date,
	 * the daily average and the vehicle's two interval preferences vary, and the loyalty fields
	 * stay null.
	 */
	private static Vehicle changed(String date, double avgDailyTravel, int months, int distance) {
		return new Vehicle("VIN", "2003", "Honda", "Accord", avgDailyTravel, date, 45000, "5W-30", months, distance,
				null, null, null, null, null, null, null, 0);
	}

	@Test
	public void dueDateByMonthsUsesTheVehiclePreferenceFirst() {
		// The app's 3 months applies only when the vehicle's months value is 0; the vehicle's 6
		// replaces it. An empty last date gives an empty result.
		assertEquals("04/15/2026", changed("01/15/2026", 0, 0, 0).getServiceDueDate(3));
		assertEquals("07/15/2026", changed("01/15/2026", 0, 6, 0).getServiceDueDate(3));
		assertEquals("", changed("", 0, 0, 0).getServiceDueDate(3));
	}

	/**
	 * The result is the earlier of the months date and the day the distance runs out at the daily
	 * average. A nonzero vehicle distance replaces the app's distance.
	 */
	@Test
	public void dueDateByDrivingHabitComesFirstWhenTheDistanceIsReachedSooner() {
		// 3,000 at 50 a day is 60 days, before 3 months
		assertEquals("03/16/2026", changed("01/15/2026", 50, 0, 0).getServiceDueByDrivingHabit(3, 3000));
		// 3,000 at 20 a day is 150 days, after 3 months
		assertEquals("04/15/2026", changed("01/15/2026", 20, 0, 0).getServiceDueByDrivingHabit(3, 3000));
		// 10 a day or less is not a driving habit
		assertEquals("04/15/2026", changed("01/15/2026", 10, 0, 0).getServiceDueByDrivingHabit(3, 30));
		// the vehicle's own distance: 1,000 at 50 a day is 20 days
		assertEquals("02/04/2026", changed("01/15/2026", 50, 0, 1000).getServiceDueByDrivingHabit(3, 3000));
	}

	@Test
	public void dueOdometerAddsTheVehicleOrAppDistance() {
		// The due reading is 45000 plus the app's 3000, which gives 48000. With a vehicle distance
		// of 7500 the app's value is ignored and the result is 52500, returned as a string without
		// a comma.
		assertEquals("48000", changed("01/15/2026", 0, 0, 0).getServiceDueOdometer(3000));
		assertEquals("52500", changed("01/15/2026", 0, 0, 7500).getServiceDueOdometer(3000));
	}
}
