/*
 * ListView subclass with only the two-argument constructor, so it can be inflated from layout XML
 * but has no context-only constructor.
 */
package com.zennotec.susong51.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 圆角列表，用于详情页中的信息分组
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
