/*
 * Opens each web page from the start screen and checks the URL and form body it posts, through a
 * WebView shadow that records postUrl. It then calls the screen's WebViewClient directly to check
 * that ordinary links load in the same view, PDF links go to a viewer and, with no viewer, a toast
 * is shown. appVIN appears only in the customer history body.
 */
package com.calnorio.zaiat;

import static com.calnorio.zaiat.EStickerActivityTest.open;
import static com.calnorio.zaiat.EStickerActivityTest.preferences;
import static com.calnorio.zaiat.EStickerActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplayWebViewTest.PostRecordingWebView.class)
public class DisplayWebViewTest {

	// Robolectric's WebView drops postUrl; this one keeps what was posted.
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		/**
		 * Holds the URL and body joined by one space; it stays null until postUrl is called.
		 */
		String posted;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			posted = url + " " + new String(postData);
		}
	}

	/**
	 * Shadow.extract returns the recording shadow because the class-level Config installs it for
	 * every WebView.
	 */
	private static String posted(EStickerActivity main, int button) {
		DisplayWebView screen = open(main, button, DisplayWebView.class);
		return ((PostRecordingWebView) Shadow.extract(screen.findViewById(R.id.webview))).posted;
	}

	@Test
	public void eachPageIsPostedWithItsBody() {
		// Starting with VIN1 stored and selected puts that ID into the customer history body.
		EStickerActivity main = start("VIN1").get();
		String uuid = preferences().getString("APP_UUID", null);

		assertEquals("http://www.vendor.example/ESticker/GetCustomerHistory appVIN=VIN1&appClientName=zaiat&appUUID=" + uuid,
				posted(main, R.id.buttonServiceHistory));
		assertEquals("http://www.vendor.example/ESticker/GetCoupons appClientName=zaiat&appUUID=" + uuid,
				posted(main, R.id.buttonCoupons));
		assertEquals("http://www.vendor.example/ESticker/GetHomePage appClientName=zaiat&appUUID=" + uuid,
				posted(main, R.id.buttonHomePage));
	}

	@Test
	public void linksStayInTheViewAndPdfsGoToAViewer() {
		DisplayWebView screen = open(start("VIN1").get(), R.id.buttonCoupons, DisplayWebView.class);
		WebView webView = (WebView) screen.findViewById(R.id.webview);

		// A plain link is loaded in the same WebView rather than handed to another app.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.vendor.example/coupon/2");
		assertEquals("http://www.vendor.example/coupon/2", shadowOf(webView).getLastLoadedUrl());

		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.vendor.example/coupon.pdf");
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("http://www.vendor.example/coupon.pdf", viewer.getDataString());

		// With checkActivities(true), starting an intent that no activity resolves throws, so the
		// second PDF link reaches the no-viewer branch.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.vendor.example/coupon.pdf");
		assertEquals("No PDF Viewer Installed", ShadowToast.getTextOfLatestToast());
	}
}
