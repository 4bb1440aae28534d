// Stand-in for Yandex MapKit's MapView (the SDK is not available here): a plain map that draws a
// background and each marker at its place around the centre; a dragging finger moves the centre.
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapView extends View {
	private final MapController controller = new MapController(this);
	private float lastX, lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getMapController() {
		return controller;
	}

	// The stand-in draws no built-in buttons, so these have nothing to show or hide.
	public void showBuiltInScreenButtons(boolean show) {
	}

	public void showFindMeButton(boolean show) {
	}

	public void showZoomButtons(boolean show) {
	}

	public void showJamsButton(boolean show) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!controller.enabled) return false;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			GeoPoint c = controller.getMapCenter();
			float s = controller.scale();
			controller.setPositionNoAnimationTo(new GeoPoint(c.getLat() + (event.getY() - lastY) / s,
					c.getLon() - (event.getX() - lastX) / s));
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		GeoPoint c = controller.getMapCenter();
		float s = controller.scale();
		for (Overlay overlay : controller.getOverlayManager().overlays) {
			if (!overlay.isEnabled()) continue;
			for (OverlayItem item : overlay.getOverlayItems()) {
				Drawable d = item.getDrawable();
				int x = (int) (getWidth() / 2 + (item.getGeoPoint().getLon() - c.getLon()) * s);
				int y = (int) (getHeight() / 2 - (item.getGeoPoint().getLat() - c.getLat()) * s);
				d.setBounds(x - d.getIntrinsicWidth() / 2, y - d.getIntrinsicHeight(), x + d.getIntrinsicWidth() / 2, y);
				d.draw(canvas);
			}
		}
	}
}
