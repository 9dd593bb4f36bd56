/*
 * Shows an image in a zoomable view. imgUrl is loaded through Universal Image Loader over a
 * loading placeholder, and the zoom controls step the scale up or down by 0.25. The download link
 * opens ImageViewerAct2_ with only imgOriginUrl. Back, whether from the action bar home item or
 * the key, finishes with the slide-right animation, and Umeng page timing wraps resume and pause.
 */
package com.zennotec.susong51.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotec.susong51.mobile.R;
import com.umeng.analytics.MobclickAgent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * 图片查看界面
 */
@EActivity(R.layout.image_viewer)
public class ImageViewerAct extends SherlockActivity {
	
	/**
	 * Shared loader instance from Universal Image Loader.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Both fields stay null when the extra is absent; imgUrl feeds the viewer, and imgOriginUrl is
	 * only passed on by the download link.
	 */
	@Extra("imgUrl")
	String imgUrl = null;
	@Extra("imgOriginUrl")
	String imgOriginUrl = null;
	
	@ViewById(R.id.pic)
	ImageViewTouch mZoomView;
	@ViewById(R.id.zoomCtrl)
	ZoomControls zoomCtrl;
	@ViewById(R.id.tvDownload)
	TextView tvDownload;
	
	@AfterViews
	void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true); // Displaying "home" as  
        actionBar.setLogo(R.drawable.action_btn_back); // "up"  
        actionBar.setDisplayShowHomeEnabled(true);  
        actionBar.setDisplayShowTitleEnabled(false);
        //载入自定义标题栏
        actionBar.setCustomView(R.layout.actionbar_title);   
        actionBar.setDisplayShowCustomEnabled(true);
        TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tvTitle);
        
        //设置标题
        tvTitle.setText(R.string.view_img);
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
	
	private void btnBackClick() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Click(R.id.tvDownload)
	void tvDownloadClick() {
		// Only the original-image URL is forwarded, passed as-is even when it is null.
		Intent intent = new Intent(this, ImageViewerAct2_.class);
		intent.putExtra("imgOriginUrl", imgOriginUrl);
		
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	@AfterViews
	void initZoomView(){
		// The placeholder stays if imgUrl is null, and otherwise until the loader replaces it.
		mZoomView.setImageResource(R.drawable.pic_loading);
		if (imgUrl != null) {
			imageLoader.displayImage(imgUrl, mZoomView);
		}
	}
	
	@AfterViews
	void initZoomControl(){
		zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Each tap moves the current scale by 0.25 and animates over 200, e.g. 1.0 becomes
				// 1.25 on zoom in, and zoom out below turns 1.0 into 0.75.
				float currentScale = mZoomView.getScale();
				currentScale += 0.25;
				mZoomView.zoomTo(currentScale, 200);
			}
		});
		
		zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				float currentScale = mZoomView.getScale();
				currentScale -= 0.25;
				mZoomView.zoomTo(currentScale, 200);
			}
		});
		
	}

	@Override
	public void onResume() {
		// Paired with MobclickAgent.onPause below so that Umeng records the time spent on this
		// page.
		super.onResume();
		// 设置Umeng统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 设置Umeng统计页面
		MobclickAgent.onPause(this);
	}
}
