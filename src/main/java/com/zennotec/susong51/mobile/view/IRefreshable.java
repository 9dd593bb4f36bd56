package com.zennotec.susong51.mobile.view;

/**
 * 可刷新数据的页面
 */
public interface IRefreshable {

	/**
	 * Fetches the newest data and shows it.
	 */
	void refresh();
}
