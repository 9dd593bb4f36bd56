/*
 * Base for screens that use the custom action bar layout. A subclass calls getCustomActionBar,
 * then setTitle and any showButton* methods to reveal buttons from that layout. The back and
 * settings buttons are handled fully here, while add, delete and refresh call hooks that a
 * subclass overrides. Back, from either the button or the key, finishes with the slide-right
 * animation.
 */
package com.zennotec.susong51.mobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.zennotec.susong51.mobile.R;

public class BaseActivity extends SherlockActivity {
	/**
	 * Set by showSignDialog; each call creates a new dialog and overwrites this reference, and
	 * dismissing it is left to the subclass.
	 */
	public ProgressDialog signDialog = null;
	/**
	 * Hides the default home icon and title so that only the custom layout shows; showButton* and
	 * setTitle look up views inside that layout, so call this first.
	 */
	public ActionBar getCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		return actionBar;
	}
	
	public void showButtonBack(ActionBar actonBar) {
		// Buttons in the layout stay hidden until one of these methods makes them visible and
		// attaches a click handler.
		View btnBack = actonBar.getCustomView().findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnBackClick();
			}
		});
	}
	
	public void showButtonSetting(ActionBar actonBar) {
		View btnSetting = actonBar.getCustomView().findViewById(R.id.btn_setting);
		btnSetting.setVisibility(View.VISIBLE);
		btnSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BaseActivity.this, SettingAct_.class));
			}
		});
	}
	
	public void showButtonRefresh(ActionBar actonBar) {
		View btnRefresh = actonBar.getCustomView().findViewById(R.id.btn_refresh);
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRefreshData();
			}
		});
	}
	
	public void showButtonAdd(ActionBar actonBar) {
		View btnAdd = actonBar.getCustomView().findViewById(R.id.btn_add);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnAddClick();
			}
		});
	}
	
	public void showButtonDel(ActionBar actonBar) {
		View btnDel = actonBar.getCustomView().findViewById(R.id.btn_del);
		btnDel.setVisibility(View.VISIBLE);
		btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnDelClick();
			}
		});
	}
	
	/**
	 * Two overloads: one takes a string resource id, the other literal text.
	 */
	public void setTitle(ActionBar actonBar, int resid) {
		TextView tvTitle = (TextView) actonBar.getCustomView().findViewById(R.id.tvTitle);
		tvTitle.setText(resid);
	}
	
	public void setTitle(ActionBar actonBar, String title) {
		TextView tvTitle = (TextView) actonBar.getCustomView().findViewById(R.id.tvTitle);
		tvTitle.setText(title);
	}
	/**
	 * 返回按钮的回调方法
	 */
	public void btnBackClick() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	/**
	 * Hooks for the add, delete and refresh buttons: a subclass that shows one of these buttons
	 * overrides its hook.
	 */
	public void btnAddClick() {
		
	}
	
	public void btnDelClick() {
		
	}
	
	public void onRefreshData() {
		
	}
	
	public void showSignDialog(String message) {
		// The dialog is already displayed by ProgressDialog.show.
		signDialog = ProgressDialog.show(this,null, message);
		signDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// Gives the system back key the same slide-right exit as btnBackClick.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
