/*
 * An icon overlay for map items that adds no behaviour; it passes the context, item list and
 * gesture listener straight to ItemizedIconOverlay.
 */
package com.syrelio.taxicity.gps_drivers;

import android.content.Context;

import java.util.List;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MyItemizedOverlay extends ItemizedIconOverlay<OverlayItem> {

	public MyItemizedOverlay(Context context, List<OverlayItem> list, OnItemGestureListener<OverlayItem> listener) {
		super(context, list, listener);
	}
}
