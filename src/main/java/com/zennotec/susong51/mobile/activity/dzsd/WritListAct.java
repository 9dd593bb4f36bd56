/*
 * Shows the delivery details passed in as extras and the list of documents cached under the
 * delivery name, then opens a tapped document in an outside reader. onCreate fills dataList from
 * SdCache using the name extra. The after-views step then binds that same list to a SimpleAdapter,
 * so the rows appear without a refresh call. Each row map holds an icon id, a display name and the
 * file path, and only the first two are shown. A tap picks a PDF or Word viewing intent from the
 * path; when starting it fails, a dialog offers to open a reader's download address in the
 * browser.
 */
package com.zennotec.susong51.mobile.activity.dzsd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.cache.SdCache;
import com.zennotec.susong51.mobile.pojo.SdWrit;
import com.zennotec.susong51.mobile.utils.DownloadUtils;
import com.zennotec.susong51.mobile.utils.IntentHelper;
import com.zennotec.susong51.mobile.utils.WritIconUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EActivity(R.layout.dzsd_activity_writ_list)
public class WritListAct extends BaseActivity {
	
	/**
	 * 文书列表会绑定字段以及绑定字段ID对照 
	 */
	private static final String[] from = new String[] { "icon", "writ"};
	/**
	 * Parallel to from: "icon" fills img_writ_type and "writ" fills tv_writ_name; the "path" key
	 * is kept for clicks but not displayed.
	 */
	private static final int[] to = new int[] {R.id.img_writ_type, R.id.tv_writ_name};
	
	@Bean
	WritIconUtils writIconUtils;
	
	@ViewById(R.id.tv_sd_ah)
	TextView tvAh;
	
	@ViewById(R.id.tv_sd_sdr_value)
	TextView tvSdr;
	
	@ViewById(R.id.tv_sd_official_tel_value)
	TextView tvBgdh;
	
	@ViewById(R.id.tv_sd_ts_value)
	TextView tvTs;
	
	@ViewById(R.id.tv_sd_fy_value)
	TextView tvFy;
	
	@ViewById(R.id.list_writs)
	ListView lvWritList;
	
	@Bean
	DownloadUtils downloadUtils;

	@Bean
	SdCache sdCache;
	
	/**
	 * These extra keys match the ones SignWritAct puts in handleMessage.
	 */
	@Extra("name")
	String nameValue;
	
	@Extra("ah")
	String ahValue;
	
	@Extra("sdr")
	String sdrValue;
	
	@Extra("bgdh")
	String bgdhValue;
	
	@Extra("ts")
	String tsValue;
	
	@Extra("fy")
	String fyValue;
	
	/**
	 * 列表绑定适配器 
	 */
	private SimpleAdapter listAdapter = null;
	
	/**
	 * 文书列表显示内容List 
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	@AfterViews
	public void initTextValue(){
		// The case number goes inside corner brackets; the phone, ts and fy values fall back to
		// the no-value text when null or blank, while sdr is shown as given.
		this.tvAh.setText("【" + this.ahValue + "】");
		this.tvSdr.setText(this.sdrValue);
		if(bgdhValue == null || bgdhValue.trim().length() == 0){
			this.bgdhValue = getString(R.string.no_value);
		}
		this.tvBgdh.setText(this.bgdhValue);
		if(tsValue == null || tsValue.trim().length() == 0){
			this.tsValue = getString(R.string.no_value);
		}
		this.tvTs.setText(this.tsValue);
		if(fyValue == null || fyValue.trim().length() == 0){
			this.fyValue = getString(R.string.no_value);
		}
		this.tvFy.setText(this.fyValue);
	}
	
	@AfterViews
	public void initlvWritList(){
		this.listAdapter = new SimpleAdapter(this, this.dataList, R.layout.dzsd_writ_list_item, from,to);
		// The adapter holds dataList itself, so later changes to that list show only after
		// notifyDataSetChanged.
		this.lvWritList.setAdapter(this.listAdapter);
	}
	
	@ItemClick(R.id.list_writs)
	public void lvWritListItemClick(int position){
		// Reads the undisplayed "path" entry of the tapped row.
		String filePath = this.dataList.get(position).get("path").toString();
		Intent intent = null;
		int promptId = 0;
		// The suffix check is case-sensitive: only a path ending in lower-case ".pdf" gets the PDF
		// intent, and every other path, ".PDF" included, gets the Word intent.
		if (filePath.endsWith(".pdf")) {
			intent = IntentHelper.getPdfFileIntent(filePath);
			promptId = R.string.no_pdf_reader;
		}else {
			intent = IntentHelper.getWordFileIntent(filePath);
			promptId = R.string.no_word_reader;
		}
		// startActivity throws when no app accepts the intent; the catch shows the install prompt
		// that matches the chosen file type.
		try {
			startActivity(intent);
		} catch (Exception e) {
			showInstallDialog(promptId);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		
		// Runs before the views are bound, so initlvWritList builds its adapter over a list that
		// is already filled.
		reloadDataList(this.nameValue);
		
	}
	
	void initActionBar() {
		ActionBar actionBar = getCustomActionBar();
		setTitle(actionBar, R.string.writ_list);
		showButtonBack(actionBar);
	}
	
	// ~ ON_ITEM_SELECTED_LISTENER.
	// ------------------------------------------------------------------------------------------------------------------
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;

		switch (item.getItemId()) {
		case android.R.id.home:
			btnBackClick();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}

		return flag;
	}

	@Override
	public void onBackPressed() {
		btnBackClick();
	}

	@Override
	public void btnBackClick() {
		this.setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	private void reloadDataList(String name){
		// Clears first so repeated calls do not duplicate rows; a null list from the cache leaves
		// the list empty.
		this.dataList.clear();
		List<SdWrit> writList = this.sdCache.getWritList(name);
		if(writList != null){
			for (SdWrit writ : writList) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The icon id is chosen by writIconUtils from the file path.
				map.put("icon", this.writIconUtils.getWritIconResId(writ.getPath()));
				map.put("writ", writ.getWritName());
				map.put("path", writ.getPath());
				this.dataList.add(map);
			}
		}
	}
	
	private void showInstallDialog(int promptId){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.install_title);				
		StringBuffer sbuff = new StringBuffer();
		// The message is the file-type prompt, a newline, then the general install prompt.
		sbuff.append(getString(promptId)).append("\n").append(getString(R.string.install_prompt));
		dialogBuilder.setMessage(sbuff.toString());
		dialogBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {						
				// Builds the download address from the configured server address plus a fixed path
				// and hands it to any app that views it; if none exists, a short toast appears.
				Uri url = Uri.parse(downloadUtils.concatUrl(downloadUtils.getDZSDAddress(), "/dzsd/app/moffice.apk"));
				Intent downIntent = new Intent(Intent.ACTION_VIEW, url);
				try {
					startActivity(downIntent);
				} catch (Exception e) {
					Toast.makeText(WritListAct.this, R.string.no_browser, Toast.LENGTH_SHORT).show();
				}						
			}
		});
		// Cancel has no listener, so it only closes the dialog.
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		Dialog dialog = dialogBuilder.create();
		dialog.show();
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
}
