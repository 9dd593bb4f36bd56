/*
 * An image view acting as a two-state toggle: setCheckRes supplies the two drawables, and
 * setChecked records the state, swaps the image and notifies a CompoundButton listener. Call
 * setCheckRes before setChecked, since the drawables are read on each change.
 */
package com.zennotec.susong51.mobile.forzuigao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;

public class CheckBoxBtn extends ImageView {

	private boolean isChecked = false;
	private int checkRes;
	private int uncheckRes;

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

	public CheckBoxBtn(Context context) {
		super(context);
	}

	public boolean isEnabled() {
		// Always true, so setChecked never ignores a change.
		return true;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setCheckRes(int checkRes, int uncheckRes) {
		this.checkRes = checkRes;
		this.uncheckRes = uncheckRes;
	}

	public void setChecked(boolean isChecked) {
		if (isEnabled()) {
			this.isChecked = isChecked;

			if (isChecked) {
				this.setImageResource(checkRes);
			} else {
				this.setImageResource(uncheckRes);
			}

			if (onCheckedChangeListener != null) {
				// No CompoundButton exists here, so the listener gets null as the button; it is
				// also notified when the state is set to its current value.
				onCheckedChangeListener.onCheckedChanged(null, isChecked);
			}
		}
	}

	public void setOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	public CheckBoxBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckBoxBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
