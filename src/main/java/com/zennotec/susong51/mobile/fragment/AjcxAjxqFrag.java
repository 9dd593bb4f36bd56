/*
 * Shows the cached current case as a detail screen: a block of labeled fields, then a list of
 * parties and a list of court staff with contact numbers. After view injection, init builds the
 * quick-action popup, takes the inflater and fills the three layouts in order. Tapping a number or
 * its icon stores that number in a shared field and opens the popup. The popup's call and message
 * items read that field to start a dialing or SMS intent. Empty lists show a single message row
 * instead of entries.
 */
package com.zennotec.susong51.mobile.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.AjCache;
import com.zennotec.susong51.mobile.pojo.AjVO;
import com.zennotec.susong51.mobile.pojo.DsrVO;
import com.zennotec.susong51.mobile.pojo.SpzzVO;
import com.zennotec.susong51.mobile.utils.DateUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.view.quickAction.ActionItem;
import com.zennotec.susong51.mobile.view.quickAction.QuickAction;

import java.util.List;

/**
 * AndroidAnnotations generates a subclass that inflates this layout and injects the annotated
 * views and bean.
 */
@EFragment(R.layout.ajcx_ajxq_main)
public class AjcxAjxqFrag extends Fragment {

	@ViewById(R.id.ah)
	TextView ah;
	@ViewById(R.id.ajmc)
	TextView ajmc;
	@ViewById(R.id.ajxqLayout)
	LinearLayout ajxqLayout;
	@ViewById(R.id.dsrListLayout)
	LinearLayout dsrListLayout;
	@ViewById(R.id.spzzListLayout)
	LinearLayout spzzListLayout;
	@Bean
	AjCache ajCache;

	LayoutInflater inflater = null;

	private static final int QUICK_ACTION_CALL = 1;
	private static final int QUICK_ACTION_MESSAGE = 2;
	private QuickAction mQuickAction = null;

	private String curMobile = null;

	/**
	 * Runs after the annotated views are injected, so the layouts are set here; the popup is built
	 * first because row click listeners show it, and the inflater must be set before any row is
	 * added.
	 */
	@AfterViews
	void init() {
		initQuickAction();

		inflater = getActivity().getLayoutInflater();
		// init expects the cache to hold a current case by the time the fragment's views are
		// ready.
		AjVO ajVO = ajCache.getCurrentAjVO();

		initAj(ajVO);

		initDsr(ajVO.getDsrList());

		initSpzz(ajVO.getSpzzList());
	}

	private void initAj(AjVO ajVO) {
		ah.setText(handleBlankValue(ajVO.getAh()));
		ajmc.setText(handleBlankValue(ajVO.getAjmc()));

		// Only case number and name go through handleBlankValue; these rows show the raw value,
		// and dates pass through the display conversion first.
		addAjxq("立案案由", ajVO.getLaay(), true);
		addAjxq("立案日期", DateUtils.convertForDiaplay(ajVO.getLarq()), true);
		addAjxq("立案审查人", ajVO.getLascr(), true);
		addAjxq("立案审查日期", DateUtils.convertForDiaplay(ajVO.getLascrq()), true);
		addAjxq("立案审批人", ajVO.getLaspr(), true);
		addAjxq("立案审批日期", DateUtils.convertForDiaplay(ajVO.getLasprq()), true);
		addAjxq("经办法院", ajVO.getCbfy(), true);
		addAjxq("承办庭室", ajVO.getCbts(), true);
		// The last row passes false so no divider is drawn under it.
		addAjxq("承办人", ajVO.getCbr(), false);
	}

	private String handleBlankValue(String val) {
		// "暂无" is the placeholder shown whenever StringUtils.isBlank reports the value as blank.
		return StringUtils.isBlank(val) ? "暂无" : val;
	}

	private void addAjxq(String key, String value, boolean hasBottom) {
		// Each row is inflated without a parent and then appended, so rows appear in the order of
		// the calls above.
		View convertView = inflater.inflate(R.layout.ajcx_ajxq_item, null);
		TextView keyView = (TextView) convertView.findViewById(R.id.ajcx_key);
		keyView.setText(key);
		TextView valueView = (TextView) convertView
				.findViewById(R.id.ajcx_value);
		valueView.setText(value);

		if (!hasBottom) {
			ImageView imgBottom = (ImageView) convertView
					.findViewById(R.id.img_bottom_line);
			imgBottom.setVisibility(View.GONE);
		}

		ajxqLayout.addView(convertView);
	}

