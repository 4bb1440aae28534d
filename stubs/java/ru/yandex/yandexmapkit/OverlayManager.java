// Stand-in for Yandex MapKit's OverlayManager (the SDK is not available here): the map's layers.
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;

public class OverlayManager {
	final List<Overlay> overlays = new ArrayList<Overlay>();
	// The user's position layer; the stand-in has no location source, so it holds no marker.
	private final Overlay myLocation;

	OverlayManager(MapController controller) {
		myLocation = new Overlay(controller);
		overlays.add(myLocation);
	}

	public Overlay getMyLocation() {
		return myLocation;
	}

	public void addOverlay(Overlay overlay) {
		if (!overlays.contains(overlay)) overlays.add(overlay);
	}
}
