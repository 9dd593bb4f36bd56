/*
 * Shows one case, identified by the "ajId" extra and titled with "ajmc", with two radio buttons
 * that swap AjcxDtFrag_ or AjcxAjxqFrag_ into tabcontent. onCreate installs a custom action-bar
 * title view. After the views are bound, init shows a loading dialog and starts a background fetch
 * through AjcxLogic. When the fetch ends, the dialog is dismissed, a non-null result is shown as a
 * toast, and AjcxDtFrag_ is loaded either way. Back and home both finish with a slide-right
 * animation, and resume and pause are reported to MobclickAgent.
 */
package com.zennotec.susong51.mobile.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.App;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.fragment.AjcxAjxqFrag_;
import com.zennotec.susong51.mobile.fragment.AjcxDtFrag_;
import com.zennotec.susong51.mobile.logic.AjcxLogic;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

@EActivity(R.layout.ajcx_aj_act)
public class AjcxAjAct extends SherlockFragmentActivity {

	TextView actionTitle;

	@Extra("ajId")
	String ajId = null;
	@Extra("ajmc")
	String ajmc = null;
	@App
	Application app;
	@Bean
	AjcxLogic ajLogic;
	@Bean
	NetUtils netUtils;
	@ViewById(R.id.btn_ajdt)
	RadioButton btAjdt;
	@ViewById(R.id.btn_ajxq)
	RadioButton btAjxq;
	private ProgressDialog pdLoading = null;

	@Click(R.id.btn_ajdt)
	void btnAjdtClick() {
		initAjdt();
	}

	@Click(R.id.btn_ajxq)
	void btnAjxqClick() {
		// Each click builds a new fragment that replaces whatever sits in tabcontent; nothing is
		// added to the back stack.
		AjcxAjxqFrag_ frag = new AjcxAjxqFrag_();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.tabcontent, frag);
		transaction.commit();
	}

	public void initAjdt() {
		AjcxDtFrag_ frag = new AjcxDtFrag_();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.tabcontent, frag);
		transaction.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs here so actionTitle exists before init sets its text.
		setActionBar();
	}

	void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setLogo(R.drawable.action_btn_back);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		actionTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tvTitle);
	}

	@AfterViews
	void init() {
		actionTitle.setText(ajmc);
		// The dialog is created once and reused if init runs again.
		if (pdLoading == null) {
			pdLoading = ProgressDialog.show(this, null, getString(R.string.ajcx_loading2));
		}
		pdLoading.show();
		updateAjDetail();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			btnBackClick();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		btnBackClick();
	}

	/**
	 * Back and home share this path, so both play the slide-right exit.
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

	@Background
	void updateAjDetail() {
		// Runs off the UI thread. A null result becomes status 2 with no toast; anything else
		// becomes status 1 and is shown as the toast text.
		String result = ajLogic.fetchAjDetail(ajId);
		if (result == null) {
			// The null literal binds to the String overload, since an int parameter cannot take
			// null.
			showMsg(null, 2);
		} else {
			showMsg(result, 1);
		}
	}

	@UiThread
	void showMsg(int id, int status) {
		handleMsg(getString(id), status);
	}

	@UiThread
	void showMsg(String msg, int status) {
		handleMsg(msg, status);
	}

	private void handleMsg(String msg, int status) {
		if (pdLoading != null)
			pdLoading.dismiss();
		// Only status 1 shows a toast, but every status still loads AjcxDtFrag_, so the first tab
		// appears only once the fetch has ended.
		switch (status) {
		case 1:
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			break;
		default:
		}
		initAjdt();
	}
}
