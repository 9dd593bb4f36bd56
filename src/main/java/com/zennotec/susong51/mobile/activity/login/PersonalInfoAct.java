/*
 * Loads the current professional user's details as soon as the views are ready and shows them.
 * initWork shows a loading dialog and starts loadPersonalInfo off the main thread.
 * loadPersonalInfo passes an empty map to proUserLogic, which fills it and returns null on success
 * or error text otherwise. showPersonalInfo then runs on the UI thread: it dismisses the dialog
 * and either toasts the error or copies the map values into the text views.
 */
package com.zennotec.susong51.mobile.activity.login;

import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.cache.CardTypeCache;
import com.zennotec.susong51.mobile.logic.ProUserLogic;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息页：显示服务器返回的当前专业用户信息
 */
@EActivity(R.layout.personal_info)
public class PersonalInfoAct extends BaseActivity {

	@ViewById(R.id.tvUsername)
	TextView tvUsername = null;

	@ViewById(R.id.tvRealName)
	TextView tvRealName = null;

	@ViewById(R.id.tvCardType)
	TextView tvCardType = null;

	@ViewById(R.id.tvCardID)
	TextView tvCardID = null;

	@ViewById(R.id.tvMobile)
	TextView tvMobile = null;

	@Bean
	ProUserLogic proUserLogic = null;

	@Bean
	CardTypeCache cardTypeCache = null;

	@AfterViews
	void initActionBar() {
		ActionBar actionBar = getCustomActionBar();
		setTitle(actionBar, R.string.personal_account);
		showButtonBack(actionBar);
	}

	@AfterViews
	void initWork() {
		// The dialog is shown before the load starts and is dismissed in showPersonalInfo on both
		// the error path and the success path.
		showSignDialog(getString(R.string.be_loading));
		loadPersonalInfo();
	}

	@Background
	void loadPersonalInfo() {
		// A fresh map for each load. proUserLogic writes the fields into it, and it is then handed
		// to the UI thread unchanged.
		Map<String, Object> userInfoMap = new HashMap<String, Object>();
		String result = proUserLogic.loadPersonalInfo(userInfoMap);
		showPersonalInfo(result, userInfoMap);
	}

	/**
	 * msg为null时显示个人信息，否则提示错误信息
	 */
	@UiThread
	void showPersonalInfo(String msg, Map<String, Object> userInfoMap) {
		if (null != signDialog) {
			signDialog.dismiss();
		}
		if (null != msg) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		} else {
			// The values are read under the keys username, realName, cardType, cardID and mobile,
			// and each is cast to String, so a value of another type throws ClassCastException
			// here.
			tvUsername.setText((String) userInfoMap.get("username"));
			tvRealName.setText((String) userInfoMap.get("realName"));
			// 证件类型显示为对应的文本，例如“身份证”
			tvCardType.setText(cardTypeCache.getCardTypeTextByValue((String) userInfoMap.get("cardType")));
			tvCardID.setText((String) userInfoMap.get("cardID"));
			tvMobile.setText((String) userInfoMap.get("mobile"));
		}
	}
}
