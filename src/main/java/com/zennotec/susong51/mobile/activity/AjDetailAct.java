/*
 * Builds the first-level detail page for the value passed as the "ah" extra. Once views are bound,
 * the action bar is set up and AjDetailInteract fetches two maps. The first map becomes a summary
 * table of label/value rows. The second becomes a list of entries, one per key, each tagged with
 * that key. onAjxqClick reads an entry's tag and opens AjDetailSecondAct_ with the same "ah" plus
 * that key as "data_tablename".
 */
package com.zennotec.susong51.mobile.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.forzuigao.AjDetailInteract;
import com.zennotec.susong51.mobile.utils.NetUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@EActivity(R.layout.activity_ajdetail)
public class AjDetailAct extends BaseActivity {
	
	@ViewById(R.id.ajdtl_parent)
	ViewGroup parent;
	@Bean
	NetUtils netUtils;
	List<View[]> viewList = new ArrayList<View[]>();
	private AjDetailInteract ajdetaiInter;
	private String ah;
	LayoutInflater lytInf;
	
	@AfterViews
	void initActionBar() {
		ActionBar actionBar = getCustomActionBar();
		setTitle(actionBar, R.string.name_ajcx);
		showButtonBack(actionBar);
		
		// The interactor, ah and lytInf must all be set before getDetaiFirstData runs: the request
		// uses the first two, and the callback inflates rows with lytInf.
		ajdetaiInter = new AjDetailInteract(netUtils, this);
		ah = getIntent().getStringExtra("ah");
		
		lytInf = LayoutInflater.from(this);
		getDetaiFirstData();
	}
	
	/**
	 * 获取案件详情首篇数据
	 */
	private void getDetaiFirstData() {
		ajdetaiInter.getFirstData(new AjDetailInteract.DataCallback(){
			@Override
			public void onDataDone(List<Map<String, String>> data) {
				// The callback assumes the list holds at least two maps, with index 0 feeding the
				// summary table and index 1 the entry list; a shorter list throws
				// IndexOutOfBoundsException.
				makeAjgyLyout(data.get(0));// 案件概要布局生成
				makeAjxqLyout(data.get(1));// 案件详情列表目录生成
			}
			
		}, ah);
		
	}
	
	
	/**
	 * 生成案件概要布局
	 * @param ajgymap
	 */
	private void makeAjgyLyout(Map<String, String> ajgymap){
		
		// index picks each row's corner drawable by its position in the map's iteration order;
		// with 3 entries the rows get the top, middle and bottom styles.
		int index = 0;
		int tabLength = ajgymap.size();
		Iterator<Map.Entry<String, String>> iter = ajgymap.entrySet().iterator();
		
		View ajgyView = lytInf.inflate(R.layout.item_lxfgdetail_table, null);
		
		TableLayout table = (TableLayout) ajgyView
				.findViewById(R.id.data_table);
		
		while (iter.hasNext()) {
			View row;
			Map.Entry<String, String> entry = iter
					.next();
			String lable = entry.getKey();
			String value = entry.getValue();
			
			row = lytInf.inflate(
					R.layout.item_lxfgdetail_tablerow, null);
			TextView tvLable = (TextView) row.findViewById(R.id.lable);
			TextView tvValue = (TextView) row.findViewById(R.id.value);
			
			// The first branch wins, so a one-entry map gets only the top style, and the title is
			// made visible only when at least one row exists.
			if (index == 0) {
				ajgyView.findViewById(R.id.ajdt_title)
						.setVisibility(View.VISIBLE);
				row.setBackgroundResource(R.drawable.corner_sel_top_style);
				tvLable.setBackgroundResource(R.drawable.corner_sel_top_style_label);
			} else if (index == tabLength - 1) {
				row.setBackgroundResource(R.drawable.corner_sel_bottom_style);
				tvLable.setBackgroundResource(R.drawable.corner_sel_bottom_style_label);
			} else {
				row.setBackgroundResource(R.drawable.corner_sel_midd_style);
				tvLable.setBackgroundResource(R.drawable.corner_sel_midd_style_label);
			}
			
			tvLable.setText(lable);
			tvValue.setText(value);
			
			index++;
			table.addView(row);
		}
		// All rows go into one inflated table, which is added to parent once, after the loop.
		parent.addView(ajgyView);
	}
	
	
	
	/**
	 * 生成案件详情目录布局
	 * @param ajxqmap
	 */
	private void makeAjxqLyout(Map<String, String> ajxqmap){
		int index = 0;
		int tabLength = ajxqmap.size();
		Iterator<Map.Entry<String, String>> iter = ajxqmap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter
					.next();
			String data_tablename = entry.getKey();
			String value = entry.getValue();
			
			View ajgyView = lytInf.inflate(
					R.layout.item_ajdetail_ajxq, null);
			TextView tvLable = (TextView) ajgyView
					.findViewById(R.id.lable);
			View ajgyContent = ajgyView.findViewById(R.id.ajdt_content);
			
			tvLable.setText(value);
			
			// The key travels as the view's tag so onAjxqClick can pass it on; only the value is
			// displayed.
			ajgyView.setTag(data_tablename);
			
			// Each entry is a separate view added to parent. A lone entry gets the whole-rounded
			// style; otherwise the first is top, the last bottom and the rest middle.
			if (index == 0) {
				ajgyView.findViewById(R.id.ajdt_title)
						.setVisibility(View.VISIBLE);
				if (index == tabLength - 1) {
					ajgyContent
							.setBackgroundResource(R.drawable.corner_sel_whole_style);
				} else {
					ajgyContent
							.setBackgroundResource(R.drawable.corner_sel_top_style);
				}
			} else if (index == tabLength - 1) {
				ajgyContent
						.setBackgroundResource(R.drawable.corner_sel_bottom_style);
			} else {
				ajgyContent
						.setBackgroundResource(R.drawable.corner_sel_midd_style);
			}
			
			index++;
			parent.addView(ajgyView);
		}
	}
	
	/**
	 * Requires a view whose tag was set in makeAjxqLyout. toString turns that key back into the
	 * "data_tablename" extra, and the slide-left animation is applied after the new activity
	 * starts.
	 */
	public void onAjxqClick(View view) {
		String data_tablename = view.getTag().toString();
		Intent itt = new Intent();
		itt.setClass(this, AjDetailSecondAct_.class);
		itt.putExtra("ah", ah);
		itt.putExtra("data_tablename", data_tablename);
		startActivity(itt);
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		
	}
	
}
