/*
 * Hosts a settings fragment under a custom action bar and handles leaving the screen.
 * initActionBar builds the custom bar, shows its back button and sets the title. It then puts a
 * new SettingFrag_ into the content frame with a fragment transaction. The custom back button, the
 * home item and the back key all call btnBackClick, which finishes with a slide-right animation.
 */
package com.zennotec.susong51.mobile.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.fragment.SettingFrag_;

/**
 * @className：SettingAct.java
 * @description：设置
 */
@EActivity(R.layout.activity_setting)
public class SettingAct extends SherlockFragmentActivity{

	@AfterViews 
	void initActionBar(){
		ActionBar actionBar = getCustomActionBar();
		// The title is written twice: setTitle puts name_ajcx, then the lines below replace it
		// with tab_title_setting, which is what shows.
		setTitle(actionBar, R.string.name_ajcx);
		showButtonBack(actionBar);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.tvTitle);
		title.setText(R.string.tab_title_setting);
		/**
		 * 初始化fragment
		 */
		Fragment frag = new SettingFrag_();
		if (frag != null) {
			FragmentManager fragManager = getSupportFragmentManager();
			FragmentTransaction ft = fragManager.beginTransaction();
			// replace removes any fragment already in the frame, so the frame holds just this
			// settings fragment.
			ft.replace(R.id.frame_setting_content, frag);
			ft.commit();
		}
	}
	
	public void showButtonBack(ActionBar actionBar) {
		// The button is looked up in the custom view, so getCustomActionBar must have set that
		// view first.
		View btnBack = actionBar.getCustomView().findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnBackClick();
			}
		});
	}
	
	public void setTitle(ActionBar actionBar, int text){
		TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tvTitle);
		tvTitle.setText(text);
	}
	
	public ActionBar getCustomActionBar(){
		ActionBar actionBar = getSupportActionBar();
		// Hides the home icon and the default title so only the actionbar_title layout shows.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		return actionBar;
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
	
	private void btnBackClick(){
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
