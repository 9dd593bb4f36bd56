/*
 * Lets a new user request a check code and then register an account, checking the form on a
 * background thread before each call to ProUserLogic. Both background tasks report back only
 * through showMsg, which runs on the UI thread and hands handleMsg an int message type: 1 and 2
 * for registration failure and success, 3 and 4 for check-code failure and success. The isFirst
 * extra decides whether the bottom button and a successful registration lead to the login screen
 * or just close this one. The selected card type is kept in the cardType field, which starts from
 * the cached card-type list and is updated by the spinner.
 */
package com.zennotec.susong51.mobile.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.googlecode.androidannotations.annotations.OnActivityResult;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.CardTypeCache;
import com.zennotec.susong51.mobile.logic.ProUserLogic;
import com.zennotec.susong51.mobile.pojo.CardType;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.view.CountDownButton;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EActivity(R.layout.register)
public class RegisterAct extends SherlockActivity {

	/**
	 * Request code for the login screen opened from here; onResult matches the reply by this
	 * value.
	 */
	private static final int REQUEST_CODE = 1;

	/**
	 * 为真时底部按钮打开登录页，否则直接返回上一页
	 */
	@Extra
	boolean isFirst = false;

	@ViewById(R.id.txtUsername)
	EditText txtUsername = null;

	@ViewById(R.id.txtPassword)
	EditText txtPassword = null;

	@ViewById(R.id.txtPassword2)
	EditText txtPassword2 = null;

	@ViewById(R.id.txtRealName)
	EditText txtRealName = null;

	@ViewById(R.id.spCardType)
	Spinner spCardType = null;

	@ViewById(R.id.txtCardID)
	EditText txtCardID = null;

	@ViewById(R.id.txtMobile)
	EditText txtMobile = null;

	@ViewById(R.id.txtCheckCode)
	EditText txtCheckCode = null;

	@ViewById(R.id.btnSendCheckCode)
	Button btnSendCheckCode = null;

	@ViewById(R.id.btnRegister)
	Button btnRegister = null;

	@ViewById(R.id.btnBackLogin)
	Button btnBackLogin = null;

	@Bean
	ProUserLogic proUserLogic = null;

	@Bean
	NetworkStateUtils networkUtils = null;

	@Bean
	CardTypeCache cardTypeCache = null;

	/**
	 * Created on the first register tap and reused after that; handleMsg dismisses it for every
	 * message type, including check-code messages.
	 */
	private ProgressDialog pdRegister = null;

	private CountDownButton countDownBtn = null;

	private ArrayAdapter<CardType> spinnerAdapter = null;

	private List<CardType> cardTypeList = null;

	/**
	 * Value of the selected CardType, sent with both the check-code request and the registration.
	 */
	private String cardType = null;

	/**
	 * Replaces the default title with a custom view and uses a back arrow as the home logo;
	 * tapping the logo goes through onOptionsItemSelected to btnBackClick.
	 */
	@AfterViews
	void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setLogo(R.drawable.action_btn_back);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(
				R.id.tvTitle);
		tvTitle.setText(R.string.susong51_register);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Home (the back logo) closes the screen with the slide-right animation; any other item
		// goes to the superclass, and its return value is passed on.
		switch (item.getItemId()) {
		case android.R.id.home: {
			btnBackClick();
		}
			break;
		default: {
			ret = super.onOptionsItemSelected(item);
		}
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		btnBackClick();
	}

