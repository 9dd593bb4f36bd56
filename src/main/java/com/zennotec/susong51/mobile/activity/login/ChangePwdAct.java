/*
 * Change-password screen: the submit click shows a progress dialog and passes the three field
 * texts to doChangePwd, which asks proUserLogic to make the change. On success the new password is
 * kept for later logins, and showMsg closes the dialog, shows a toast and, for type 2, leaves the
 * screen. Any other result is shown as a toast and the form stays open.
 */
package com.zennotec.susong51.mobile.activity.login;

import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.cache.LoginCache;
import com.zennotec.susong51.mobile.logic.ProUserLogic;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;

/**
 * 修改密码页
 */
@EActivity(R.layout.change_pwd)
public class ChangePwdAct extends BaseActivity {

	@ViewById(R.id.txtOldPwd)
	EditText txtOldPwd = null;

	@ViewById(R.id.txtNewPwd)
	EditText txtNewPwd = null;

	@ViewById(R.id.txtNewPwd2)
	EditText txtNewPwd2 = null;

	@Bean
	ProUserLogic proUserLogic = null;

	@Bean
	LoginCache loginCache = null;

	@Pref
	ConfigPrefs_ configPrefs = null;

	/**
	 * Called from afterSetContentView_ in the subclass, after the views are bound.
	 */
	@AfterViews
	void initActionBar() {
		ActionBar actionBar = getCustomActionBar();
		setTitle(actionBar, R.string.change_pwd);
		showButtonBack(actionBar);
	}

	@Click(R.id.btnSubmit)
	void btnSubmitClick() {
		// The dialog is opened before the request starts, and showMsg dismisses it on both
		// outcomes.
		showSignDialog(getString(R.string.be_submitting));
		doChangePwd(txtOldPwd.getText().toString(), txtNewPwd.getText().toString(),
				txtNewPwd2.getText().toString());
	}

	@Background
	void doChangePwd(String oldPwd, String newPwd, String newPwd2) {
		// Runs on a BackgroundExecutor thread through the subclass, so loginCache and configPrefs
		// are written off the UI thread.
		String result = proUserLogic.doChangePwd(oldPwd, newPwd, newPwd2);
		// null表示修改成功，其它为服务器返回的错误信息
		if (null == result) {
			// 重新登录和自动登录使用新密码
			loginCache.setPassword(newPwd);
			// With auto-login off, the stored preference password is not written.
			if (configPrefs.autoLogin().get()) {
				configPrefs.password().put(newPwd);
			}
			showMsg(getString(R.string.change_pwd_success), 2);
		} else {
			showMsg(result, 1);
		}
	}

	/**
	 * msgType 1：修改失败；2：修改成功，返回上一页
	 */
	@UiThread
	void showMsg(String msg, int msgType) {
		// The null check lets showMsg run even when no dialog was opened.
		if (null != signDialog) {
			signDialog.dismiss();
		}
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		if (2 == msgType) {
			btnBackClick();
		}
	}
}
