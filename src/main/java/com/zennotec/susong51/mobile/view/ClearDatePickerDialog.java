package com.zennotec.susong51.mobile.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zennotec.susong51.mobile.R;

/**
 * 带“清除”按钮的日期选择对话框
 */
public class ClearDatePickerDialog extends DatePickerDialog {

	/**
	 * @param showClear      true adds the clear button
	 * @param clearListener  called when the clear button is pressed
	 */
	public ClearDatePickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth, boolean showClear,
			DialogInterface.OnClickListener clearListener) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		if (showClear) {
			setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.view_clear), clearListener);
		}
	}
}
