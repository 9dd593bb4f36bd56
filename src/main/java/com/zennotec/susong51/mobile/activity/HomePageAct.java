/*
 * Home page with eight entries, all of which are routed through the single onClick switch. My
 * cases, online filing and document service need a login; without one they open LoginAct_ instead.
 * Case pre-query, writ signing, tools, login and settings open without a check. Umeng events are
 * logged for the document service and pre-query entries.
 */
package com.zennotec.susong51.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.check_netcase.CheckNetCaseAct_;
import com.zennotec.susong51.mobile.activity.dzsd.DocSignListAct_;
import com.zennotec.susong51.mobile.activity.dzsd.SignNewWritAct_;
import com.zennotec.susong51.mobile.activity.login.LoginAct_;
import com.zennotec.susong51.mobile.cache.LoginCache;
import com.zennotec.susong51.mobile.logic.AjcxLogic;
import com.umeng.analytics.MobclickAgent;

@EActivity(R.layout.activity_home_page)
public class HomePageAct extends Activity implements View.OnClickListener {
	@Bean
	LoginCache loginCache;
	@Bean
	AjcxLogic ajcxLogic;

	/**
	 * Looked up by id in setupViews rather than injected; each click is routed to onClick below.
	 */
	View btnWodeaj; // 我的案件
	View btnWangshangla; // 网上立案
	View btnWodews; // 电子送达
	View btnAnjiancx; // 案件预查询
	View btnWenshuqs; // 文书签收
	View btnSusonggj; // 诉讼工具

	View btnLogin; // 登录按钮
	View btnSetting; // 设置按钮

	@AfterViews
	void setupViews() {
		// Runs after the layout is set, so findViewById can find these views; if an id were
		// missing, the setOnClickListener call would throw a NullPointerException.
		btnWodeaj = findViewById(R.id.page_wodeaj);
		btnWodeaj.setOnClickListener(this);
		btnWangshangla = findViewById(R.id.page_wangshangla);
		btnWangshangla.setOnClickListener(this);
		btnWodews = findViewById(R.id.page_wodews);
		btnWodews.setOnClickListener(this);
		btnAnjiancx = findViewById(R.id.page_anjiancx);
		btnAnjiancx.setOnClickListener(this);
		btnWenshuqs = findViewById(R.id.page_wenshuqs);
		btnWenshuqs.setOnClickListener(this);
		btnSusonggj = findViewById(R.id.page_susonggj);
		btnSusonggj.setOnClickListener(this);
		btnLogin = findViewById(R.id.login);
		btnLogin.setOnClickListener(this);
		btnSetting = findViewById(R.id.setting);
		btnSetting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.page_wodeaj:
			// Without a login the login screen opens instead of the target; this handler does not
			// return to the target afterwards.
			if (!loginCache.isLogin()) {
				gotoLogin();
			} else {
				startActivity(new Intent(this, MyCaseAct_.class));
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
			break;

		case R.id.page_wangshangla:
			if (!loginCache.isLogin()) {
				gotoLogin();
			} else {
				startActivity(new Intent(this, CheckNetCaseAct_.class));
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
			break;

		case R.id.page_wodews:
			if (!loginCache.isLogin()) {
				gotoLogin();
			} else {
				startActivity(new Intent(this, DocSignListAct_.class));
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				// The Umeng event is recorded only when the screen is actually opened, not when
				// the click is sent to login.
				MobclickAgent.onEvent(HomePageAct.this, "dzsd");
			}
			break;

		// Case pre-query and the entries after it open without any login check.
		case R.id.page_anjiancx:
			startActivity(new Intent(this, AjcxQueryAct_.class));
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			MobclickAgent.onEvent(HomePageAct.this, "ajcxQuery");
			break;

		case R.id.page_wenshuqs:
			Intent intent = new Intent(this, SignNewWritAct_.class);
			// Started for a result with request code 0, unlike the other entries.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;

		case R.id.page_susonggj:
			startActivity(new Intent(this, GuideDetailAct_.class));
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;

		case R.id.login:
			gotoLogin();
			break;

		case R.id.setting:
			startActivity(new Intent(this, SettingAct_.class));
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;

		}
	}

	private void gotoLogin() {
		Intent intent = new Intent(this, LoginAct_.class);
		// isFirst is set to true on every route into login from this screen.
		intent.putExtra("isFirst", true);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
