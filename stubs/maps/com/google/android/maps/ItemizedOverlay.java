// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: an overlay of
// markers. populate() reads the items through size() and createItem(int); a tap on an item
// arrives as onTap(index).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final List<Item> items = new ArrayList<Item>();

	/**
	 * defaultMarker is ignored here; the real overlay draws its items with it.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	// Places the marker so that its bottom centre sits on the point.
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}
}
