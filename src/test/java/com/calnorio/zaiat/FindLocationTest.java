/*
 * Opens the store finder from the start screen and checks the map built from the store list the
 * VendorService rule serves: center, zoom, one overlay per store, and the contact dialog a marker
 * tap shows with its call and email actions. A Geocoder shadow knows one address so the store
 * listed without coordinates can still be placed. Stopping the server checks that a failed fetch
 * leaves no markers.
 */
package com.calnorio.zaiat;

import static com.calnorio.zaiat.EStickerActivityTest.open;
import static com.calnorio.zaiat.EStickerActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FindLocationTest.DeviceGeocoder.class)
public class FindLocationTest {

	// Robolectric's Geocoder leaves getFromLocationName(String, int) to a service it lacks; this
	// device stand-in knows one address.
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			List<Address> addresses = new ArrayList<Address>();
			// Any other name gives an empty list.
			if (locationName.equals("200 Capitol Ave,Springfield,IL 62701")) {
				Address address = new Address(Locale.US);
				address.setLatitude(39.8);
				address.setLongitude(-89.65);
				addresses.add(address);
			}
			return addresses;
		}
	}

	@Rule
	public final VendorService vendorService = new VendorService();

	private static MapView findStores() {
		FindLocation screen = open(start(null).get(), R.id.buttonFindStore, FindLocation.class);
		// Idling lets the fetched store list reach the map before its overlays are read.
		shadowOf(Looper.getMainLooper()).idle();
		return (MapView) screen.findViewById(R.id.mapview);
	}

	private static GeoPoint marker(MapView map, int i) {
		// Each store has its own overlay holding a single item, so i picks the store and item 0 is
		// its marker.
		return ((StoreLocationItemizedOverlay) map.getOverlays().get(i)).getItem(0).getPoint();
	}

	@Test
	public void eachStoreGetsAMarkerAndATapShowsItsContact() {
		MapView map = findStores();
		// GeoPoint keeps degrees times a million, so 39.828175 degrees is 39828175.
		assertEquals(39828175, map.getMapCenter().getLatitudeE6());
		assertEquals(12, map.getZoomLevel());
		assertEquals(3, map.getOverlays().size());
		assertEquals(39781721, marker(map, 0).getLatitudeE6());
		assertEquals(-89650148, marker(map, 0).getLongitudeE6());
		// the store without coordinates is placed through the geocoder
		assertEquals(39800000, marker(map, 2).getLatitudeE6(), 1);
		assertEquals(-89650000, marker(map, 2).getLongitudeE6(), 1);

		// onTap returns true when it handles the tap; for the second store it shows the contact
		// dialog read below.
		assertTrue(((StoreLocationItemizedOverlay) map.getOverlays().get(1)).onTap(0));
		Dialog contact = ShadowDialog.getLatestDialog();
		// The email view shows the address with a line break before the @, while the email intent
		// below carries it without one.
		String[] shown = { "Chatham", "300 N Main St", "Chatham, IL 62629", "217-555-0102", "service\n@vendor.example" };
		int[] views = { R.id.textViewCompanyName, R.id.textViewCompanyAddress, R.id.textViewCompanyCityStateZip, R.id.textViewPhone, R.id.textViewEmail };
		for (int i = 0; i < views.length; i++)
			assertEquals(shown[i], ((TextView) contact.findViewById(views[i])).getText().toString());

		contact.findViewById(R.id.imageButtonCall).performClick();
		Intent call = shadowOf((Activity) map.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// ACTION_CALL gets a tel: URI of the phone number exactly as displayed.
		assertEquals("tel:217-555-0102", call.getDataString());
		contact.findViewById(R.id.imageButtonSendEmail).performClick();
		Intent email = shadowOf((Activity) map.getContext()).getNextStartedActivity();
		assertEquals("service@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// with no mail app the tap starts nothing and the screen carries on
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		contact.findViewById(R.id.imageButtonSendEmail).performClick();
		assertNull(shadowOf((Activity) map.getContext()).getNextStartedActivity());
	}

	@Test
	public void anUnreachableServiceLeavesTheMapEmpty() {
		vendorService.server.stop();
		assertEquals(0, findStores().getOverlays().size());
	}
}
