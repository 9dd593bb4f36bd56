/*
 * Lists case-filing appointments in a pull-to-refresh list, first from the cache held by
 * CheckNetcaseLogic and then from the server. A user pull or the delayed start fetches newer
 * entries, using the first entry as the anchor; the footer button fetches more entries, using the
 * last entry as the anchor. Fetches run on a background thread and report back through showMsg,
 * whose handleMsg rebuilds the rows and then calls endRefresh on every path. A tapped entry is
 * handed to the detail screen through the static currentChectcase.
 */
package com.zennotec.susong51.mobile.activity.check_netcase;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.logic.CheckNetcaseLogic;
import com.zennotec.susong51.mobile.pojo.CheckNetcaseVO;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils;
import com.zennotec.susong51.mobile.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 
 * <p>
 * 立案预约浏览界面
 * </p>
 * 
 */
@EActivity(R.layout.activity_search_netcase)
public class CheckNetCaseAct extends SherlockFragmentActivity {

	@Bean
	NetworkStateUtils networkUtils = null;
	@Bean
	CheckNetcaseLogic netcaseLogic;

	/**
	 * Source entries in display order; row i of netcaseDataList is built from entry i, which lets
	 * a list position be mapped back to its entry.
	 */
	private ArrayList<CheckNetcaseVO> netcaseDataSourse;

	/**
	 * Set just before the detail screen starts and read by CheckNetCaseDetailAct; being static, it
	 * is shared across activity instances.
	 */
	public static CheckNetcaseVO currentChectcase;

