/*
 * Shows a map centred on the device's last known coarse location, or on a default point from
 * integer resources when none is available. A background AsyncTask POSTs to a store-locations
 * endpoint and parses the response into StoreLocation objects. It geocodes any store that has no
 * coordinates, and on the UI thread adds one marker overlay for each store that has them. All
 * coordinates are integer microdegrees, meaning degrees times 1,000,000. onStop cancels the task,
 * and the task checks for cancellation between its slow steps.
 */
package com.calnorio.zaiat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FindLocation extends MapActivity {
	 
    private  MapView mapView; 
    private  MapController mapController;
    private  GeoPoint geoPoint;
    private  Location myLocation;
    private  LocationManager locationManager;
	/**
	 * Endpoint posted to with the client name and app UUID; its response body is handed to
	 * StoreLocation.getStoreLocations.
	 */
	private static final String HTTP_GET_STORE_LOCATIONS = "http://www.vendor.example/ESticker/GetStoreLocations";
    private PutStoresOnMap putStoresOnMap;
	private SharedPreferences preferences;
    private String appUUID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findlocation);
		
		preferences = getSharedPreferences("APP_PREFERENCES", MODE_PRIVATE);
		
		// Falls back to the literal UNDEFINED when no UUID was saved, and that value is sent in
		// the POST.
		appUUID = preferences.getString("APP_UUID", "UNDEFINED");
		
		mapView = (MapView)findViewById(R.id.mapview);
		mapView.displayZoomControls(true);
		mapView.setBuiltInZoomControls(true);

		mapController = mapView.getController();
		mapController.setZoom(12);

		// Default centre in microdegrees from resources. It is used whenever no provider is found
		// or reading the last location fails.
		geoPoint = new GeoPoint(getResources().getInteger(R.integer.default_latitudeE6),
								getResources().getInteger(R.integer.default_longitudeE6));

		// Any exception here, such as getLastKnownLocation returning null because the provider has
		// no cached fix, is swallowed and leaves the default point in place.
		try {
	        Criteria criteria = new Criteria();
	        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	        criteria.setAltitudeRequired(false);
	        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	        // Passing true restricts the choice to enabled providers, so provider is null when
	        // none that meets the coarse criteria is on.
	        String provider = locationManager.getBestProvider(criteria, true);
	        if(provider!=null) {
	            myLocation=locationManager.getLastKnownLocation(provider);
				double lati=myLocation.getLatitude();
				double longi=myLocation.getLongitude();
				// Degrees are scaled to microdegrees and truncated toward zero, so 37.4219999
				// becomes 37421999.
				geoPoint = new GeoPoint((int)(lati*1000000),(int)(longi*1000000));
	        } 
		} catch (Exception ex) {
			String errMsg = ex.getMessage();
		}

		mapController.animateTo(geoPoint);
		mapView.invalidate();
		
		// Execute our task to get the store locations and put them on the map
		putStoresOnMap = new PutStoresOnMap();
		// The task ignores its parameters, so a null array is passed.
		putStoresOnMap.execute((Object[])null);
	} 
	 
	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; this screen never draws a route.
		return false;
	} 
	 
	/**
	 * cancel(true) may interrupt the background thread. doInBackground checks isCancelled before
	 * parsing, after parsing and after geocoding.
	 */
	public void onStop() {
		if(putStoresOnMap != null)
			putStoresOnMap.cancel(true);
		super.onStop();
	}

    private class PutStoresOnMap extends AsyncTask<Object, Object, ArrayList<StoreLocation>> {
    	   /**
    	    * Set only when the server answers HTTP 200; it stays null on every failure path.
    	    */
    	   byte[] responseByteArray = null;
    	   /**
    	    * Records the last failure kind and is handed to the response parser alongside the
    	    * bytes.
    	    */
    	   EStickerActivity.StatusCodes errorStatusCode = EStickerActivity.StatusCodes.UNKNOWN;

		@Override
    	protected ArrayList<StoreLocation> doInBackground(Object...params) {
        	ArrayList<StoreLocation> storeLocations = new ArrayList<StoreLocation>();

        	HttpURLConnection conn = null;
        	try {
        		// Send POST data request
	            URL url = new URL(HTTP_GET_STORE_LOCATIONS);
	            conn = (HttpURLConnection)url.openConnection();
	
	            //Set connection parameters
	            conn.setReadTimeout(15000);
	            // Connect and read timeouts are 15 seconds each, so a slow server ends in
	            // IOException rather than hanging the task.
	            conn.setConnectTimeout(15000);
	            conn.setRequestMethod("POST");
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	        	
	            // Set POST parameters in the request
	        	HashMap<String, String> postParameters = new HashMap<String, String>();
	        	postParameters.put("appClientName", getString(R.string.autopollnet_folder));
	        	postParameters.put("appUUID", appUUID);
		         
		        // Write the POST data to the connection
	            OutputStream os = conn.getOutputStream();
	            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	            // The parameter map is encoded into the request body by
	            // EStickerActivity.getPostDataString and written as UTF-8.
	            writer.write(EStickerActivity.getPostDataString(postParameters));

	            writer.flush();
        		writer.close();
        		os.close();
        		
        		// Execute the HTTP POST and pull in the response
        		int responseCode = conn.getResponseCode();
        		// Any status other than 200 leaves responseByteArray null, so the task returns an
        		// empty list.
        		if(responseCode == HttpURLConnection.HTTP_OK) {
        			BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
        			String output="";
        			String line;
        			while((line = br.readLine()) != null) {
        				// readLine strips line endings, so the response is joined into one string
        				// with no newlines before being converted to bytes.
        				output += line;
        			}
        			responseByteArray = output.getBytes();
        		} else {
        			errorStatusCode = EStickerActivity.StatusCodes.UNKNOWN_ERROR;
        		}
        	}
        	catch (IOException ex) {
        		errorStatusCode = EStickerActivity.StatusCodes.IO_EXCEPTION;
        		String errMsg = ex.getMessage();
        	}
        	catch (Exception ex) {
        		errorStatusCode = EStickerActivity.StatusCodes.UNKNOWN_ERROR;
        		String errMsg = ex.getMessage();
        	}
        	finally {
        		// closes the connection's streams too, on every path
        		if (conn != null)
        			conn.disconnect();
        	}

        	// An empty but non-null list is returned here, so onPostExecute adds no markers and
        	// just redraws the map.
        	if (responseByteArray == null) {
        		// Nothing got returned from the server - let's just return empty locations list
        	}
        	else if (isCancelled()) {
                return null;
        	}
        	else {
        		storeLocations = StoreLocation.getStoreLocations(responseByteArray, errorStatusCode);
                if (isCancelled()) {
                    return null;
                }
                
                for (int i = 0; i < storeLocations.size(); i++) {
                	StoreLocation storeLocation = storeLocations.get(i);
                	// If the Google map location is not set, then use the GeoCoder to set it from the address information
            		if (storeLocation.getLatitudeE6() == 0
            				|| storeLocation.getLongitudeE6() == 0) {
            			// Geocoder does blocking network work, which is allowed here because
            			// doInBackground runs off the UI thread.
            			Geocoder geoCoder = new Geocoder(FindLocation.this,Locale.getDefault());
            			try {
            				List<Address> addresses = geoCoder.getFromLocationName(
            						storeLocation.getAddress() + "," + storeLocation.getCity() + ","
            								+ storeLocation.getState() + " " + storeLocation.getZip(), 5);
            				if(addresses.size() > 0) {
            					storeLocation.setLatitudeE6((int)(addresses.get(0).getLatitude()*1000000));
            					storeLocation.setLongitudeE6((int)(addresses.get(0).getLongitude()*1000000));
           					}
            			} catch (IOException ex) {
            				// A geocoding IOException only leaves this store's coordinates at
            				// zero; the loop continues with the next store.
            				errorStatusCode = EStickerActivity.StatusCodes.IO_EXCEPTION;
            				String errMsg = ex.getMessage();
            			}
            		}
            	}
                
                if (isCancelled()) {
                    // Returns null when cancelled during geocoding, instead of the partly filled
                    // list.
                    storeLocations = null;
                }
        	}
            
    		return storeLocations;
    	}
        
        @Override
		protected void onPostExecute(ArrayList<StoreLocation> storeLocations) {
        	// Runs on the UI thread. Stores that still have a zero coordinate after geocoding are
        	// skipped, and every other store gets its own overlay with one item holding its name
        	// and info.
        	for (int i = 0; i < storeLocations.size(); i++) {
        		StoreLocation storeLocation = storeLocations.get(i);
            	if (!(storeLocation.getLatitudeE6() == 0
            			|| storeLocation.getLongitudeE6() == 0)) {
		        	List<Overlay> mapOverlays = mapView.getOverlays();
		        	Drawable drawable = getResources().getDrawable(R.drawable.location_icon);
		        	StoreLocationItemizedOverlay itemizedOverlay = new StoreLocationItemizedOverlay(drawable, FindLocation.this, storeLocation);
	        		GeoPoint point = new GeoPoint(storeLocation.getLatitudeE6(),
	        								storeLocation.getLongitudeE6());
		        	OverlayItem overlayitem = new OverlayItem(point, storeLocation.getStoreName(),
		        			storeLocation.getStoreInfo());
		        	itemizedOverlay.addOverlay(overlayitem);
		        	mapOverlays.add(itemizedOverlay);
            	}
        	}
        	
        	// Forces a redraw so the newly added overlays appear.
        	mapView.invalidate();
        }
        
        @Override
		protected void onCancelled() {
            // Adds no behaviour of its own. When the task is cancelled, AsyncTask calls this
            // method instead of onPostExecute, so no markers are added.
            super.onCancelled();
        }
    }
}
