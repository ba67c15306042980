/*
 * Checks StoreLocation.getStoreLocations on XML given as bytes. A Success status gives one entry
 * per storeLocation element, whether or not it sits inside another element. Missing attributes
 * give empty text or zero. Any other status, a missing status or XML that does not parse gives an
 * empty list.
 */
package com.calnorio.zaiat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnorio.zaiat.EStickerActivity.StatusCodes;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreLocationTest {

	private static ArrayList<StoreLocation> parse(String xml) {
		return StoreLocation.getStoreLocations(xml.getBytes(), StatusCodes.UNKNOWN);
	}

	@Test
	public void successListsEveryStoreWithEmptyDefaults() {
		ArrayList<StoreLocation> stores = parse("<stores status=\"Success\"><region>"
				+ "<storeLocation site=\"1\" storeNum=\"12\" name=\"Main St\" address=\"1 Main St\" city=\"Springfield\""
				+ " state=\"IL\" zip=\"62701\" phone=\"555-0100\" latitudeE6=\"39781721\" longitudeE6=\"-89650148\"/>"
				+ "</region><storeLocation name=\"Bare\"/></stores>");

		// One store sits inside region and one directly under stores, and both count.
		assertEquals(2, stores.size());
		StoreLocation first = stores.get(0);
		assertEquals("12", first.getStoreNum());
		assertEquals(39781721, first.getLatitudeE6());
		assertEquals(-89650148, first.getLongitudeE6());
		// The store info has three lines: the address, then "city, state zip", then the phone.
		assertEquals("1 Main St\nSpringfield, IL 62701\n555-0100", first.getStoreInfo());
		// The bare store has only a name, so its address is empty and its coordinates are 0.
		assertEquals("", stores.get(1).getAddress());
		assertEquals(0, stores.get(1).getLatitudeE6());
	}

	@Test
	public void otherStatusesAndBadXmlGiveAnEmptyList() {
		assertTrue(parse("<stores status=\"No Data\"><storeLocation name=\"A\"/></stores>").isEmpty());
		// A missing status attribute is treated like a status other than Success.
		assertTrue(parse("<stores><storeLocation name=\"A\"/></stores>").isEmpty());
		// Cut-off XML gives an empty list, not an exception.
		assertTrue(parse("<stores status=\"Success\"").isEmpty());
	}

	@Test
	public void coordinatesThatAreNotWholeNumbersGiveZero() {
		// A decimal value and a non-number both fall back to 0.
		StoreLocation store = parse("<stores status=\"Success\">"
				+ "<storeLocation latitudeE6=\"40.7\" longitudeE6=\"abc\"/></stores>").get(0);
		assertEquals(0, store.getLatitudeE6());
		assertEquals(0, store.getLongitudeE6());
	}
}
