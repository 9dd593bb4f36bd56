/*
 * Maps a state id or a file path to a drawable resource id for list icons.
 */
package com.zennotec.susong51.mobile.utils;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.R;

@EBean(scope = Scope.Singleton)
public class WritIconUtils {
	/**
	 * Ids 1 to 6 and help each get their own icon; anything else, null included, gets the default
	 * icon.
	 */
	public int getSdIconResId(String stateId) {
		int resId = R.drawable.writ_icon_default;
		if ("1".equals(stateId)) {
			resId = R.drawable.writ_icon_1;
		} else if ("2".equals(stateId)) {
			resId = R.drawable.writ_icon_2;
		} else if ("3".equals(stateId)) {
			resId = R.drawable.writ_icon_3;
		} else if ("4".equals(stateId)) {
			resId = R.drawable.writ_icon_4;
		} else if ("5".equals(stateId)) {
			resId = R.drawable.writ_icon_5;
		} else if ("6".equals(stateId)) {
			resId = R.drawable.writ_icon_6;
		} else if ("help".equals(stateId)) {
			resId = R.drawable.writ_icon_help;
		}
		return resId;
	}
	
	/**
	 * The check is case-sensitive: a.pdf gives the pdf icon, while a.PDF, a.doc or null give the
	 * word icon.
	 */
	public int getWritIconResId(String path) {
		//加载文书图标
		int resId = R.drawable.writ_word; // 默认为word
		if (path != null && path.endsWith(".pdf")) {
			resId = R.drawable.writ_pdf;
		}
		return resId;
	}
}
