package com.zennotec.susong51.mobile.view;

/**
 * 可处理返回键的页面
 */
public interface IBackable {

	/**
	 * @return true if the back press was handled here (for example by going back in a WebView's
	 *         history), false to leave it to the caller
	 */
	boolean onBack();
}
