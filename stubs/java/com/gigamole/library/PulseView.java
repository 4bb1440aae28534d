// Stand-in for com.gigamole.library.PulseView (no registry serves it): a circle that swells and fades
// out again and again while started.
package com.gigamole.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * While started, draws a circle that grows from the centre and fades every 1.5 seconds, redrawing
 * each frame.
 */
public class PulseView extends View {
	private static final long PERIOD = 1500;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean started = false;

	public PulseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF2196F3);
	}

	public void startPulse() {
		started = true;
		invalidate();
	}

	public void finishPulse() {
		started = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!started) return;
		float phase = (SystemClock.uptimeMillis() % PERIOD) / (float) PERIOD;
		paint.setAlpha((int) (255 * (1 - phase)));
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, phase * Math.min(getWidth(), getHeight()) / 2f, paint);
		postInvalidateOnAnimation();
	}
}
