package com.calnorio.zaiat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import vendor.VendorServer;

/**
 * Starts the app under Robolectric, its host here, with the vendor service's replacement running
 * (README: mvn -q test -Dtest=StartApp). It launches the launcher screen as Android would, prints
 * it, adds a vehicle by its VIN through Add vehicle as a driver would, and prints the start screen
 * again. It is not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Sets this JVM's HTTP proxy to the local server. It must run before the app makes its
		// first request.
		VendorServer vendorServer = VendorServer.start();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calnorio.zaiat");
		ActivityController<EStickerActivity> main = Robolectric.buildActivity(EStickerActivity.class, launcher).setup();
		print(main.get());

		main.get().findViewById(R.id.buttonAddVehicle).performClick();
		// Under Robolectric the click only records the Intent, so the Add vehicle screen is built
		// from it here.
		AddVehicle addVehicle = Robolectric.buildActivity(AddVehicle.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		((EditText) addVehicle.findViewById(R.id.editTextEnterVehicleID)).setText("1HGCM82633A004352");
		System.out.println("Add vehicle: 1HGCM82633A004352 [Save]");
		addVehicle.findViewById(R.id.buttonSave).performClick();
		// the lookup runs on its own thread, as on a device
		for (int i = 0; i < 100 && !addVehicle.isFinishing(); i++) {
			// At most 100 rounds of 100 ms, about 10 seconds. After that it goes on, whatever
			// state the screen is in.
			Thread.sleep(100);
			// Runs the tasks queued on the main looper, which Robolectric does not run by itself.
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

		main.pause().resume();
		print(main.get());
		vendorServer.stop();
	}

	private static void print(EStickerActivity main) {
		// Every child of the vehicle text's parent must be a TextView. Buttons are TextViews and
		// print in brackets.
		ViewGroup screen = (ViewGroup) main.findViewById(R.id.textViewVehicle).getParent();
		System.out.println("\n==== " + main.getTitle() + " ====");
		for (int i = 0; i < screen.getChildCount(); i++) {
			TextView view = (TextView) screen.getChildAt(i);
			System.out.println(view instanceof Button ? "[" + view.getText() + "]" : view.getText());
		}
		System.out.println();
	}
}
