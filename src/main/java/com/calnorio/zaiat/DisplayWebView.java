/*
 * Shows one of three web pages in an embedded WebView, chosen by a string extra in the launching
 * Intent. The home and coupon pages load a URL taken from string resources, unless that resource
 * equals the AUTODATA marker. In that case the app POSTs its client name and UUID to a fixed
 * endpoint. The customer history page always POSTs, and also sends the vehicle identifier. A
 * missing or unknown selector finishes the activity, and the nested client keeps links inside the
 * view except PDFs.
 */
package com.calnorio.zaiat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class DisplayWebView extends Activity {
	
    /**
     * Intent extra key whose value must be one of the three DISPLAY_ constants below; any other
     * value finishes the activity.
     */
    public final static String KEY_DISPLAY_WEB_PAGE = "KEY_DISPLAY_WEB_PAGE";
    public final static String DISPLAY_CUSTOMER_HISTORY = "DISPLAY_CUSTOMER_HISTORY";
    public final static String DISPLAY_WEBSITE_HOMEPAGE = "DISPLAY_WEBSITE_HOMEPAGE";
    public static final String DISPLAY_WEBSITE_COUPONPAGE = "DISPLAY_WEBSITE_COUPONPAGE";
    private static final String HTTP_GET_CUSTOMER_HISTORY = "http://www.vendor.example/ESticker/GetCustomerHistory";
    private static final String HTTP_GET_HOMEPAGE = "http://www.vendor.example/ESticker/GetHomePage";
    private static final String HTTP_GET_COUPONS = "http://www.vendor.example/ESticker/GetCoupons";
    /**
     * Sentinel compared against the configured page resources to choose between a POST to the
     * fixed endpoint and a direct load of the resource's URL.
     */
    private static final String AUTODATA = "AUTODATA";

    WebView mWebView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displaycustomerhistory);
        
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        // Wide viewport plus overview mode makes pages open zoomed out to fit the screen width,
        // and the zoom settings above let the user zoom back in.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Prevent multiple browser windows from being launched
        mWebView.setWebViewClient(new DisplayWebViewClient());

        // The launching Intent must carry extras, because getString is called on the returned
        // Bundle without a null check.
        Bundle extras = getIntent().getExtras();
        
        String whichPage = extras.getString(KEY_DISPLAY_WEB_PAGE);
        String appUUID = extras.getString("appUUID");
        String appVehicleID = extras.getString("appVIN");
        
        if (whichPage == null || whichPage.isEmpty()) {
        	// cannot continue without knowing which page to display
        	finish();
        }
        else {
        	if (whichPage.equals(DISPLAY_WEBSITE_COUPONPAGE)) {
        		String couponPage = getString(R.string.website_couponpage);
        		// check if the coupon page is configured
        		if (couponPage.equals(AUTODATA)) {
        			// if not, then use the standard coupon page
		            String postParameters = "appClientName=" + getString(R.string.autopollnet_folder) + "&appUUID=" + appUUID;
		            // The body is sent as form data in the platform's default charset, built from
		            // the client-name resource and the UUID extra.
		            mWebView.postUrl(HTTP_GET_COUPONS, postParameters.getBytes());
        		}
        		else {
        			// otherwise, use the configured page
	        		mWebView.loadUrl(couponPage);
        		}
        	}
        	else if (whichPage.equals(DISPLAY_WEBSITE_HOMEPAGE)) {
        		String homePage = getString(R.string.website_homepage);
        		// check if the home page is configured
        		if (homePage.equals(AUTODATA)) {
        			// if not, then use the standard home page
		            String postParameters = "appClientName=" + getString(R.string.autopollnet_folder) + "&appUUID=" + appUUID;
		            mWebView.postUrl(HTTP_GET_HOMEPAGE, postParameters.getBytes());
        		}
        		else {
        			// otherwise, use the configured page
	        		mWebView.loadUrl(homePage);
        		}
        	}
        	else if (whichPage.equals(DISPLAY_CUSTOMER_HISTORY)) {

	            // Always POSTs, with no resource override; the vehicle identifier from the appVIN
	            // extra comes first in the body.
	            String postParameters = "appVIN=" + appVehicleID + "&appClientName=" + getString(R.string.autopollnet_folder) + "&appUUID=" + appUUID;
	            mWebView.postUrl(HTTP_GET_CUSTOMER_HISTORY, postParameters.getBytes());
        	}
        	else {
        		// cannot continue - don't know what to display
        		finish();
        	}
        }
    }
    
    private class DisplayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
        	// Links ending in .pdf go to an external viewer through ACTION_VIEW, because WebView
        	// does not render PDFs itself. If no app handles the intent, a toast is shown and the
        	// page stays.
        	if (url.endsWith(".pdf")) {
                try {
                	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                	startActivity(intent);
                } catch (ActivityNotFoundException e) {
                	Toast.makeText(DisplayWebView.this, "No PDF Viewer Installed",
                			Toast.LENGTH_LONG).show();
                }        		
        	}
        	else
        		view.loadUrl(url);
            // Returning true tells WebView the URL has been handled here, either by the external
            // intent or by the explicit loadUrl.
            return true;
        }
    }
}
