// Stand-in for Yandex MapKit's Overlay (the SDK is not available here): a layer of markers, drawn while enabled.
package ru.yandex.yandexmapkit.overlay;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

public class Overlay {
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();
	private boolean enabled = true;

	public Overlay(MapController controller) {
	}

	public void addOverlayItem(OverlayItem item) {
		items.add(item);
	}

	public void clearOverlayItems() {
		items.clear();
	}

	public List<OverlayItem> getOverlayItems() {
		return items;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
