/*
 * Lets the user enter feedback text and a contact, then submits them through the Umeng feedback
 * agent. A tap on submit shows a progress dialog and starts doSubmitFeedback on a background
 * thread. That method reports back through the @UiThread showMsg, whose handleMsg dismisses the
 * dialog and then either just shows a toast (type 1, blank content) or shows a toast, syncs the
 * conversation and closes the page (type 2, success). The submitted contact is saved in
 * ConfigPrefs, so initWork prefills it the next time the page opens.
 */
package com.zennotec.susong51.mobile.activity.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈页
 * 
 */
@EActivity(R.layout.settings_feedback)
public class FeedbackAct extends SherlockActivity {

	@ViewById(R.id.et_contact)
	EditText etContact = null;
	@ViewById(R.id.et_content)
	EditText etContent = null;
	@ViewById(R.id.btn_submit)
	Button btnSubmit = null;
	@Pref
	ConfigPrefs_ configPrefs = null;

	private ProgressDialog pdSubmit = null;
	/**
	 * Set by doSubmitFeedback and read by handleMsg on the UI thread to sync after a successful
	 * submission; it stays null if the content was blank.
	 */
	private Conversation conversation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
	}

	void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setLogo(R.drawable.action_btn_back);
		actionBar.setDisplayShowHomeEnabled(true);
		// The default title is hidden and replaced by a custom view whose tvTitle text is set
		// below.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);

		TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.tvTitle);
		tv.setText(getResources().getString(R.string.feedback));
	}

	/**
	 * Runs once views are injected, so etContact is set; getOr("") leaves the field empty when no
	 * contact was saved before.
	 */
	@AfterViews
	void initWork() {
		// 添加默认联系方式
		etContact.setText(configPrefs.feedbackContact().getOr(""));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home: {
				btnBackClick();
				result = true;
				break;
			}
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		btnBackClick();
	}

	/**
	 * Finishes with a slide-right animation; the back key, the home button and a successful submit
	 * all close the page this way.
	 */
	private void btnBackClick() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 提交按钮
	 */
	@Click(R.id.btn_submit)
	void btnSubmitClick() {
		// ProgressDialog.show creates and shows the dialog on the first tap; later taps reuse that
		// instance, and the show() below displays it again after an earlier dismiss.
		if (pdSubmit == null) {
			pdSubmit = ProgressDialog.show(FeedbackAct.this, null,
					getString(R.string.feedback_submit_prompt));
		}
		// 显示提示
		pdSubmit.show();
		doSubmitFeedback();
	}

	@Background
	void doSubmitFeedback() {
		String content = etContent.getText().toString();
		// The content is checked for blankness without trimming, but the contact is trimmed before
		// it is stored.
		if (!StringUtils.isBlank(content)) {
			String contact = etContact.getText().toString().trim();
			// 保存并反馈信息
			FeedbackAgent agent = new FeedbackAgent(FeedbackAct.this);
			conversation = agent.getDefaultConversation();
			// The reply is added here, but it is synced only later, from handleMsg on the UI
			// thread.
			conversation.addUserReply(content);
			// 更新联系方式
			UserInfo userinfo = agent.getUserInfo();
			// getUserInfo and getContact may return null on first use, so fresh objects are
			// created; other entries in an existing contact map are kept and only the "plain" key
			// is replaced.
			if (userinfo == null){
				userinfo = new UserInfo();
			}
			Map<String, String> contactMap = userinfo.getContact();
			if (contactMap == null) {
				contactMap = new HashMap<String, String>();
			}
			contactMap.put("plain", contact);
			userinfo.setContact(contactMap);
			agent.setUserInfo(userinfo);

			// Type 2 makes handleMsg dismiss the dialog, sync the conversation and close the page.
			showMsg(R.string.feedback_submit_success, 2);
			// 添加默认联系方式
			configPrefs.feedbackContact().put(contact);
		} else {
			// Blank content uses type 1, which only dismisses the dialog and shows a toast,
			// leaving the user on the page to edit.
			showMsg(R.string.feedback_content_empty, 1);
		}
	}

	// 在UI线程显示消息
	@UiThread void showMsg(int resId, int msgType) {
		handleMsg(getString(resId), msgType);
	}

	// 在UI线程显示消息
	@UiThread	void showMsg(String msg, int msgType) {
		handleMsg(msg, msgType);
	}

	/**
	 * A msgType other than 1 or 2 only dismisses the dialog.
	 */
	private void handleMsg(String msg, int msgType) {
		// 结束提示
		if (pdSubmit != null) {
			pdSubmit.dismiss();
		}

		switch (msgType) {
			case 1: {
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				break;
			}
			case 2: {
				if (msg != null) {
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
				if (conversation != null) {
					// sync(null) passes no listener, so the upload's outcome is not reported back
					// here.
					conversation.sync(null);
				}
				// 反馈成功然后返回前一页面
				btnBackClick();
				break;
			}
		}
	}
}
