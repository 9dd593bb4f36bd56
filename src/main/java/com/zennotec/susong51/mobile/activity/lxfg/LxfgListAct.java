/*
 * Shows two paged lists of rows, the "dhf" and "yhf" tabs, in one pull-to-refresh list whose
 * adapter is swapped when the user switches tab. Each tab has its own adapter, backing list, page
 * number, saved search-box text and committed query, and isCurrDhf picks which set every shared
 * method acts on. A refresh or load-more call fetches from lxfgLogic off the main thread, then
 * hands the rows to a UI-thread method that fills the adapter and dismisses the progress dialog.
 * Tapping a row opens one of two screens, chosen by whether the row has a "DLyrq" value.
 */
package com.zennotec.susong51.mobile.activity.lxfg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.logic.LxfgLogic;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.view.adapter.LxfgAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@EActivity(R.layout.lxfg_activity_lxfglist)
public class LxfgListAct extends BaseActivity {
	/**
	 * Read once in initViews: null or false opens the yhf tab first, true opens the dhf tab. A
	 * non-null value must be a Boolean, because initViews casts it.
	 */
	@Extra("showDhf")
	Object showDhf;
	
	@ViewById(R.id.lxfg_list)
	PullToRefreshListView   lxfg_list;
	@ViewById(R.id.nodata_tips)
	TextView	            nodataTips;
	@Bean
	LxfgLogic	            lxfgLogic;
	@ViewById(R.id.dhf_tv)
	TextView				dhf_tv;
	@ViewById(R.id.yhf_tv)
	TextView				yhf_tv;
	@ViewById(R.id.search_commt)
    View searchCommt;
	/**
	 * The tab view that is highlighted now. onDhfClick and onYhfClick compare the tapped view
	 * against it, so tapping the active tab does nothing.
	 */
	@ViewById(R.id.dhflayout)
    View preMview;
	
	@ViewById(R.id.txtSearch)
    EditText txtSearch;
	private LxfgAdapter dhfAdapter;
	private LxfgAdapter yhfAdapter;
	
