/*
 * Runs a 60-second countdown on a Button by posting a tick runnable to a main-thread handler once
 * per second. setTarget must be called before start. Each tick decrements remainSeconds and either
 * shows the new value or restores the saved text and makes the button clickable again.
 */
package com.zennotec.susong51.mobile.view;

import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.zennotec.susong51.mobile.R;

/**
 * 倒计时按钮：start 后目标按钮不可点击并每秒显示剩余秒数，倒计时结束后恢复原文字并可再次点击
 */
public class CountDownButton {

	private static final int COUNT_DOWN_SECONDS = 60;

	private Button target = null;

	private CharSequence originalText = null;

	private int remainSeconds = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Example: start shows 60, the next ticks show 59 down to 1, and the 60th tick
			// restores the button.
			remainSeconds--;
			if (remainSeconds > 0) {
				showRemain();
				handler.postDelayed(this, 1000);
			} else {
				target.setText(originalText);
				target.setClickable(true);
			}
		}
	};

	public void setTarget(Button target) {
		this.target = target;
	}

	public void start() {
		// A restart during a countdown keeps the text saved by the first start.
		if (remainSeconds <= 0) {
			originalText = target.getText();
		}
		// Removing any pending tick first keeps a restart from running two countdowns at once.
		handler.removeCallbacks(tick);
		remainSeconds = COUNT_DOWN_SECONDS;
		target.setClickable(false);
		showRemain();
		handler.postDelayed(tick, 1000);
	}

	private void showRemain() {
		target.setText(target.getContext().getString(R.string.view_count_down_text, remainSeconds));
	}
}
