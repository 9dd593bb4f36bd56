package com.zennotec.susong51.mobile.view.quickAction;

import android.graphics.drawable.Drawable;

/**
 * 快捷菜单（QuickAction）中的一项：编号、标题和图标
 */
public class ActionItem {

	private final int actionId;

	private final String title;

	private final Drawable icon;

	/**
	 * @param actionId given back to QuickAction.OnActionItemClickListener when this item is clicked
	 */
	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	int getActionId() {
		return actionId;
	}

	String getTitle() {
		return title;
	}

	Drawable getIcon() {
		return icon;
	}
}
