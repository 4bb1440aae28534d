// Stand-in for Yandex MapKit's MapController (the SDK is not available here): keeps the map's centre and zoom.
package ru.yandex.yandexmapkit;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapController {
	private final MapView view;
	private final OverlayManager overlayManager;
	private GeoPoint center = new GeoPoint(0, 0);
	private float zoom = 10;
	boolean enabled = true;

	MapController(MapView view) {
		this.view = view;
		overlayManager = new OverlayManager(this);
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public void setPositionNoAnimationTo(GeoPoint point) {
		center = point;
		notifyRepaint();
	}

	// The stand-in does not animate: the map jumps to the point.
	public void setPositionAnimationTo(GeoPoint point) {
		setPositionNoAnimationTo(point);
	}

	public void setZoomCurrent(float zoom) {
		this.zoom = zoom;
		notifyRepaint();
	}

	public OverlayManager getOverlayManager() {
		return overlayManager;
	}

	// A disabled map does not follow the finger.
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	// Callers move the map from timer threads too, hence postInvalidate.
	public void notifyRepaint() {
		view.postInvalidate();
	}

	// Pixels per degree at the current zoom (256-pixel tiles, 2^zoom of them around the world).
	float scale() {
		return (float) (256 * Math.pow(2, zoom) / 360);
	}
}
