/*
 * SimpleAdapter binder that loads a String value into an ImageView through ImageLoader's shared
 * instance.
 */
package com.zennotec.susong51.mobile.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 工具格子的数据绑定：图标地址由 ImageLoader 加载到图标控件，其余数据按 SimpleAdapter 默认方式绑定
 */
public class StateImageViewBinder implements SimpleAdapter.ViewBinder {

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean bound = false;
		if ((view instanceof ImageView) && (data instanceof String)) {
			ImageLoader.getInstance().displayImage((String) data, (ImageView) view);
			bound = true;
		}
		// Returning false leaves other cases, such as an Integer icon resource or text, to
		// SimpleAdapter's own binding.
		return bound;
	}
}
