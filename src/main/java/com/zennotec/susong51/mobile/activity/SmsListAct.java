/*
 * Finds inbox messages from the number stored in preferences, picks a code out of each with a
 * regex, and lets the user tap one to return it to the caller. initData sizes the layout and
 * starts searchSms. searchSms runs in the background, queries the SMS provider newest first and
 * hands its result to showSms or showEmpty, both run on the UI thread. Tapping a row sets
 * RESULT_OK with the code under "code" and finishes; a touch anywhere else finishes with no result
 * set.
 */
package com.zennotec.susong51.mobile.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 读取配置号码发来的收件箱短信，从中提取电子签名码供用户选择
 * </p>
 * 
 */
@NoTitle
@EActivity(R.layout.activity_sms_list)
public class SmsListAct extends Activity {

	/**
	 * Cap on the rows shown; only messages whose body contains a match count toward it.
	 */
	private static final int MAX_SMS_CNT = 50;

	/**
	 * 主界面线性布局
	 */
	@ViewById
	protected LinearLayout main_layout;

	@ViewById
	protected TextView tvEmpty;

	@ViewById
	protected ProgressBar pb_loading;
	
	@Pref
	ConfigPrefs_ configPrefs;

	@AfterViews
	void initData() {
		// 获取屏幕的分辨率
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		// Stretches the main layout to the full screen width in pixels.
		main_layout.getLayoutParams().width = width;

		searchSms();
	}

	@UiThread
	void showEmpty() {
		tvEmpty.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.GONE);
	}

	@UiThread
	void showSms(List<Map<String, String>> dataList) {
		pb_loading.setVisibility(View.GONE);

		// One inflated row per entry, added in list order, so the newest message ends up on top.
		for (Map<String, String> data : dataList) {
			ViewGroup vgContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.view_sms_content, null);

			TextView tvSmsContent = (TextView) vgContainer.findViewById(R.id.tvSmsContent);
			tvSmsContent.setText(data.get("content"));
			TextView tvSmsTime = (TextView) vgContainer.findViewById(R.id.tvSmsTime);
			tvSmsTime.setText(data.get("date"));

			// Copied to a final local so each row's listener returns its own code.
			final String dzqmm = data.get("dzqmm");
			View vgClick = vgContainer.findViewById(R.id.vgClick);
			vgClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("code", dzqmm);
					setResult(RESULT_OK, intent);
					finish();
				}
			});

			main_layout.addView(vgContainer);
		}
	}

	@Background
	void searchSms() {
		Uri uri = Uri.parse("content://sms/inbox");
		String[] projection = new String[] { "body", "date" };
		String selection = "address = ?";
		// Matches only messages whose address equals the stored number exactly.
		String[] selectionArgs = new String[] { configPrefs.smsNumber().get() };
		String sortOrder = "date desc";
		// 返回结果
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		// With no cursor the result stays empty and the empty view is shown.
		if (cursor != null) {
			try {
				// 短信内容中的电子签名码：6位字母数字，或以2开头的16位数字（可带连字符）
				Pattern pat = Pattern.compile("([A-Za-z0-9]{6})|([2]\\d{3}(-?\\d{4}){3})");
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				while (cursor.moveToNext()) {
					String content = cursor.getString(0);
					Matcher mch = pat.matcher(content);
					// find returns the first match in the body; any later match in the same
					// message is ignored.
					boolean isCorrectNb = mch.find();
					if (isCorrectNb) {
						// The SMS date column holds epoch milliseconds, formatted below in the
						// device's default time zone.
						long date = cursor.getLong(1);
						String dzqmm = mch.group();
						Map<String, String> data = new HashMap<String, String>();
						data.put("content", content);
						data.put("dzqmm", dzqmm);
						data.put("date", df.format(new Date(date)));

						result.add(data);
						// Because rows come newest first, stopping here keeps the 50 newest
						// messages that contain a code.
						if (result.size() == MAX_SMS_CNT) {
							break;
						}
					}
				}
			} finally {
				// The finally block closes the cursor even if reading a row throws.
				cursor.close();
			}
		}

		if (result.isEmpty()) {
			showEmpty();
		} else {
			showSms(result);
		}
	}

	/**
	 * Touches that no row consumes reach here and close the screen; no result is set, so the
	 * caller receives RESULT_CANCELED.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击屏幕的任意位置自己都结束自己
		finish();
		return true;
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