	private void initDsr(List<DsrVO> dsrList) {
		// A null or empty list gets one message row and no party rows.
		if ((dsrList == null) || dsrList.isEmpty()) {
			View convertView = inflater.inflate(R.layout.ajcx_message, null);
			TextView textView = (TextView) convertView
					.findViewById(R.id.ajcx_message);
			textView.setText(R.string.ajcx_null_dsr);
			
			dsrListLayout.addView(convertView);
			return;
		}

		for (int i = 0; i < dsrList.size(); i++) {
			DsrVO dsrVO = dsrList.get(i);

			View convertView = inflater.inflate(R.layout.ajcx_ryxx_item, null);

			TextView dw = (TextView) convertView.findViewById(R.id.ajcx_dw);
			TextView username = (TextView) convertView
					.findViewById(R.id.ajcx_name);
			TextView sjhm = (TextView) convertView
					.findViewById(R.id.ajcx_sjhm);

			dw.setText(dsrVO.getSsdw());
			username.setText(dsrVO.getName());
			// Held as final so each row's click listeners keep that row's own number.
			final String strMobile = dsrVO.getDhhm();
			sjhm.setText(strMobile);

			ImageView imgTel = (ImageView) convertView
					.findViewById(R.id.img_tel);
			// A blank number hides the call icon and leaves the number text without a listener, so
			// neither opens the popup.
			if (StringUtils.isBlank(strMobile)) {
				imgTel.setVisibility(View.GONE);
			} else {
				imgTel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The popup reads the number from curMobile, so it is stored before the
						// popup is shown; the most recently tapped row wins.
						curMobile = strMobile;
						mQuickAction.show(v);
					}
				});

				sjhm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						curMobile = strMobile;
						mQuickAction.show(view);
					}
				});
			}

			// With three parties, only the row at index 2 hides its divider line.
			if (i == (dsrList.size() - 1)) {
				ImageView imgBottom = (ImageView) convertView
						.findViewById(R.id.img_bottom_line);
				imgBottom.setVisibility(View.GONE);
			}

			dsrListLayout.addView(convertView);
		}
	}

	private void initSpzz(List<SpzzVO> spzzList) {
		// Follows the same layout and rules as the party list, with the unit taken from getDw
		// instead of getSsdw.
		if ((spzzList == null) || spzzList.isEmpty()) {
			View convertView = inflater.inflate(R.layout.ajcx_message, null);
			TextView textView = (TextView) convertView
					.findViewById(R.id.ajcx_message);
			textView.setText(R.string.ajcx_null_spzz);
			
			spzzListLayout.addView(convertView);
			return;
		}

		for (int i = 0; i < spzzList.size(); i++) {
			SpzzVO spzzVO = spzzList.get(i);

			View convertView = inflater.inflate(R.layout.ajcx_ryxx_item, null);

			TextView dw = (TextView) convertView.findViewById(R.id.ajcx_dw);
			TextView username = (TextView) convertView
					.findViewById(R.id.ajcx_name);
			TextView sjhm = (TextView) convertView
					.findViewById(R.id.ajcx_sjhm);

			dw.setText(spzzVO.getDw());
			username.setText(spzzVO.getName());
			final String strMobile = spzzVO.getDhhm();
			sjhm.setText(strMobile);

			ImageView imgTel = (ImageView) convertView
					.findViewById(R.id.img_tel);
			if (StringUtils.isBlank(strMobile)) {
				imgTel.setVisibility(View.GONE);
			} else {
				imgTel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						curMobile = strMobile;
						mQuickAction.show(v);
					}
				});

				sjhm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						curMobile = strMobile;
						mQuickAction.show(view);
					}
				});
			}
			if (i == (spzzList.size() - 1)) {
				ImageView imgBottom = (ImageView) convertView
						.findViewById(R.id.img_bottom_line);
				imgBottom.setVisibility(View.GONE);
			}

			spzzListLayout.addView(convertView);
		}
	}

	private void initQuickAction() {
		// The action ids, not the item positions, decide what a tap does in the listener below.
		ActionItem callItem = new ActionItem(QUICK_ACTION_CALL, "打电话",
				getResources().getDrawable(R.drawable.contacts_call));
		ActionItem messageItem = new ActionItem(QUICK_ACTION_MESSAGE, "发短信",
				getResources().getDrawable(R.drawable.contacts_message));
		mQuickAction = new QuickAction(getActivity());
		mQuickAction.addActionItem(callItem);
		mQuickAction.addActionItem(messageItem);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction quickAction, int pos,
							int actionId) {
						final String mobile = curMobile;
						// Nothing is launched while curMobile is blank, e.g. before any number has
						// been tapped.
						if (StringUtils.isNotBlank(mobile)) {
							if (actionId == QUICK_ACTION_CALL) {
								// ACTION_CALL places the call directly instead of opening the
								// dialer, which needs the call-phone permission.
								Intent phoneIntent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:" + mobile));
								startActivity(phoneIntent);
							} else if (actionId == QUICK_ACTION_MESSAGE) {
								// ACTION_SENDTO with an smsto: URI opens a messaging app addressed
								// to the number.
								Intent msgIntent = new Intent(
										Intent.ACTION_SENDTO,
										Uri.parse("smsto:" + mobile));
								startActivity(msgIntent);
							}
						}
					}
				});

		mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

}
