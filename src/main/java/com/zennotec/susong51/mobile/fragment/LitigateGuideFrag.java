/*
 * Shows the guide screen as a pull-to-refresh grid of three columns: a fixed court guide cell, one
 * cell per channel from GuideLogic, and a fixed tools cell last. init sets up the grid, fills it
 * at once from the local channel list and schedules a server fetch 200 ms later. The menu refresh
 * button and a user pull start the same fetch. fetchData runs in the background and reloads the
 * local list on the UI thread only when GuideLogic reports a change; in every case the refresh
 * indicator is then closed. Tapping a cell opens the detail screen with that cell's id, title and
 * type.
 */
package com.zennotec.susong51.mobile.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.GuideDetailAct_;
import com.zennotec.susong51.mobile.logic.GuideLogic;
import com.zennotec.susong51.mobile.pojo.ChannelInfo;
import com.zennotec.susong51.mobile.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EFragment(R.layout.frag_litigate_guide)
public class LitigateGuideFrag extends SherlockFragment {
	
	@ViewById
	PullToRefreshGridView gvChannels;
	
	/**
	 * Backs dataAdapter directly. _addData clears and refills this same list, so
	 * notifyDataSetChanged can show the new rows.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	private SimpleAdapter dataAdapter;
	
	@Bean
	GuideLogic guideLogic;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);//没有这个菜单进行刷新
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {//菜单刷新哟。
		MenuItem itemRefresh = menu.add(R.string.refresh)
		.setIcon(R.drawable.action_btn_refresh);
		itemRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);//始终显示在操作栏
		itemRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				refreshChannel();//点了刷新键之后 
				return true;
			}
		});
	}

	@SuppressWarnings("deprecation")
	@AfterViews
	void init(){
		gvChannels.getRefreshableView().setNumColumns(3);//三列
		//设置单元格间隔			--logo中间的间隔
		int spacing = getResources().getDimensionPixelSize(R.dimen.court_guide_channel_spacing);
		// A ColorDrawable with no color set is transparent, so tapped cells show no selector
		// highlight.
		gvChannels.getRefreshableView().setSelector(new ColorDrawable());
		gvChannels.getRefreshableView().setHorizontalSpacing(spacing); 
		gvChannels.getRefreshableView().setVerticalSpacing(spacing);	
		
		//初始化界面
		dataAdapter = new SimpleAdapter(getActivity(), 
				dataList,
				R.layout.view_guide_cell,
				new String[]{"icon","title"},
				new int[]{R.id.icon,R.id.title});
		gvChannels.setAdapter(dataAdapter);
		gvChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter the grid reports, which returns the cell map
				// built in _addData.
				ListAdapter adapter = ((ListAdapter)parent.getAdapter());
				@SuppressWarnings("unchecked")
				Map<String, Object>  data = (Map<String, Object>)adapter.getItem(position);
				Intent intent = new Intent(getActivity(), GuideDetailAct_.class);
				intent.putExtra("channelId", (String)data.get("id"));
				intent.putExtra("title", (String)data.get("title"));
				// type is 1 for the court guide, 2 for a channel and 3 for tools. The two fixed
				// cells send an empty channelId.
				intent.putExtra("type", (Integer)data.get("type"));
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		gvChannels.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// refreshChannel calls setRefreshing, which puts the view into MANUAL_REFRESHING.
				// Skipping that state means refreshes started through setRefreshing, which already
				// fetch on their own, are not started again here.
				if(refreshView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING)
				refreshChannel();
			}
		});
		initChannels();
	}
	
	/**
	 * The local data is shown first; the server refresh follows 200 ms later.
	 */
	private void initChannels() {
		//初始化界面数据
		_initData();
		//刷新
		delayRefresh();
	}
	
	@UiThread(delay=200)
	void delayRefresh() {
		refreshChannel();
	}
	
	private void _initData() {
		// Uses the same "-1" argument that fetchData passes to fetchChannelList.
		List<ChannelInfo> channelList = guideLogic.getChannelList("-1");
		_addData(channelList);
	}
	
	void refreshChannel() {
		// The indicator is shown first. fetchData then runs in the background, and each of its
		// paths ends in onRefreshComplete.
		setRefreshing(true);
		fetchData();
	}
	
	//重新获取这些数据
	@UiThread
	void refresh() {
		_initData();
	}
	//重新获得数据并刷新数据 
	@Background
	void fetchData() {
		// True when the server fetch changed the channel list. False leaves the grid as it is and
		// only closes the indicator.
		boolean isChange = guideLogic.fetchChannelList("-1");	
		if(isChange){
			refresh();//刷新数据
		}else{
			refreshComplete(false);//false不刷新了。只是刷新完成了。
		}
	}
	
	private void setRefreshing(boolean doScroll) {//只是刷新了。
		gvChannels.setRefreshing(doScroll);
	}

	@UiThread
	void addData(List<ChannelInfo> channelList) {
		_addData(channelList); 
	}
	//放入数据
	private void _addData(List<ChannelInfo> channelList) {
		// The list is rebuilt from scratch each time. With two channels it becomes four cells:
		// court guide, the two channels, then tools.
		dataList.clear();
		//法院指南
		Map<String, Object> cell = new HashMap<String, Object>();
		cell.put("id", "");
		cell.put("icon", R.drawable.guide_icon_fyzy);
		cell.put("title", getString(R.string.court_guide_title));
		cell.put("type", 1);
		dataList.add(cell);
		//频道
		for(ChannelInfo channelInfo:channelList){
			Map<String, Object> channelCell = new HashMap<String, Object>();
			channelCell.put("id", channelInfo.getId());
			// Resolves the channel's icon value to a drawable id, with sys_icon_default passed as
			// the default.
			channelCell.put("icon", 
					ImageUtils.getIconByReflect(channelInfo.getIcon(), R.drawable.sys_icon_default));
			channelCell.put("title", channelInfo.getName());
			channelCell.put("type", 2);
			dataList.add(channelCell);
		}
		//常用工具
		Map<String, Object> toolsCell = new HashMap<String, Object>();
		toolsCell.put("id", "");
		toolsCell.put("icon", R.drawable.guide_icon_ssgj);
		toolsCell.put("title", getString(R.string.tools_title));
		toolsCell.put("type", 3);
		dataList.add(toolsCell);
		
		// Also closes the refresh indicator, so the first fill and every changed refresh end the
		// same way an unchanged fetch does.
		_refreshComplete(true);
	}
	
	@UiThread
	void refreshComplete(boolean isRefresh){
		_refreshComplete(isRefresh);
	}
	
	private void _refreshComplete(boolean isRefresh) {
		// Only changed data notifies the adapter; onRefreshComplete runs in both cases.
		if(isRefresh){
			dataAdapter.notifyDataSetChanged();
		}
		gvChannels.onRefreshComplete();
	}
	
	@UiThread
	void showMsg(String msg){
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

}
