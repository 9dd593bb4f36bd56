/*
 * Shows the guides of one channel in a pull-to-refresh expandable list, grouped by each guide's
 * "group" value. On view creation it draws whatever guideLogic.getGuideList returns, then 200 ms
 * later starts a refresh that calls fetchGuideList on a background thread. On success it rebuilds
 * the list with initData; on failure it only stops the refresh indicator. Tapping a child of type
 * 3 downloads an attachment, and tapping any other child replaces this fragment with a
 * GuideDetailFrag_ and adds the change to the back stack. dataList, groupList, groupMap and
 * groupDataList are shared state that initData clears and rebuilds on each call.
 */
package com.zennotec.susong51.mobile.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.logic.GuideLogic;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.NewsUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EFragment(R.layout.frag_guide_group_list)
public class GuideListFrag
	extends SherlockFragment
{

	@FragmentArg String title;
	/**
	 * Passed to both getGuideList and fetchGuideList, so it picks which channel's guides are shown
	 * and refreshed.
	 */
	@FragmentArg String channelId;
	@Bean GuideLogic guideLogic;
	@Bean NetUtils netUtils;
	@Bean NewsUtils newsUtils;
	@ViewById(R.id.lvGuides) PullToRefreshExpandableListView lvGuides;
	
	/**
	 * Cached in init and used by the child-click listener, the adapters and the toasts.
	 */
	private FragmentActivity activity;
	/**
	 * Found in initActionBar and written in onResume, which relies on the view, and so the action
	 * bar lookup, existing before the fragment resumes.
	 */
	private TextView tvTitle;	
	/**
	 * Guides whose group is blank, collected apart and later placed in an untitled group or in the
	 * defaultGroupName group.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Group header maps, one per group, each holding its name under "title"; index i pairs with
	 * index i of groupDataList.
	 */
	private List<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
	/**
	 * Group name to that group's child list; it lets guides with the same group share one list and
	 * tells initData whether any named group exists.
	 */
	private Map<String, List<Map<String, Object>>> groupMap = new HashMap<String, List<Map<String, Object>>>();
	/**
	 * Child lists in the same order as groupList; the adapter and onChildClick index into it by
	 * groupPosition and childPosition.
	 */
	private List<List<Map<String, Object>>> groupDataList = new ArrayList<List<Map<String, Object>>>();
	/**
	 * Name given to the group that holds the ungrouped guides when named groups also exist.
	 */
	private static final String defaultGroupName = "其他";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the refresh action never appears.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onResume() {
		// Set on every resume, so the title is shown again each time the fragment returns to the
		// foreground, including after back navigation from the detail screen.
		tvTitle.setText(title);
		super.onResume();
	}
	
	@AfterViews
	void initActionBar() {
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		// The action bar's custom view must contain R.id.tvTitle; otherwise tvTitle stays null and
		// onResume fails.
		tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tvTitle);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem itemRefresh = menu.add(R.string.refresh)
        	.setIcon(R.drawable.action_btn_refresh);
        // Always shown as an action button; the listener returns true to mark the click as
        // handled.
        itemRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
 			@Override
 			public boolean onMenuItemClick(MenuItem item) {
 				refreshData();
 				return true;
 			}
		});
	}
	
	@AfterViews
	void init() {
		activity = getActivity();
		View vEmpty = getActivity().getLayoutInflater().inflate(R.layout.list_emptyview, null);
		lvGuides.setEmptyView(vEmpty);		
		// A null indicator removes the default expand/collapse arrow from the group rows.
		lvGuides.getRefreshableView().setGroupIndicator(null);
		lvGuides.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				Map<String, Object> guideInfo = 
						groupDataList.get(groupPosition).get(childPosition);
				// The cast needs "type" to hold an Integer; a missing value or another type throws
				// here. Type 3 starts an attachment download by the id's string form instead of
				// opening a detail page.
				if (((int) guideInfo.get("type")) == 3) {
					newsUtils.downloadAttachNews(guideInfo.get("id").toString());
				} else {
					FragmentManager fragManager = activity.getSupportFragmentManager();
					FragmentTransaction ft = fragManager.beginTransaction();
					ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out);
					ft.addToBackStack(null);
					//注意不能用GuideDetailFrag，否则ft.replace(getId(), frag)时找不到相应View
					GuideDetailFrag frag = new GuideDetailFrag_();
					Bundle args = new Bundle();
					// "id" must hold a Long for this cast. Both keys match what GuideDetailFrag_
					// reads, and the detail page gets this list's title, not the guide's own.
					args.putLong("newsId", (long) guideInfo.get("id"));
					args.putString("title", title);
					frag.setArguments(args);
					// Replaces the content of the container holding this fragment; with
					// addToBackStack, Back brings the list back.
					ft.replace(getId(), frag);
					ft.commit();
				}
				return true;
			}
		});
		lvGuides.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// refreshData calls setRefreshing(true), which puts the view in MANUAL_REFRESHING
				// and also calls this listener; skipping that state keeps one refresh from
				// starting a second fetch, so only a user pull starts one here.
				if (refreshView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
					 refreshData();
				}				
			}
		});
		// Shows the current guide list at once, then delayRefresh asks for fresh data 200 ms
		// later.
		initData();
		delayRefresh();
	}
	
	/**
	 * Example: guides A(group x), B(blank), C(group y), D(group x) give groupList [x, y,
	 * defaultGroupName] and groupDataList [[A, D], [C], [B]]. Groups keep the order in which they
	 * first appear, and the ungrouped guides come last.
	 */
	private void initData() {
        dataList.clear();
        groupList.clear();
		groupMap.clear();
		groupDataList.clear();
		//将指引按组别排列
		List<Map<String, Object>> guideList = guideLogic.getGuideList(channelId);
		for (Map<String, Object> guideInfo : guideList) {
			String group = (String) guideInfo.get("group");
			if (StringUtils.isBlank(group)) {
				//没有组别的先单独收集
				dataList.add(guideInfo);
			} else {
				List<Map<String, Object>> groupGuideList = groupMap.get(group);
				// The first guide of a group creates its header and child list and adds them to
				// groupList and groupDataList at the same index, keeping the two lists aligned.
				if (groupGuideList == null) {
					Map<String, Object> groupInfo = new HashMap<String, Object>();
					groupInfo.put("title", group);
					groupList.add(groupInfo);
					
					groupGuideList = new ArrayList<Map<String, Object>>();
					groupMap.put(group, groupGuideList);
				
					groupDataList.add(groupGuideList);
				}
				groupGuideList.add(guideInfo);
			}
		}
		SimpleExpandableListAdapter listAdapter;
		//没有分组
		if (groupMap.isEmpty()) {
			if (!dataList.isEmpty()){
				groupList.add(new HashMap<String, Object>());
				List<Map<String, Object>> groupGuideList = new ArrayList<Map<String, Object>>();
				groupGuideList.addAll(dataList);
				
				groupDataList.add(groupGuideList);
			}
			listAdapter = new SimpleExpandableListAdapter(
					activity,	
					groupList, 
					R.layout.view_list_guide_empty_group_item, 
					new String[]{}, new int[]{},            					 
					groupDataList,
					R.layout.view_list_guide_item,			
					new String[]{"title"}, new int[]{R.id.tvCaption});
			lvGuides.getRefreshableView().setAdapter(listAdapter);
			// Expands only when group 0 exists, that is when at least one guide was found.
			if (!dataList.isEmpty()) {
				lvGuides.getRefreshableView().expandGroup(0);
			}
		} else {
			if (!dataList.isEmpty()) {
				// If a named group already uses defaultGroupName, the ungrouped guides are
				// appended to that group's list. Otherwise a new group with that name is added
				// last.
				List<Map<String, Object>> groupGuideList = groupMap.get(defaultGroupName);
				if (groupGuideList == null) {
					Map<String, Object> groupInfo = new HashMap<String, Object>();
					groupInfo.put("title", defaultGroupName);
					groupList.add(groupInfo);
					
					groupGuideList = new ArrayList<Map<String, Object>>();
					groupMap.put(defaultGroupName, groupGuideList);
				
					groupDataList.add(groupGuideList);
				}
				
				groupGuideList.addAll(dataList);
			}			
			// The same row layout is given for expanded and collapsed groups, so a header looks
			// the same either way.
			listAdapter = new SimpleExpandableListAdapter(
					activity,				
					groupList, 
					R.layout.view_list_guide_group_item, 
					R.layout.view_list_guide_group_item, 
					new String[]{"title"}, new int[]{R.id.tvCaption},			            					 
					groupDataList,
					R.layout.view_list_guide_item,			
					new String[]{"title"}, new int[]{R.id.tvCaption});
			lvGuides.getRefreshableView().setAdapter(listAdapter); 
			// Every group starts expanded.
			for (int i=0; i < groupList.size(); i++) {
				lvGuides.getRefreshableView().expandGroup(i);
			}
		}
		
		// Runs at the end of every rebuild, so the refresh indicator stops both after the first
		// load and after a successful fetch.
		endRefresh();
	} 
	
	@UiThread(delay = 200)
	void delayRefresh() {
		refreshData();
	}

	private void refreshData() {
		// Shows the indicator before the background fetch begins; endRefresh or endRefreshUi turns
		// it off later.
		lvGuides.setRefreshing(true);
		fetchData();
	}

	@Background
	void fetchData() {
		// Runs on a background thread. On true, refreshUi rebuilds from getGuideList on the UI
		// thread; on false, only the indicator is stopped and the current list stays.
		if (guideLogic.fetchGuideList(channelId)) {
			refreshUi();
		} else {
			endRefreshUi();
		}
	}	
	
	@UiThread
	void refreshUi() {
		initData();
	}
	
	@UiThread
	void endRefreshUi() {
		endRefresh();
	}
	
	/**
	 * Touches the view directly, so it must be called on the UI thread; background code reaches it
	 * through endRefreshUi.
	 */
	void endRefresh() {
		lvGuides.onRefreshComplete();
	}
	
	@UiThread
	void showMsg(String msg) {
		// Uses the activity cached in init, so it must not run before init.
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
	
	@UiThread
	void showLongMsg(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}
}
