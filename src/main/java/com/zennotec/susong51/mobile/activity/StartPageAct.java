/*
 * Lists every FyInfo from FyCache as a row that the user taps to add to or remove from the
 * subscribed set. A tip line shows the current subscription count, and a button moves on to
 * HomeAct_. After the views are injected, initData loads the cache, fills dataList and binds it to
 * a SimpleAdapter, so taps and refreshes only change those row maps and then notify the adapter. A
 * pull-to-refresh goes through refresh, fetchData on a background thread and endRefresh back on
 * the UI thread.
 */
package com.zennotec.susong51.mobile.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.FyCache;
import com.zennotec.susong51.mobile.logic.FyLogic;
import com.zennotec.susong51.mobile.pojo.FyInfo;
import com.zennotec.susong51.mobile.utils.SysUtils;
import com.zennotec.susong51.mobile.view.NewsViewBinder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EActivity(R.layout.activity_start)
@NoTitle
public class StartPageAct extends SherlockActivity {

	@ViewById(R.id.list_court)
	PullToRefreshListView lvCourtList;
	
	@ViewById
	TextView tvTip;
	
	@StringRes(R.string.start_page_tip)
	String tipMsg;
	
	@Bean
	FyCache fyCache;
	
	@Bean
	FyLogic fyLogic;

	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	private SimpleAdapter listAdapter;
	
	@Click(R.id.btnNextStep)
	void goHome() {
		// HomeAct_ is started without finishing this activity, using the same slide-left animation
		// pair as the other screens.
		startActivity(new Intent(this, HomeAct_.class));
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	@AfterViews
	void refreshTip() {
		int cnt = fyCache.getSubscribeFyMap().size();
		// Each "$" in the tip resource becomes the subscription count before HTML parsing; with 3
		// subscribed entries, "$" becomes "3".
		tvTip.setText(Html.fromHtml(tipMsg.replace("$", String.valueOf(cnt))));
	}

	@AfterViews
	void initData() {
		//隐藏ActionBar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		
		// 设置适配器
		fyCache.load();
		// Called again here, after fyCache.load(), so the count reflects the loaded subscriptions
		// rather than whatever the cache held when the other @AfterViews call ran.
		refreshTip();
		initFyList();
		listAdapter = new SimpleAdapter(this, dataList, R.layout.view_list_court_item, new String[] { "name", "operIcon" },
				new int[] { R.id.itemName, R.id.itemOperIcon });
		listAdapter.setViewBinder(new NewsViewBinder());
		lvCourtList.getRefreshableView().setAdapter(listAdapter);
		
		// 下拉列表刷新的事件处理
		lvCourtList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// setRefreshing(true) in refresh() puts the view in MANUAL_REFRESHING and fires
				// this listener again; skipping that state keeps one pull from starting two
				// fetches.
				if (refreshView.getState() != State.MANUAL_REFRESHING) {
					refresh();
				}
			}
		});
		
		// 点击记录的事件处理
		lvCourtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> rowData = (Map<String, Object>) parent.getItemAtPosition(position);
				// Rows are always built with id and a Boolean checked, so the unboxing below does
				// not meet null for rows made by initFyList.
				String fyId = (String) rowData.get("id");
				if ((Boolean) rowData.get("checked")) {
					fyCache.deleteSubscribeFy(fyId);
					rowData.put("operIcon", R.drawable.icon_add);
					rowData.put("checked", false);
				} else {
					fyCache.addSubscribeFy(fyId);
					rowData.put("operIcon", R.drawable.icon_check);
					rowData.put("checked", true);
				}
				// The row map was edited in place inside dataList, so notifying the adapter is
				// enough to redraw the new icon.
				listAdapter.notifyDataSetChanged();
				refreshTip();
			}
		});
	}
	
	/**
	 * Each row is a map with id, name, checked and operIcon keys; the adapter shows only name and
	 * operIcon, while id and checked drive the click handler.
	 */
	private void initFyList() {
		// The list is cleared and refilled rather than replaced, because the adapter keeps a
		// reference to this same list object.
		dataList.clear();
		
		List<FyInfo> fyList = fyCache.getFyList();
		Map<String, FyInfo> subscribeMap = fyCache.getSubscribeFyMap();
		
		for (FyInfo fyInfo : fyList) {
			String id = fyInfo.getId();
			
			Map<String, Object> rowData = new HashMap<String, Object>();
			rowData.put("id", id);
			rowData.put("name", fyInfo.getName());
			// Only the map's keys matter here; an entry counts as subscribed when its id is a key,
			// and the FyInfo values are not read.
			if (subscribeMap.containsKey(id)) {
				rowData.put("checked", true);
				rowData.put("operIcon", R.drawable.icon_check);
			} else {
				rowData.put("checked", false);
				rowData.put("operIcon", R.drawable.icon_add);
			}
			dataList.add(rowData);
		}
	}
	
	void refresh() {
		lvCourtList.setRefreshing(true);
		// 放到后台异步执行
		fetchData();
	}
	
	// 重新获取法院列表
	@Background
	void fetchData() {
		// The cache is reloaded and the rows rebuilt, on the UI thread, only when the fetch
		// succeeds. On failure the old rows stay. endRefresh runs either way so the spinner stops.
		endRefresh(fyLogic.fetchFyInfo());
	}
	
	// 通知UI线程刷新数据
	@UiThread
	void endRefresh(boolean fetched) {
		if (fetched) {
			fyCache.load();
			initFyList();
		}
		// dataList was refilled in place, so the adapter only needs to be notified;
		// onRefreshComplete then hides the pull header.
		listAdapter.notifyDataSetChanged();
		lvCourtList.onRefreshComplete();
	}
	
	@Override
	public void onBackPressed() {
		// Back exits through SysUtils.exit instead of the default finish.
		SysUtils.exit(this);
	}
	
	public void onResume() {
		super.onResume();
		// The Umeng calls are paired in onResume and onPause so each visible period of this screen
		// is counted as a session.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
