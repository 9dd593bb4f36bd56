/*
 * Lets the user edit the same subscription list as the start page, but as a sub-screen with a back
 * logo and a refresh action-bar item. It reports any change to the activity that started it. Rows
 * are built, toggled and refreshed through the same dataList, SimpleAdapter, refresh, fetchData
 * and endRefresh path. Every toggle and every successful fetch sets RESULT_OK with the extra
 * isChange=true. If neither happens, no result is set and Android returns RESULT_CANCELED. Both
 * the action-bar home button and the hardware back key leave through btnBackClick.
 */
package com.zennotec.susong51.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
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
import com.zennotec.susong51.mobile.cache.FyCache;
import com.zennotec.susong51.mobile.logic.FyLogic;
import com.zennotec.susong51.mobile.pojo.FyInfo;
import com.zennotec.susong51.mobile.view.NewsViewBinder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EActivity(R.layout.activity_subscribe)
public class SubscribeAct extends SherlockActivity {

	@ViewById(R.id.list_court)
	PullToRefreshListView lvCourtList;
	
	@Bean
	FyCache fyCache;
	
	@Bean
	FyLogic fyLogic;

	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	private SimpleAdapter listAdapter;
	
	@AfterViews
	void initActionBar() {
		// The action bar is shown here, unlike on the start page, and its home button is the back
		// logo, which reaches onOptionsItemSelected as android.R.id.home.
		ActionBar actionBar = getSupportActionBar(); 
		actionBar.setHomeButtonEnabled(true);
		actionBar.setLogo(R.drawable.action_btn_back);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		// The title TextView is looked up inside the custom view that setCustomView has just
		// inflated.
		TextView tvTitle = (TextView)actionBar.getCustomView().findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.subscribe_title);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//刷新按钮
		MenuItem itemRefresh = menu.add(R.string.refresh).setIcon(R.drawable.action_btn_refresh);
		// The refresh item is always visible in the bar, and it starts the same path as a pull
		// gesture.
		itemRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		itemRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				refresh();
				// Returning true marks the click as handled by this listener.
				return true;
			}
		});
		// Returning true lets the menu, and so the refresh item, be displayed.
		return true;
	}

	@AfterViews
	void initData() {
		// 设置适配器
		fyCache.load();
		initFyList();
		listAdapter = new SimpleAdapter(this, dataList, R.layout.view_list_court_item, new String[] { "name", "operIcon" },
				new int[] { R.id.itemName, R.id.itemOperIcon });
		listAdapter.setViewBinder(new NewsViewBinder());
		lvCourtList.getRefreshableView().setAdapter(listAdapter);
		
		// 下拉列表刷新的事件处理
		lvCourtList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The same guard as on the start page: setRefreshing(true) in refresh() re-fires
				// this listener, and skipping MANUAL_REFRESHING prevents a second fetch.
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
				listAdapter.notifyDataSetChanged();
				// The result only records that some toggle happened; adding and then removing the
				// same entry still returns isChange=true. Repeated toggles just overwrite the
				// result with the same values.
				Intent intent = new Intent();
				intent.putExtra("isChange", true);
				SubscribeAct.this.setResult(RESULT_OK, intent);
			}
		});
	}
	
	/**
	 * Builds one id/name/checked/operIcon map per FyInfo, marking an entry checked when its id is
	 * a key of the subscription map.
	 */
	private void initFyList() {
		// Cleared in place because the adapter holds this list object.
		dataList.clear();
		
		List<FyInfo> fyList = fyCache.getFyList();
		Map<String, FyInfo> subscribeMap = fyCache.getSubscribeFyMap();
		
		for (FyInfo fyInfo : fyList) {
			String id = fyInfo.getId();
			
			Map<String, Object> rowData = new HashMap<String, Object>();
			rowData.put("id", id);
			rowData.put("name", fyInfo.getName());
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
		// The cache is reloaded and the rows rebuilt, on the UI thread, only on a successful fetch.
		// endRefresh always runs so the spinner stops.
		endRefresh(fyLogic.fetchFyInfo());
	}
	
	// 通知UI线程刷新数据
	@UiThread
	void endRefresh(boolean fetched) {
		if (fetched) {
			fyCache.load();
			initFyList();
			
			// A successful fetch may change the list itself, so it is reported to the caller as a
			// change even when no row was toggled.
			Intent intent = new Intent();
			intent.putExtra("isChange", true);
			this.setResult(RESULT_OK, intent);
		}
		listAdapter.notifyDataSetChanged();
		lvCourtList.onRefreshComplete();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		// Only the home button is handled here; every other item falls through to the superclass
		// and returns its answer.
		switch(item.getItemId()) {
			case android.R.id.home:
				//Action Bar返回键
				btnBackClick();
				break;
			default:
				success = super.onOptionsItemSelected(item);
		}
		return success;
	}
	
	//返回键
	@Override
	public void onBackPressed() {
		btnBackClick();
	}
	
	/**
	 * finish comes first, and overridePendingTransition must follow it directly to replace the
	 * default exit animation with the slide.
	 */
	private void btnBackClick() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	public void onResume() {
		super.onResume();
		// The Umeng calls are paired in onResume and onPause to mark this screen's visible period.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
