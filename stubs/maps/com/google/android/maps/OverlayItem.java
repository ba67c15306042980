// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: one marker at
// its point. The map draws no labels, so the title and snippet are not kept.
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
