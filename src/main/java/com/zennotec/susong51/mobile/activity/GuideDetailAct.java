/*
 * Hosts the litigation tools area. With no type extra it shows the tools menu, whose three buttons
 * open ToolDetailAct_ with a calculator page under the server address. A known type extra builds
 * one guide fragment from the other extras, hides the menu and puts the fragment in
 * frame_guide_content. Back is offered first to that fragment when it implements IBackable, and
 * only then closes the screen.
 */
package com.zennotec.susong51.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.tool.ToolDetailAct_;
import com.zennotec.susong51.mobile.fragment.DocDetailFrag_;
import com.zennotec.susong51.mobile.fragment.GuideCourtFrag_;
import com.zennotec.susong51.mobile.fragment.GuideDetailFrag_;
import com.zennotec.susong51.mobile.fragment.GuideListFrag_;
import com.zennotec.susong51.mobile.fragment.GuideToolsFrag_;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.SSWYConstants;
import com.zennotec.susong51.mobile.view.IBackable;

/**
 * 诉讼工具
 */
@EActivity(R.layout.activity_guide_detail)
public class GuideDetailAct extends SherlockFragmentActivity {
	
	/**
	 * Supplies the server address that the tool handlers put in front of their page paths.
	 */
	@Bean
	NetUtils netUtils;
	
	/**
	 * 导读页类型（SSWYConstants.GUIDE_TYPE_*），没有类型时显示诉讼工具菜单
	 */
	@Extra("type")
	int type;
	/**
	 * Passed to every fragment built in initFragment; channelId goes only to the list page, newsId
	 * to the detail page, and url and docTitle to the document page.
	 */
	@Extra("title")
	String title;
	@Extra("channelId")
	String channelId;
	@Extra("newsId")
	long newsId;
	@Extra("url")
	String url;
	@Extra("docTitle")
	String docTitle;
	
	/**
	 * Tools menu, hidden when a fragment is shown in its place.
	 */
	@ViewById(R.id.layout_tools)
	View layoutTools;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
	}

	private void initActionBar() {
		ActionBar actionBar = getCustomActionBar();
		// The action bar title is fixed here; the title extra goes to the fragment instead.
		setTitle(actionBar,"诉讼工具");
		showButtonBack(actionBar);
	}
	
	/**
	 * 按类型显示导读页
	 */
	@AfterViews
	void initFragment() {
		// A type that matches none of the cases leaves frag null, so the tools menu stays visible.
		Fragment frag = null;
		switch (type) {
		case SSWYConstants.GUIDE_TYPE_COURT:
			frag = GuideCourtFrag_.builder().title(title).build();
			break;
		case SSWYConstants.GUIDE_TYPE_LIST:
			frag = GuideListFrag_.builder().channelId(channelId).title(title).build();
			break;
		case SSWYConstants.GUIDE_TYPE_TOOLS:
			frag = GuideToolsFrag_.builder().title(title).build();
			break;
		case SSWYConstants.GUIDE_TYPE_DETAIL:
			frag = GuideDetailFrag_.builder().newsId(newsId).title(title).build();
			break;
		case SSWYConstants.GUIDE_TYPE_DOC:
			frag = DocDetailFrag_.builder().url(url).title(title).docTitle(docTitle).build();
			break;
		default:
			break;
		}
		if (frag != null) {
			layoutTools.setVisibility(View.GONE);
			// replace puts the fragment into frame_guide_content, the container that onBackPressed
			// later queries.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.frame_guide_content, frag);
			ft.commit();
		}
	}
	
	/**
	 * These are the same helpers as in BaseActivity, defined again here because this class extends
	 * SherlockFragmentActivity, which it needs for getSupportFragmentManager.
	 */
	public ActionBar getCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		return actionBar;
	}
	
	public void showButtonBack(ActionBar actionBar) {
		View btnBack = actionBar.getCustomView().findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnBackClick();
			}
		});
	}
	
	public void setTitle(ActionBar actionBar, String title) {
		TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tvTitle);
		tvTitle.setText(title);
	}
	
	public void btnBackClick() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	/**
	 * 页面自己能后退（如网页历史）时先由页面后退，否则退回上一页面
	 */
	@Override
	public void onBackPressed() {
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame_guide_content);
		// A null or non-IBackable fragment falls through to the normal back handling; onBack
		// returning true means the fragment used up the press.
		if (frag instanceof IBackable && ((IBackable) frag).onBack()) {
			return;
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	/**
	 * 诉费计算
	 * @param v
	 */
	public void onSfjsClick(View v){
		// Each of the three tool handlers opens ToolDetailAct_ with a display name and a page URL
		// under the server address; only the extras differ.
		Intent intent = new Intent();
		intent.setClass(this, ToolDetailAct_.class);
		intent.putExtra("name", "诉费计算");
		// The relative path is appended with no separator, so the URL is well formed only if
		// getServerAddress ends with a slash.
		intent.putExtra("url", netUtils.getServerAddress()+"tools/sfjs/sfjs.html");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		
	}
	
	/**
	 * 人身损害赔偿
	 * @param v
	 */
	public void onRsshpcClick(View v){
		Intent intent = new Intent();
		intent.setClass(this, ToolDetailAct_.class);
		intent.putExtra("name", "人身损害赔偿");
		intent.putExtra("url", netUtils.getServerAddress()+"tools/rsshpcjs/rsshpc.html");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	/**
	 * 劳动争议计算
	 * @param v
	 */
	public void onLdzyjsClick(View v){
		Intent intent = new Intent();
		intent.setClass(this, ToolDetailAct_.class);
		intent.putExtra("name", "劳动争议计算");
		intent.putExtra("url", netUtils.getServerAddress()+"tools/ldjfjs/ldjfjs.html");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
