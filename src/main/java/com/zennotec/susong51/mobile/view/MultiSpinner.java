/*
 * Spinner that replaces its own dropdown with a multi-choice dialog. setItems must be called
 * before the first click; it stores the items, default text and listener and resets every flag to
 * false. The dialog edits the shared selected array in place, and whenever it is dismissed the
 * spinner shows the checked items joined by commas, or the default text, and passes that same
 * array to the listener.
 */
package com.zennotec.susong51.mobile.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zennotec.susong51.mobile.R;

import java.util.List;

/**
 * 多选下拉框：点击后弹出多选列表，关闭列表时显示已选项（未选任何项时显示提示文字）并通知监听器
 */
public class MultiSpinner extends Spinner {

	public interface MultiSpinnerListener {
		/**
		 * @param selected one flag per item, in the order of the items given to setItems
		 */
		void onItemsSelected(boolean[] selected);
	}

	private List<String> items = null;
	private boolean[] selected = null;
	private String defaultText = null;
	private MultiSpinnerListener listener = null;

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param allText shown while no item is selected
	 */
	public void setItems(List<String> items, String allText, MultiSpinnerListener listener) {
		this.items = items;
		this.defaultText = allText;
		this.listener = listener;
		// A fresh array means that calling setItems again clears earlier choices.
		this.selected = new boolean[items.size()];
		showText();
	}

	@Override
	public boolean performClick() {
		// super.performClick is not called, so only this dialog opens, not the default Spinner
		// popup.
		new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(items.toArray(new String[items.size()]), selected,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								selected[which] = isChecked;
							}
						})
				.setPositiveButton(R.string.sure, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						showText();
						// The listener receives this spinner's own array, not a copy, so later
						// dialog clicks change what it holds.
						listener.onItemsSelected(selected);
					}
				})
				.show();
		return true;
	}

	private void showText() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(items.get(i));
			}
		}
		String text = (sb.length() == 0) ? defaultText : sb.toString();
		// A one-element adapter makes the spinner show the summary as its only item; e.g. items A,
		// B, C with A and C checked show "A,C".
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
				new String[] { text }));
	}
}