	/**
	 * Shared by the back key and the action-bar home item; overridePendingTransition is called
	 * right after finish so the slide replaces the default exit transition.
	 */
	private void btnBackClick() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@AfterViews
	void initWork() {
		countDownBtn = new CountDownButton();
		countDownBtn.setTarget(btnSendCheckCode);
		cardTypeList = cardTypeCache.getCardTypeList();
		// Needs a non-empty cached list: the first entry's value is the default card type until
		// the spinner reports a selection.
		cardType = cardTypeList.get(0).getValue();
		spinnerAdapter = new ArrayAdapter<CardType>(this,
				android.R.layout.simple_spinner_dropdown_item, cardTypeList);
		spCardType.setAdapter(spinnerAdapter);
		spCardType.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes cardTypeList directly because the adapter was built on that
				// same list.
				cardType = cardTypeList.get(position).getValue();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@AfterViews
	void initButton() {
		if (isFirst) {
			btnBackLogin.setText(R.string.go_login);
		} else {
			btnBackLogin.setText(R.string.back_login);
		}
	}

	/**
	 * When isFirst is set, login is opened for a result so that this screen can close itself once
	 * login reports RESULT_OK; otherwise it just goes back.
	 */
	@Click(R.id.btnBackLogin)
	void btnBackLoginClick() {
		if (isFirst) {
			startActivityForResult(new Intent(this, LoginAct_.class),
					REQUEST_CODE);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		} else {
			onBackPressed();
		}
	}

	@OnActivityResult(REQUEST_CODE)
	void onResult(int resultCode, Intent data) {
		// Any other result, such as the user backing out of login, leaves the registration screen
		// open.
		if (Activity.RESULT_OK == resultCode) {
			finish();
		}
	}

	@Click(R.id.btnSendCheckCode)
	void btnSendCheckCodeClick() {
		// Blocks repeat taps while the request runs; handleMsg type 3 makes the button clickable
		// again after a failure, and type 4 starts the countdown after success.
		btnSendCheckCode.setClickable(false);
		sendCheckCode();
	}

	@Background
	void sendCheckCode() {
		// Checks run in this order and stop at the first failure: network, real name, card type,
		// card ID, mobile. Every failure is sent as type 3, so the send button becomes clickable
		// again.
		if (!networkUtils.isOnline()) {
			showMsg(R.string.error_msg_local_network, 3);
		} else {
			String realName = txtRealName.getText().toString();
			if (StringUtils.isBlank(realName)) {
				showMsg(R.string.error_msg_name_empty, 3);
			} else if (StringUtils.isBlank(cardType)) {
				showMsg(R.string.error_msg_zjlx_empty, 3);
			} else {
				String cardID = txtCardID.getText().toString();
				if (StringUtils.isBlank(cardID)) {
					showMsg(R.string.error_msg_zjhm_empty, 3);
				} else {
					String mobile = txtMobile.getText().toString();
					if (StringUtils.isBlank(mobile)) {
						showMsg(R.string.error_msg_sjhm_empty, 3);
					} else {
						String result = proUserLogic.sendCheckCode(realName,
								cardType, cardID, mobile);
						// A null result from ProUserLogic means success; any other string is shown
						// to the user as the error.
						if (null == result) {
							showMsg(R.string.check_code_success, 4);
						} else {
							showMsg(result, 3);
						}
					}
				}
			}
		}
	}

	@Click(R.id.btnRegister)
	void btnRegisterClick() {
		// ProgressDialog.show already displays the dialog; the show() call after it matters on
		// later taps, after handleMsg has dismissed it.
		if (null == pdRegister) {
			pdRegister = ProgressDialog.show(this, null,
					getString(R.string.be_registering));

		}
		pdRegister.show();
		doRegister();
	}

	@Background
	void doRegister() {
		// Validation order is network, username, password, matching confirmation, real name, card
		// ID, mobile, check code. Each failure is sent as type 1, which dismisses the progress
		// dialog and keeps the form open.
		if (!networkUtils.isOnline()) {
			showMsg(R.string.error_msg_local_network, 1);
		} else {
			String username = txtUsername.getText().toString();
			if (StringUtils.isBlank(username)) {
				showMsg(R.string.error_msg_username_empty, 1);
			} else {
				String pwd = txtPassword.getText().toString();
				if (StringUtils.isBlank(pwd)) {
					showMsg(R.string.error_msg_password_empty, 1);
				} else {
					String pwd2 = txtPassword2.getText().toString();
					// Compared exactly, so "ab" and "ab " do not match; pwd2 is still passed to
					// doRegister below.
					if (!pwd.equals(pwd2)) {
						showMsg(R.string.error_msg_two_pwd_not_same, 1);
					} else {
						Map<String, String> verifyInfoMap = new HashMap<String, String>();
						String realName = txtRealName.getText().toString();
						if (StringUtils.isBlank(realName)) {
							showMsg(R.string.error_msg_name_empty, 1);
						} else {
							String cardID = txtCardID.getText().toString();
							if (StringUtils.isBlank(cardID)) {
								showMsg(R.string.error_msg_zjhm_empty, 1);
							} else {
								String mobile = txtMobile.getText().toString();
								if (StringUtils.isBlank(mobile)) {
									showMsg(R.string.error_msg_sjhm_empty, 1);
								} else {
									String checkCode = txtCheckCode.getText()
											.toString();
									if (StringUtils.isBlank(checkCode)) {
										showMsg(R.string.error_msg_yzm_empty,
												1);
									} else {
										// These five keys form the identity payload handed to
										// ProUserLogic.doRegister, with cardType taken from the
										// spinner's current value.
										verifyInfoMap.put("realName", realName);
										verifyInfoMap.put("cardType", cardType);
										verifyInfoMap.put("cardID", cardID);
										verifyInfoMap.put("mobile", mobile);
										verifyInfoMap.put("checkCode",
												checkCode);
										String result = proUserLogic
												.doRegister(username, pwd,
														pwd2, verifyInfoMap);
										// null means success and is sent as type 2, which closes
										// this screen.
										if (null == result) {
											showMsg(R.string.register_success,
													2);
										} else {
											showMsg(result, 1);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Both overloads run on the UI thread, so the background methods can call them; the int form
	 * resolves the string resource first.
	 */
	@UiThread
	void showMsg(int resId, int msgType) {
		this.handleMsg(getString(resId), msgType);
	}

	@UiThread
	void showMsg(String msg, int msgType) {
		this.handleMsg(msg, msgType);
	}

	private void handleMsg(String msg, int msgType) {
		// Dismissed for every type; it is still null when only check-code requests have run.
		if (null != pdRegister) {
			pdRegister.dismiss();
		}
		// Example: a blank check code in doRegister arrives as type 1 and only shows a long toast;
		// a successful registration arrives as type 2, closes this screen and, when isFirst is
		// set, opens the login screen with the slide-left animation.
		switch (msgType) {
		case 1: {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
			break;
		case 2: {
			if (null != msg) {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			this.finish();
			if (isFirst) {
				startActivity(new Intent(this, LoginAct_.class));
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			} else {
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		}
			break;
		case 3: {
			btnSendCheckCode.setClickable(true);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
			break;
		case 4: {
			countDownBtn.start();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the resume event to the Umeng analytics agent; onPause below mirrors this with
		// its own call.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
