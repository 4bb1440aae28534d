// Stand-in for Yandex MapKit's GeoPoint (the SDK is not available here): a latitude and a longitude.
package ru.yandex.yandexmapkit.utils;

public class GeoPoint {
	private final double lat, lon;

	public GeoPoint(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
