package com.syrelio.taxicity.gps_drivers;

import android.widget.Toast;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * A tap on a car marker shows its call sign and description.
 */
public class myItemGestureListener<T extends OverlayItem> implements ItemizedIconOverlay.OnItemGestureListener<T> {

	@Override
	public boolean onItemSingleTapUp(int index, T item) {
		Toast.makeText(gps_drivers.con_, item.getTitle() + " " + item.getSnippet(), Toast.LENGTH_SHORT).show();
		// true marks the tap handled.
		return true;
	}

	@Override
	public boolean onItemLongPress(int index, T item) {
		// Long presses are left unhandled.
		return false;
	}
}
