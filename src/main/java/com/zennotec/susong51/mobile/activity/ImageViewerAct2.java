/*
 * Shows one image, given by the "imgOriginUrl" extra, in a zoomable view with zoom buttons and a
 * back action. Three @AfterViews methods run once the layout's views are bound. One sets up the
 * action bar with a back logo and a custom title. One puts a loading picture in the view and asks
 * the shared ImageLoader to replace it with the image from the URL, and one wires the zoom
 * buttons. The home item and the back key both finish the screen with a slide-right animation, and
 * the umeng agent is told of each resume and pause.
 */
package com.zennotec.susong51.mobile.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotec.susong51.mobile.R;
import com.umeng.analytics.MobclickAgent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

@EActivity(R.layout.image_viewer2)
public class ImageViewerAct2 extends SherlockActivity {

	/**
	 * ImageLoader 对象
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@ViewById(R.id.pic)
	ImageViewTouch mZoomView;

	@ViewById(R.id.zoomCtrl)
	ZoomControls zoomCtrl;
	

	/**
	 * 上个页面传过来的图片的url地址
	 */
	@Extra("imgOriginUrl")
	String imgOriginUrl = null;

	@AfterViews
	void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setLogo(R.drawable.action_btn_back);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// 设置title
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);

		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.tvTitle);
		title.setText(R.string.view_original_img);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:// 返回事件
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
	 * 
	 * 标题栏返回事件
	 * 
	 * @return void
	 */
	private void btnBackClick() {
        this.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@AfterViews
	void initZoomView() {
		mZoomView.setImageResource(R.drawable.pic_loading);
		// With no URL the loading picture stays in the view.
		if (imgOriginUrl != null) {
			imageLoader.displayImage(imgOriginUrl, mZoomView);
		}
	}
	
	@AfterViews
	void initZoomControl() {
		zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press adds 0.25 to the current scale, e.g. from 1.0 to 1.25, passing 200 as
				// the animation duration.
				float scale = mZoomView.getScale() + (float) 0.25;
				mZoomView.zoomTo(scale, 200);
			}
		});
		
		zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Subtracts the same step, e.g. 1.25 back to 1.0, so one zoom-in press and one
				// zoom-out press cancel out.
				float scale = mZoomView.getScale() - (float) 0.25;
				mZoomView.zoomTo(scale, 200);
			}
		});
	}

	/**
	 * 使用umeng计数
	 */
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call below; both calls get this activity.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
