// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: keeps the
// zoom level and centre that its MapView shows.
package com.google.android.maps;

public class MapController {

	int zoom = 1;
	GeoPoint center;

	/**
	 * Not clamped here, unlike the real one, which keeps the level within its range.
	 */
	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