	SimpleAdapter netcaseListAdpter;
	PullToRefreshListView netcaseListview;
	Button btnMore;
	/**
	 * Row maps bound to the adapter; the list is only cleared and refilled, never reassigned, so
	 * the adapter always reads the current rows.
	 */
	private List<Map<String, Object>> netcaseDataList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows cached entries straight away; the adapter does not exist yet, so this only fills
		// the row data that setupViews later binds.
		initDataList(true);
		// Posts the first server fetch 200 ms later on the UI thread, once the list and footer
		// button exist, since refreshLatest uses both.
		delayRefresh();
	}

	@AfterViews
	void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setLogo(R.drawable.action_btn_back);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		TextView tvTitle = (TextView) actionBar.getCustomView()
				.findViewById(R.id.tvTitle);
		tvTitle.setText("立案预约查询");
	}

	@AfterViews
	void setupViews() {
		netcaseListview = (PullToRefreshListView) findViewById(R.id.netcase_list);
		netcaseListAdpter = new SimpleAdapter(this, netcaseDataList,
				R.layout.netcase_list_item, new String[] { "order_court",
						"party", "update_time","stateName" },
				new int[] { R.id.order_court, R.id.party, R.id.update_time,R.id.case_state });
		netcaseListview.getRefreshableView().setAdapter(netcaseListAdpter);
		netcaseListview
				.getRefreshableView()
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it = new Intent(CheckNetCaseAct.this,
								CheckNetCaseDetailAct_.class);
						// Positions are offset by one for the header row the pull-to-refresh list
						// places above the data, so position 1 maps to entry 0.
						currentChectcase=netcaseDataSourse.get(position-1);
						startActivity(it);
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_left_out);

						// 友盟统计
						MobclickAgent.onEvent(CheckNetCaseAct.this,
								"netcaseDetail");
					}
				});

		netcaseListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			
				// setRefreshing puts the view into MANUAL_REFRESHING and fires this listener too;
				// skipping that state keeps a refresh started from code from fetching a second
				// time, so only a user pull calls refreshLatest here.
				if(refreshView.getState()!=PullToRefreshBase.State.MANUAL_REFRESHING)
					refreshLatest();
			}
		});

		// 设置"更多"按钮
		btnMore = new Button(this);
		btnMore.setText(R.string.more);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshMore();
			}
		});
		
	}

	private void setRefreshing(boolean doScroll){
		netcaseListview.setRefreshing(doScroll);
	}
	
	/**
	 * Removes the footer first so it is never added twice, then shows it again only with at least
	 * 10 rows (10 rows shows it, 9 does not), re-enables it and stops the refresh indicator.
	 */
	void endRefresh(){
		netcaseListview.getRefreshableView().removeFooterView(btnMore);
		
		// 填充"更多"按钮
		if(netcaseDataList.size()>=10)
			netcaseListview.getRefreshableView().addFooterView(btnMore);
		else 
			netcaseListview.getRefreshableView().removeFooterView(btnMore);
			
		btnMore.setEnabled(true);
		netcaseListview.onRefreshComplete();
	}
	
	private void refreshLatest() {
		// Disabling the footer button keeps a load-more from starting while this fetch runs.
		btnMore.setEnabled(false);
		setRefreshing(true);
		fetchFromServer();
	}
	
	private void refreshMore(){
		btnMore.setEnabled(false);
		// false shows the indicator without scrolling the list back to its header, so the footer
		// stays in view.
		setRefreshing(false);
		fetchMoreFromServer();
	}
	@Background
	void fetchFromServer() {	
		if (!networkUtils.isOnline())
			showMsg(R.string.error_msg_local_network, 1);
		else {
			// With no entries the request goes out with a null id and timestamp 0; otherwise the
			// first entry is the anchor.
			String id = null;
			Long timestamp = 0l;
			if (netcaseDataSourse.size() > 0) {
				id = netcaseDataSourse.get(0).getId();
				timestamp = netcaseDataSourse.get(0).getUpdateTime();
			}
			Log.i("CheckNetCaseAct","timestmp:"+timestamp);
			String result = netcaseLogic.getRefrsNetcaseList(id, timestamp);
			// A null or an empty result both reload the entries from the logic's cache (type 2);
			// any other text is an error shown as a toast.
			if (result == null)
				showMsg(null, 2);
			else if (result.isEmpty())
				showMsg("", 2);
			else
				showMsg(result, 1);
				
		}		
	}

	@Background
	void fetchMoreFromServer() {
		if (!networkUtils.isOnline())
			showMsg(R.string.error_msg_local_network, 1);
		else {						
			// Anchors on the last entry and needs a non-empty list, which holds when started from
			// the footer, since it is only shown with 10 or more rows.
			int length = netcaseDataSourse.size();
			String id = netcaseDataSourse.get(length-1).getId();
			Long timestamp = netcaseDataSourse.get(length-1).getUpdateTime();
			ArrayList<CheckNetcaseVO>  moreData = new ArrayList<CheckNetcaseVO>();
			// New entries come back through moreData and are appended only when the result is
			// null.
			String result=netcaseLogic.getMoreNetcaseList(id, timestamp, moreData);
			if (result == null){
				netcaseDataSourse.addAll(moreData);
				Log.i("aaa","xxxxxx"+moreData);
				// Type 5 with a null message redraws the rows from the extended list without
				// reloading the cache.
				showMsg(null, 5);
			}
			else if (result.isEmpty())
				showMsg("", 5);
			else
				showMsg(result, 1);
		}
	}

	@UiThread
	void showMsg(int resId, int msgType) {
		handleMsg(getString(resId), msgType);
	}

	@UiThread
	void showMsg(String msg, int msgType) {
		handleMsg(msg, msgType);
	}

	/**
	 * 
	 * <p>
	 * 显示错误代码，更新UI
	 * </p>
	 * 
	 * @param msg
	 * @param msgType
	 */
	private void handleMsg(String msg, int msgType) {
		// Type 1 shows msg as a toast, type 2 reloads from the cache, and type 5 either reports
		// that nothing more exists (empty msg) or redraws the appended entries.
		switch (msgType) {
		case 1:
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			break;
		case 2:
			initDataList(true);
			break;
		case 5:
			if (msg != null && msg.isEmpty())
				Toast.makeText(this, getString(R.string.ajcx_no_more_aj),
						Toast.LENGTH_LONG).show();
			else
				initDataList(false);
			break;

		default:
			break;
		}
		endRefresh();
	}

	private void initDataList(boolean isRefresh) {
		// A refresh replaces the entries with the cache from netcaseLogic; otherwise the current
		// entries, possibly just appended to, are only redrawn.
		if (isRefresh) {
			netcaseDataList.clear();
			if (netcaseDataSourse == null)
				netcaseDataSourse = new ArrayList<CheckNetcaseVO>();
			netcaseDataSourse.clear();
			netcaseDataSourse.addAll(netcaseLogic.getAllDataCatch());
		}

		makeUiData();
		// Null when called from onCreate, before setupViews creates the adapter.
		if (netcaseListAdpter != null)
			netcaseListAdpter.notifyDataSetChanged();
	}

	/**
	 * 
	 * <p>
	 * 将集合中数据转换到界面数据
	 * </p>
	 * 
	 */
	private void makeUiData() {
		// Keys must match the from-array given to the adapter in setupViews; update times are
		// formatted through TimeUtils.convertTimestamp.
		netcaseDataList.clear();
		for (int i = 0; i < netcaseDataSourse.size(); i++) {
			CheckNetcaseVO cnVo = netcaseDataSourse.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("order_court", "预约法院：" + cnVo.getCourtName());
			map.put("party", "当事人：" + cnVo.getDsrName());
			map.put("update_time",
					"更新时间：" + TimeUtils.convertTimestamp(cnVo.getUpdateTime()));
			map.put("stateName","" + cnVo.getStateName());
			netcaseDataList.add(map);
		}
	}

	@UiThread(delay = 200)
	void delayRefresh() {
		refreshLatest();
	}
}
