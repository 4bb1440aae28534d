// Stand-in for Yandex MapKit's OverlayItem (the SDK is not available here): a marker, its point and its image.
package ru.yandex.yandexmapkit.overlay;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class OverlayItem {
	private final GeoPoint point;
	private final Drawable drawable;

	public OverlayItem(GeoPoint point, Drawable drawable) {
		this.point = point;
		this.drawable = drawable;
	}

	public GeoPoint getGeoPoint() {
		return point;
	}

	public Drawable getDrawable() {
		return drawable;
	}
}
