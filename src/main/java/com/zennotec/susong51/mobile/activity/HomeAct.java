/*
 * Grid home screen for logged-in users. When the login cache reports no login, it opens CxmAct_
 * and closes itself, checking both on create and on every resume, so a login lost while the screen
 * was away is caught on return. The grid handlers open the case, document service, tools and
 * regulations screens with the slide-left animation.
 */
package com.zennotec.susong51.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.ajxx.CxmAct_;
import com.zennotec.susong51.mobile.activity.dzsd.DocSignListAct_;
import com.zennotec.susong51.mobile.activity.lxfg.LxfgListAct_;
import com.zennotec.susong51.mobile.cache.LoginCache;

@EActivity(R.layout.activity_home_grid)
public class HomeAct extends BaseActivity{
	@Bean
	LoginCache loginCache;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (!loginCache.isLogin()) {
			startActivity(new Intent(this, CxmAct_.class));
			// finish does not end onCreate, so super.onCreate and the action bar setup still run
			// for the closing activity.
			finish();
		}
		super.onCreate(savedInstanceState);
		this.initActionBar();
	}
	
	void initActionBar() {
		ActionBar actionBar = getCustomActionBar();
		setTitle(actionBar,R.string.fy_name);
		
		showButtonSetting(actionBar);
	}
	
	/**
	 * 案件管理
	 * @param v
	 */
	public void onAjcxClick(View v){
		
		startActivity(new Intent(this, MyCaseAct_.class));
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	/**
	 * 电子送达
	 * @param v
	 */
	public void onWsqsClick(View v){
		
		startActivity(new Intent(this, DocSignListAct_.class));
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	/**
	 * 诉讼工具
	 * @param v
	 */
	public void onSsgjClick(View v){
		startActivity(new Intent(this, GuideDetailAct_.class));
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	/**
	 * 常用法规
	 * @param v
	 */
	public void onLxfgClick(View v) {
		startActivity(new Intent(this, LxfgListAct_.class));
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);	
	}
	
	/**
	 * 启动方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// This check repeats the one in onCreate, because onResume also runs each time the user
		// comes back to this screen.
		if (!loginCache.isLogin()) {
			startActivity(new Intent(this, CxmAct_.class));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Overrides BaseActivity's version, so this screen exits without the slide animation.
		finish();
	}
}
