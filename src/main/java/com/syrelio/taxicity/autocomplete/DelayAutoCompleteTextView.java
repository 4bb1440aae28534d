/*
 * Debounces autocomplete. Each text longer than two characters shows the loading indicator and
 * reschedules one Handler message, which after mAutoCompleteDelay runs the superclass filtering
 * with the latest text. Back closes an open dropdown before the input method sees the key.
 */
package com.syrelio.taxicity.autocomplete;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;

@SuppressLint("AppCompatCustomView")
public class DelayAutoCompleteTextView extends AutoCompleteTextView {
	private static final int MESSAGE_TEXT_CHANGED = 100;
	private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;

	private ProgressBar mLoadingIndicator;
	private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

	/**
	 * Bound to the constructing thread's Looper, so filtering starts there; the senders never set
	 * arg1, so the key code passed on is 0.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
		}
	};

	public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadingIndicator(ProgressBar progressBar) {
		mLoadingIndicator = progressBar;
	}

	/**
	 * Shows the indicator and schedules filtering of a fixed string after the current delay.
	 */
	public void setAutoCompleteDelay(int autoCompleteDelay) throws UnsupportedEncodingException {
		if (mLoadingIndicator != null) {
			mLoadingIndicator.setVisibility(View.VISIBLE);
		}
		mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
		String buff = "Лен";
		buff = new String(buff.getBytes("UTF-8"), "UTF-8");
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, buff), mAutoCompleteDelay);
	}

	public void setClouse_progres() {
		if (mLoadingIndicator != null) {
			mLoadingIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// Text of two characters or fewer posts nothing and leaves any pending message in place.
		if (text.length() > 2) {
			if (mLoadingIndicator != null) {
				mLoadingIndicator.setVisibility(View.VISIBLE);
			}
			// Removing first keeps a single pending message: four keys typed 200 ms apart start
			// one filter 750 ms after the last key.
			mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), mAutoCompleteDelay);
		}

	}

	@Override
	public void onFilterComplete(int count) {
		super.onFilterComplete(count);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back with the dropdown open only closes it and returns false, so the key is not reported
		// as consumed here.
		if (isPopupShowing() && (keyCode == KeyEvent.KEYCODE_BACK)) {
			dismissDropDown();
			result = false;
		} else {
			result = super.onKeyPreIme(keyCode, event);
		}
		return result;
	}
}
