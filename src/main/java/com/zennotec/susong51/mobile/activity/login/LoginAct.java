/*
 * Shows the login form, prefilled from the saved username and auto-login flag, and checks that
 * both fields are non-blank when the login button is clicked. A valid click shows a progress
 * dialog and hands the credentials to doLogin, which runs off the main thread and treats a null
 * result from netUtils.login as success. On success doLogin updates the saved preferences, and in
 * both outcomes showMsg is called, which dismisses the dialog on the UI thread. showMsg then
 * either toasts the returned error text or sets RESULT_OK and calls btnBackClick.
 */
package com.zennotec.susong51.mobile.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;

/**
 * 专业用户登录页。登录成功后返回RESULT_OK并关闭本页。
 */
@EActivity(R.layout.login)
public class LoginAct extends BaseActivity {

	/**
	 * 为真时显示注册按钮，打开注册页
	 */
	@Extra
	boolean isFirst = false;

	@ViewById(R.id.txtUsername)
	EditText txtUsername = null;

	@ViewById(R.id.txtPassword)
	EditText txtPassword = null;

	@ViewById(R.id.chkAutoLogin)
	CheckBox chkAutoLogin = null;

	@ViewById(R.id.btnRegister)
	Button btnRegister = null;

	@Bean
	NetUtils netUtils = null;

	@Pref
	ConfigPrefs_ configPrefs = null;

	@AfterViews
	void initActionBar() {
		ActionBar actionBar = getCustomActionBar();
		setTitle(actionBar, R.string.pro_login);
		showButtonBack(actionBar);
	}

	@AfterViews
	void initWork() {
		// With no saved username the field starts empty.
		txtUsername.setText(configPrefs.username().getOr(""));
		// 未保存过时默认勾选自动登录
		chkAutoLogin.setChecked(configPrefs.autoLogin().getOr(true));
		if (isFirst) {
			btnRegister.setVisibility(View.VISIBLE);
		} else {
			btnRegister.setVisibility(View.GONE);
		}
	}

	@Click(R.id.btnLogin)
	void btnLoginClick() {
		String username = txtUsername.getText().toString();
		String password = txtPassword.getText().toString();
		// The username is checked first, so at most one toast appears per click, for example a
		// blank username with a blank password reports only the username.
		if (StringUtils.isBlank(username)) {
			Toast.makeText(this, R.string.error_msg_username_empty, Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(password)) {
			Toast.makeText(this, R.string.error_msg_password_empty, Toast.LENGTH_SHORT).show();
		} else {
			showSignDialog(getString(R.string.be_logining));
			// The checkbox is read here on the UI thread and passed as a value, so doLogin never
			// reads the view from its worker thread.
			doLogin(username, password, chkAutoLogin.isChecked());
		}
	}

	@Background
	void doLogin(String username, String password, boolean autoLogin) {
		// A null return means success; any other value is the error text toasted by showMsg.
		String result = netUtils.login(username, password, true);
		if (null == result) {
			// 自动登录时保存用户名和密码，应用启动时据此恢复登录状态
			if (autoLogin) {
				configPrefs.edit().username().put(username).password().put(password).autoLogin().put(true).apply();
			} else {
				// The username stays saved, so the next visit still prefills it, but without a
				// password and with the auto-login flag off.
				configPrefs.edit().password().remove().autoLogin().put(false).apply();
			}
			showMsg(null, 2);
		} else {
			showMsg(result, 1);
		}
	}

	/**
	 * msgType 1：登录失败；2：登录成功
	 */
	@UiThread
	void showMsg(String msg, int msgType) {
		// Both outcomes pass through here, so the dialog shown in btnLoginClick is always
		// dismissed when a signDialog exists.
		if (null != signDialog) {
			signDialog.dismiss();
		}
		switch (msgType) {
		case 1: {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
			break;
		case 2: {
			// The result is set before btnBackClick runs, so the caller receives RESULT_OK.
			setResult(Activity.RESULT_OK);
			btnBackClick();
		}
			break;
		default:
			break;
		}
	}

	@Click(R.id.btnRegister)
	void btnRegisterClick() {
		// The generated RegisterAct_ is launched, because it is the class that injects the fields
		// of the register page.
		startActivity(new Intent(this, RegisterAct_.class));
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
