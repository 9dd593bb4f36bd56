/*
 * Detail screen for one message. All its data arrives as intent extras injected by @Extra, with
 * the keys that MsgCenterAct sets. After the views are injected it fills the text fields. If the
 * message is unread (status 1), it switches status to 2 and reports that in the background through
 * msgLogic. The SMS and email buttons share concat to build the outgoing text.
 */
package com.zennotec.susong51.mobile.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.logic.MsgLogic;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息详细页面
 * 
 */
@EActivity(R.layout.msg_detail)
public class MsgDetailAct extends SherlockActivity {

	@ViewById(R.id.tv_msg_title)
	TextView tvMsgTitle = null;
	@ViewById(R.id.tv_msg_content)
	TextView tvMsgCont = null;
	@ViewById(R.id.tv_msg_court)
	TextView tvMsgCourt = null;
	@ViewById(R.id.tv_msg_date)
	TextView tvMsgDate = null;
	@ViewById(R.id.btn_send_sms)
	Button btnSendSms = null;
	@ViewById(R.id.btn_send_email)
	Button btnSendEmail = null;
	@Extra("msgId")
	int msgId = 0;
	@Extra("title")
	String title = null;
	@Extra("content")
	String content = null;
	@Extra("status")
	int status = 0;
	@Extra("court")
	String court = null;
	@Extra("date")
	String date = null;
	@Bean
	NetworkStateUtils networkUtils = null;
	@Bean
	MsgLogic msgLogic = null;

	/**
	 * 重写onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			btnBackClick();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		btnBackClick();
	}

	private void btnBackClick() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * 初始化顶部标题栏
	 */
	private void initActionBar() {
		// Action Bar
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_bar_bg));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setLogo(R.drawable.action_btn_back);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(
				R.id.tvTitle);
		tvTitle.setText(getString(R.string.read_msg));
	}

	@AfterViews
	void initWork() {
		// 第一步，显示基本消息
		tvMsgTitle.setText(title);
		tvMsgCont.setText(content);
		tvMsgCourt.setText(court);
		tvMsgDate.setText(date);

		// 第二步，变更消息为已读
		if (status == 1) { // 未读消息
			// status is changed before the request so updateMsgStatus sends 2. It is not reverted
			// if the request fails.
			status = 2;
			updateMsgStatus();
		}
	}

	@Click(R.id.btn_send_sms)
	void btnSendSmsClick() {
		// Opens the messaging app with the fields joined by spaces as the draft body.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("vnd.android-dir/mms-sms");
		intent.putExtra("sms_body", concat(" "));
		startActivity(intent);
	}

	@Click(R.id.btn_send_email)
	void btnSendEmailClick() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// message/rfc822 limits the chooser to email-capable apps; the body gets one field per
		// CRLF line.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, concat("\r\n"));
		startActivity(Intent.createChooser(intent,
				getString(R.string.choose_email_client)));
	}

	/**
	 * Each field is followed by the separator, including the last. With split " " and fields A, B,
	 * C, D, the result is "A B C D ". A null field appears as the text "null".
	 */
	private String concat(String split) {
		StringBuilder sb = new StringBuilder();
		sb.append(title).append(split);
		sb.append(court).append(split);
		sb.append(date).append(split);
		sb.append(content).append(split);
		return sb.toString();
	}

	/**
	 * Offline gives a toast. A null result sends type 2, which handleMsg ignores, so success is
	 * silent. Any returned string is toasted.
	 */
	@Background
	void updateMsgStatus() {
		// 判断网络状态
		if (!networkUtils.isOnline()) {
			showMsg(R.string.error_msg_local_network, 1);
			return;
		}
		String result = msgLogic.updateMessageStatus(msgId, status);
		if (result == null) {
			showMsg(null, 2);
		} else {
			// 以Toast形式显示结果
			showMsg(result, 1);
		}
	}

	@UiThread
	void showMsg(int resId, int msgType) {
		handleMsg(getString(resId), msgType);
	}

	@UiThread
	void showMsg(String msg, int msgType) {
		handleMsg(msg, msgType);
	}

	/**
	 * Only type 1 produces output; every other type is a no-op.
	 */
	private void handleMsg(String msg, int msgType) {
		switch (msgType) {
		case 1: // 用Toast提醒信息
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here pairs with MobclickAgent.onPause in onPause for session
		// statistics.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
