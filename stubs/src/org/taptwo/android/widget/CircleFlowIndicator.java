/*
 * Stand-in for the ViewFlow widget library: CircleFlowIndicator, a row of small circles, one
 * per view of the ViewFlow it is attached to (ViewFlow.setFlowIndicator). The filled circle
 * follows the view being shown, also while it is dragged.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

	private static final int ACTIVE_COLOR = 0xFFFF6500;
	private static final int INACTIVE_COLOR = 0xFFCCCCCC;

	private final float radius;
	private final float spacing;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow = null;

	/**
	 * Colors and radius are fixed in this stub and the attributes only reach View, whereas the
	 * library's indicator reads its colors and radius from XML attributes.
	 */
	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 6 * density;
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(ACTIVE_COLOR);
		inactivePaint.setStyle(Paint.Style.FILL);
		inactivePaint.setColor(INACTIVE_COLOR);
	}

	void setViewFlow(ViewFlow flow) {
		viewFlow = flow;
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return viewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int width = getPaddingLeft() + getPaddingRight();
		if (count > 0) {
			width += (int) Math.ceil(count * 2 * radius + (count - 1) * spacing);
		}
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float rowWidth = count * 2 * radius + (count - 1) * spacing;
		float left = getPaddingLeft() + Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2);
		float cy = getPaddingTop() + Math.max(radius, (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f);
		float step = 2 * radius + spacing;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + radius + i * step, cy, radius, inactivePaint);
		}
		float offset = viewFlow.getSelectedItemPosition();
		if (viewFlow.getWidth() > 0) {
			offset = Math.max(0, Math.min(count - 1, (float) viewFlow.getScrollX() / viewFlow.getWidth()));
		}
		canvas.drawCircle(left + radius + offset * step, cy, radius, activePaint);
	}
}