	/**
	 * Last page loaded for each tab. Refresh resets it to 1 and load-more advances it.
	 */
	private int							dhfPage          = 1;
	private int							yhfPage          = 1;
	/**
	 * True while the dhf tab is shown. Every shared handler uses it to pick the adapter, backing
	 * list, page counter and query.
	 */
	private boolean						isCurrDhf		= false;
	private List<Map<String, String>>	dhfDatas		= new ArrayList<Map<String, String>>();
	private List<Map<String, String>>	yhfDatas		= new ArrayList<Map<String, String>>();
	/**
	 * Text left in the search box when the user last left each tab, restored on return. It stays
	 * null until that tab has been left once.
	 */
	String dhfSearchValue;
    String yhfSearchValue;
    /**
     * Query actually sent to getLxfgList for each tab, set only when the search button is pressed.
     * It starts empty, so the first loads run with an empty query.
     */
    String dhfRefreshValue="";
    String yhfRefreshValue="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    initActionBar();
	}
	
	void initActionBar() {
        ActionBar actionBar = getCustomActionBar();
        setTitle(actionBar, R.string.name_lxfg);
        showButtonAdd(actionBar);
        showButtonBack(actionBar);
    }

	
	public void btnAddClick() {
	        startActivity(new Intent(this, LxfgAjListAct_.class));
	}
	

	@AfterViews
	public void initViews() {
		dhfAdapter = new LxfgAdapter(this, R.layout.lxfg_list_item, R.id.title, dhfDatas);
		yhfAdapter = new LxfgAdapter(this, R.layout.lxfg_list_item, R.id.title, yhfDatas);
		// isCurrDhf is still false here, so the yhf adapter is attached first; the tab handler
		// called below then attaches the right one.
		if (isCurrDhf) {
			lxfg_list.setAdapter(dhfAdapter);
		} else {
			lxfg_list.setAdapter(yhfAdapter);
		}
		dhfAdapter.setNotifyOnChange(true);
		yhfAdapter.setNotifyOnChange(true);
		// The layout lookups leave preMview on the dhf tab view, so selecting dhf first points
		// preMview at the yhf view. Otherwise onDhfClick would see the same view and skip both the
		// switch and the first load. In the else branch preMview already differs from the yhf
		// view, so onYhfClick goes ahead.
		if(showDhf!=null&&(Boolean)showDhf){
			isCurrDhf = true;
			preMview = findViewById(R.id.yhflayout);
			onDhfClick(findViewById(R.id.dhflayout));
		}else{
			onYhfClick(findViewById(R.id.yhflayout));
		}
		
		searchCommt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Commits the box text as the query of the visible tab only, then reloads that tab
                // from page 1.
                if (isCurrDhf) {
                    dhfRefreshValue = txtSearch.getText().toString();
                }else{
                    yhfRefreshValue = txtSearch.getText().toString();
                }
                refreshDatas();
            }
        });
		
		lxfg_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	// A pull reloads the list unless the list reports MANUAL_REFRESHING.
            	if(refreshView.getState()!=PullToRefreshBase.State.MANUAL_REFRESHING)
            	refreshDatas();
            }
        });
		lxfg_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
				Map<String, String> map ;
				if(isCurrDhf){
					map = dhfDatas.get(position - 1);//减去header
				}else{
					map = yhfDatas.get(position - 1);
				}
				// A null entry in the backing list is treated as a request for the next page, not
				// as a record.
				if (map == null) {
					loadMoreDatas();
				} else {
					// Rows with a blank "DLyrq" open LxfgBjlyAct_, all others open LxfgDetailAct_.
					// Both screens get the row's "CBh" value as the "CBh" extra.
					if(StringUtils.isBlank(map.get("DLyrq"))) {
						Intent itt = new Intent();
						itt.setClass(LxfgListAct.this,LxfgBjlyAct_.class);
						itt.putExtra("CBh", map.get("CBh"));
                		startActivity(itt);
					}else{
						Intent itt = new Intent();
						itt.setClass(LxfgListAct.this,LxfgDetailAct_.class);
						itt.putExtra("CBh", map.get("CBh"));
                		startActivity(itt);
					}
					overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_left_out);
				}
			}
		});
	}
	
	public void onDhfClick(View v) {
	    // Saves the yhf box text before loading the dhf text, moves the highlight and orange text
	    // to the dhf tab, attaches the dhf adapter and reloads its page 1. onYhfClick mirrors
	    // this.
	    if (preMview!=v) {
            isCurrDhf = true;
            yhfSearchValue = txtSearch.getText().toString();
            // If the dhf tab has never been left, the box keeps whatever was typed on the yhf tab.
            if (dhfSearchValue!=null) {
                txtSearch.setText(dhfSearchValue);
            }

            preMview.setBackgroundDrawable(null);

            preMview = v;

            dhf_tv.setTextColor(Color.parseColor("#ff6500"));
            yhf_tv.setTextColor(Color.parseColor("#cccccc"));

            v.setBackgroundResource(R.drawable.corner_top_style);
            lxfg_list.setAdapter(dhfAdapter);
            refreshDatas();
        }
	}
	
	public void onYhfClick(View v) {
        if (preMview != v) {
            isCurrDhf = false;

            dhfSearchValue = txtSearch.getText().toString();
            if (yhfSearchValue!=null) {
                txtSearch.setText(yhfSearchValue);
            }

            preMview.setBackgroundDrawable(null);

            preMview = v;

            dhf_tv.setTextColor(Color.parseColor("#cccccc"));
            yhf_tv.setTextColor(Color.parseColor("#ff6500"));

            v.setBackgroundResource(R.drawable.corner_top_style);
            lxfg_list.setAdapter(yhfAdapter);
            refreshDatas();
        }
    }
	
	/**
	 * Reached when page 1 comes back empty: hides the list behind the tip text and ends any
	 * pull-refresh animation.
	 */
	@UiThread
	public void showNoData() {
		nodataTips.setVisibility(View.VISIBLE);
		lxfg_list.setVisibility(View.GONE);
		signDialog.dismiss();
		lxfg_list.onRefreshComplete();
	}
	/**
	 * Reached when a later page is empty: the list stays visible and the current adapter is told
	 * there is nothing more.
	 */
	@UiThread
	public void noMoreData() {
		nodataTips.setVisibility(View.GONE);
		signDialog.dismiss();
		(isCurrDhf ? dhfAdapter : yhfAdapter).showNoMoreData();
	}
	
	public void refreshDatas(){
		if(isCurrDhf){
			refreshDhfDatas();
		}else{
			refreshYhfDatas();
		}
	}
	
	@Background
	public void refreshDhfDatas() {
		dhfPage = 1;
		// This method and the later showNoData or notify call both post to the same main-thread
		// handler, so the dialog is created before the dismiss runs.
		showSignDialog("加载数据...");
		// Each refresh starts again at page 1 with the tab's committed query.
		List<Map<String, String>> datas = lxfgLogic.getLxfgList("dhf", dhfRefreshValue, dhfPage);
		if (datas.isEmpty()) {
			showNoData();
		} else {
			notifyRefreshDhfDatas(datas);
		}
	}
	
	@UiThread
	public void notifyRefreshDhfDatas(List<Map<String, String>> datas) {
		nodataTips.setVisibility(View.GONE);
		lxfg_list.setVisibility(View.VISIBLE);
		signDialog.dismiss();
		dhfAdapter.refreshDatas(datas);
		lxfg_list.onRefreshComplete();
	}
	
	@Background
	public void refreshYhfDatas() {
		yhfPage = 1;
		showSignDialog("加载数据...");
		List<Map<String, String>> datas = lxfgLogic.getLxfgList("yhf", yhfRefreshValue, yhfPage);
		if (datas.isEmpty()) {
			showNoData();
		} else {
			notifyRefreshYhfDatas(datas);
		}
	}
	@UiThread
	public void notifyRefreshYhfDatas(List<Map<String, String>> datas) {
		nodataTips.setVisibility(View.GONE);
		lxfg_list.setVisibility(View.VISIBLE);
		signDialog.dismiss();
		yhfAdapter.refreshDatas(datas);
		lxfg_list.onRefreshComplete();
	}
	
	public void loadMoreDatas(){
		if(isCurrDhf){
			loadMoreDhfDatas();
		}else{
			loadMoreYhfDatas();
		}
	}
	
	@Background
	public void loadMoreDhfDatas() {
		// The page is advanced before fetching and rolled back if the result is empty. With 3
		// pages loaded, an empty page 4 leaves the counter at 3, and the next tap asks for page 4
		// again.
		dhfPage++;
		showSignDialog("加载数据...");
		List<Map<String, String>> datas = lxfgLogic.getLxfgList("dhf", dhfRefreshValue, dhfPage);
		if (datas.isEmpty()) {
			dhfPage--;
			noMoreData();
		} else {
			notifyLoadMoreDhfDatas(datas);
		}
	}
	
	@UiThread
	public void notifyLoadMoreDhfDatas(List<Map<String, String>> datas) {
		nodataTips.setVisibility(View.GONE);
		lxfg_list.setVisibility(View.VISIBLE);
		signDialog.dismiss();
		// Appends to the rows already shown, where a refresh replaces them. There is no
		// onRefreshComplete call because load-more is only started by a row tap, not by a pull.
		dhfAdapter.addDatas(datas);
	}
	
	@Background
	public void loadMoreYhfDatas() {
		yhfPage++;
		showSignDialog("加载数据...");
		List<Map<String, String>> datas = lxfgLogic.getLxfgList("yhf", yhfRefreshValue, yhfPage);
		if (datas.isEmpty()) {
			yhfPage--;
			noMoreData();
		} else {
			notifyLoadMoreYhfDatas(datas);
		}
	}
	@UiThread
	public void notifyLoadMoreYhfDatas(List<Map<String, String>> datas) {
		nodataTips.setVisibility(View.GONE);
		lxfg_list.setVisibility(View.VISIBLE);
		signDialog.dismiss();
		yhfAdapter.addDatas(datas);
	}
	
	/**
	 * Every call builds a new dialog and replaces signDialog. The dismiss calls act on the latest
	 * one, so a dialog still showing from an earlier load is dismissed first.
	 */
	@Override
	@UiThread
	public void showSignDialog(String text) {
		if (signDialog != null)
			signDialog.dismiss();
		signDialog = ProgressDialog.show(this, null, text);
		signDialog.show();
	}
	
}
