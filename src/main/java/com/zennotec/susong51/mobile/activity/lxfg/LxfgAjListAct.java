/*
 * Shows a paged list of cases from LxfgLogic in a pull-to-refresh list and opens a detail screen
 * for a tapped case. Pulling down reloads from page 1, and tapping a null entry in ajDatas loads
 * the next page and appends it. Fetches run on a background thread and report back through
 * UI-thread methods that dismiss the progress dialog and update the adapter, which shares the
 * ajDatas list. Each refresh resets page to 1; after that it stays advanced only when a page
 * returns rows.
 */
package com.zennotec.susong51.mobile.activity.lxfg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.logic.LxfgLogic;
import com.zennotec.susong51.mobile.view.adapter.LxfgAjAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@EActivity(R.layout.lxfg_activity_ajlist)
public class LxfgAjListAct extends BaseActivity {
	@Bean
	LxfgLogic lxfgLogic;
	/**
	 * Built in initViews over ajDatas; its refreshDatas and addDatas calls change what the list
	 * shows.
	 */
	LxfgAjAdapter lxfgAjAdapter;
	@ViewById(R.id.aj_list)
	PullToRefreshListView aj_list;
	@ViewById(R.id.nodata_tips)
	TextView nodataTips;

	private int page = 1;

	private List<Map<String, String>> ajDatas = new ArrayList<Map<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate, before the views are bound.
		initActionBar();
	}

	void initActionBar() {
		ActionBar actionBar = this.getCustomActionBar();
		this.setTitle(actionBar, R.string.name_lxfg_xjly);
		this.showButtonBack(actionBar);
	}

	@AfterViews
	void initViews() {
		// The first load starts before the refresh listener is attached.
		lxfgAjAdapter = new LxfgAjAdapter(this, R.layout.lxfg_ajlist_item,
				R.id.ah, ajDatas);
		aj_list.setAdapter(lxfgAjAdapter);
		refreshDatas();
		aj_list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reloads only when the state is not MANUAL_REFRESHING, that is, for a pull
				// gesture and not for a refresh started from code.
				if (refreshView.getState() != State.MANUAL_REFRESHING) {
					refreshDatas();
				}
			}
		});

		aj_list.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Row positions run one past ajDatas indexes, so position 1 maps to the
						// first entry. A null entry acts as the load-more row: tapping it fetches
						// the next page instead of opening a detail screen.
						Map<String, String> map = ajDatas.get(position - 1);
						if (map == null) {
							loadMoreDatas();
						} else {
							Intent itt = new Intent();
							itt.setClass(LxfgAjListAct.this,
									LxfgXjlyAct_.class);
							// These three values from the row map are the detail screen's inputs.
							itt.putExtra("CBh", map.get("CBh"));
							itt.putExtra("CAh", map.get("CAh"));
							itt.putExtra("CCbfg", map.get("CCbfg"));
							startActivity(itt);
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.slide_left_out);
						}
					}
				});
	}

	@UiThread
	public void showNoData() {
		nodataTips.setVisibility(View.VISIBLE);
		aj_list.setVisibility(View.GONE);
		// showNoData, noMoreData and both notify methods each dismiss signDialog, closing the
		// dialog opened when the fetch started.
		signDialog.dismiss();
		aj_list.onRefreshComplete();
	}

	@UiThread
	public void noMoreData() {
		nodataTips.setVisibility(View.GONE);
		signDialog.dismiss();
		lxfgAjAdapter.showNoMoreData();

	}

	@Background
	public void refreshDatas() {
		// 刷新数据,从第一页重新请求
		page = 1;
		showSignDialog("加载数据...");
		List<Map<String, String>> datas = lxfgLogic.getAjList(page);
		// An empty first page hides the list and shows the no-data tip instead.
		if (datas.isEmpty()) {
			showNoData();
		} else {
			notifyRefreshDhfDatas(datas);
		}
	}

	@UiThread
	public void notifyRefreshDhfDatas(List<Map<String, String>> datas) {
		nodataTips.setVisibility(View.GONE);
		aj_list.setVisibility(View.VISIBLE);
		signDialog.dismiss();
		lxfgAjAdapter.refreshDatas(datas);
		aj_list.onRefreshComplete();
	}

	@Background
	public void loadMoreDatas() {
		page++;
		showSignDialog("加载数据...");
		List<Map<String, String>> datas = lxfgLogic.getAjList(page);
		if (datas.isEmpty()) {
			// Rolls back the increment so the next load-more tap asks for the same page again; for
			// example, an empty page 3 leaves page at 2.
			page--;
			noMoreData();
		} else {
			notifyLoadMoreDhfDatas(datas);
		}
	}

	@UiThread
	public void notifyLoadMoreDhfDatas(List<Map<String, String>> datas) {
		nodataTips.setVisibility(View.GONE);
		aj_list.setVisibility(View.VISIBLE);
		signDialog.dismiss();
		// Appends without calling onRefreshComplete, because load-more is started by a tap and not
		// by a pull.
		lxfgAjAdapter.addDatas(datas);
	}

	@Override
	@UiThread
	public void showSignDialog(String text) {
		// Each call replaces signDialog, and every result path dismisses the current one. A
		// dialog still showing from an earlier load is dismissed first, as it can no longer be
		// reached.
		if (signDialog != null)
			signDialog.dismiss();
		signDialog = ProgressDialog.show(this, null, text);
		signDialog.show();

	}
}
