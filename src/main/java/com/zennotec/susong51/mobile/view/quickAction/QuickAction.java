package com.zennotec.susong51.mobile.view.quickAction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.quickaction.R;

/**
 * 快捷菜单：在锚点控件上方或下方弹出一排带图标和标题的菜单项，箭头指向锚点；点击菜单项后通知监听器并关闭菜单
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		/**
		 * @param pos      the index of the item in the order it was added
		 * @param actionId the id given to the item's ActionItem
		 */
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final LayoutInflater inflater;
	private final PopupWindow window;
	private final View rootView;
	private final ViewGroup track;
	private final ImageView arrowUp;
	private final ImageView arrowDown;
	private OnActionItemClickListener itemClickListener = null;
	private int childPos = 0;

	public QuickAction(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.quickaction, null);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		track = (ViewGroup) rootView.findViewById(R.id.tracks);
		arrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);
		arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);

		window = new PopupWindow(context);
		window.setContentView(rootView);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		// A background is needed for a touch outside the popup to close it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addActionItem(ActionItem action) {
		View container = inflater.inflate(R.layout.action_item, track, false);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);

		img.setImageDrawable(action.getIcon());
		text.setText(action.getTitle());

		final int pos = childPos;
		final int actionId = action.getActionId();
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickListener.onItemClick(QuickAction.this, pos, actionId);
				window.dismiss();
			}
		});

		track.addView(container);
		childPos++;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	/**
	 * Shows the menu below the anchor, or above it when there is more room above.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		rootView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int rootWidth = rootView.getMeasuredWidth();
		int rootHeight = rootView.getMeasuredHeight();

		// Centred on the anchor, but kept inside the screen.
		int xPos = anchorRect.centerX() - rootWidth / 2;
		xPos = Math.max(0, Math.min(xPos, screenWidth - rootWidth));
		int arrowPos = anchorRect.centerX() - xPos;

		boolean onTop = anchorRect.top > (screenHeight - anchorRect.bottom);
		int yPos = onTop ? Math.max(0, anchorRect.top - rootHeight) : anchorRect.bottom;

		showArrow(onTop ? arrowDown : arrowUp, onTop ? arrowUp : arrowDown, arrowPos, rootWidth);
		setAnimationStyle(rootWidth, arrowPos, onTop);

		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	private void showArrow(ImageView showArrow, ImageView hideArrow, int arrowPos, int rootWidth) {
		int arrowWidth = showArrow.getMeasuredWidth();
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		// Kept within the menu's width, so moving the arrow never widens the menu.
		param.leftMargin = Math.max(0, Math.min(arrowPos - arrowWidth / 2, rootWidth - arrowWidth));
		showArrow.setVisibility(View.VISIBLE);
		hideArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Above the anchor the menu grows upwards from the arrow, below it downwards; the Left, Right
	 * or Center variant follows where the arrow sits along the menu.
	 */
	private void setAnimationStyle(int rootWidth, int arrowPos, boolean onTop) {
		if (arrowPos <= rootWidth / 4) {
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
					: R.style.Animations_PopDownMenu_Left);
		} else if (arrowPos >= rootWidth * 3 / 4) {
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
		} else {
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
		}
	}
}
