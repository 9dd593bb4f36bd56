/*
 * SimpleAdapter binder for list rows. Image views are hidden for null, show an Integer as a
 * drawable resource, and load any other value through ImageLoader by its string form; a Date in a
 * text view is shown as text from TimeUtils.convertNewsTime.
 */
package com.zennotec.susong51.mobile.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotec.susong51.mobile.utils.TimeUtils;

import java.util.Date;

/**
 * 新闻等列表的数据绑定：时间显示为相对时间，图片地址由 ImageLoader 加载（没有图片时隐藏），图片资源 id 直接显示
 */
public class NewsViewBinder implements SimpleAdapter.ViewBinder {

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean bound = false;
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			if (data == null) {
				// The row has no picture, e.g. a news item without a thumbnail.
				imageView.setVisibility(View.GONE);
			} else {
				// VISIBLE is set again because list rows are recycled, and a row hidden for a
				// missing picture may be reused for one that has a picture.
				imageView.setVisibility(View.VISIBLE);
				if (data instanceof Integer) {
					imageView.setImageResource((Integer) data);
				} else {
					ImageLoader.getInstance().displayImage(data.toString(), imageView);
				}
			}
			bound = true;
		} else if ((view instanceof TextView) && (data instanceof Date)) {
			((TextView) view).setText(TimeUtils.convertNewsTime((Date) data));
			bound = true;
		}
		// False hands other views and values back to SimpleAdapter's default binding.
		return bound;
	}
}
