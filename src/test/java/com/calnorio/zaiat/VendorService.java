package com.calnorio.zaiat;

import java.io.IOException;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import vendor.VendorServer;

// Starts the vendor service's replacement on a free port for one test, runs the app's AsyncTasks
// to their end within it, and undoes both after it.
public class VendorService extends ExternalResource {

	VendorServer server;

	@Override
	protected void before() throws IOException {
		server = VendorServer.start();
		// The background part of each AsyncTask runs on the calling thread instead of a pool.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Override
	protected void after() {
		ShadowPausedAsyncTask.reset();
		server.stop();
	}
}
