/*
 * Shows the litigation tools held in ToolCache as a three-column grid, and opens a tool's detail
 * screen when a cell is tapped. init fills the cells list from the cache and builds a
 * SimpleAdapter over that same list. Each onResume then runs refreshTools off the UI thread; it
 * asks ToolLogic to update from the server and reloads the cache on success. handleRefreshResult
 * runs back on the UI thread and either shows an error toast or refills cells and notifies the
 * adapter, so the grid changes only after a successful server update.
 */
package com.zennotec.susong51.mobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.tool.ToolDetailAct_;
import com.zennotec.susong51.mobile.cache.ToolCache;
import com.zennotec.susong51.mobile.logic.ToolLogic;
import com.zennotec.susong51.mobile.pojo.Tool;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.view.StateImageViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 诉讼工具格子界面类
 */

@EFragment(R.layout.tool_main)
public class GuideToolsFrag extends SherlockFragment{

	private SimpleAdapter gridAdapter = null;
	private TextView tvTitle;
	/**
	 * 工具格子布局列数
	 */
	private static final int COL_NUM = 3;
	/**
	 * 工具格子数据
	 */
	private List<Map<String, Object>> cells = new ArrayList<Map<String, Object>>();
	private Activity activity;
	@FragmentArg String title;
	@ViewById(R.id.tool_gridview)
	GridView gridView = null;//工具格子显示控件
	
	@Bean
	ToolCache toolCache = null;
	
	@Bean
	NetUtils netUtils = null;
	
	@Bean
	ToolLogic toolLogic = null;
	
	@Bean
	NetworkStateUtils networkStateUtils = null;
	
	/**
	 * 初始化Actionbar的内容
	 */
	@SuppressWarnings("deprecation")
	@AfterViews
	void initActionBar(){
		
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
	    tvTitle = (TextView)actionBar.getCustomView().findViewById(R.id.tvTitle);
	}
	
	@AfterViews
	void init(){
		
		activity = this.getActivity();
		
		// 初始化工具格子
		initCells();
		// 初始化表格控件
		initGridView();
	}
	
	/*
	 * 初始化表格数据
	 */
	void initCells(){
		// An empty cache returns before clear, so the grid keeps whatever cells it already had.
		if (toolCache.size() == 0){
			return;
		}
			cells.clear();
			// 初始化工具表格数据
			Map<String , Tool> allTools = toolCache.getAllTools();
			// Cells appear in the iteration order of the map returned by getAllTools. Each cell
			// holds an id, a title, a full url and an icon path.
			Set<String> idSet = allTools.keySet(); 
			for(String id : idSet){ 
				Tool tool = allTools.get(id);
				Map<String, Object> cell = new HashMap<String, Object>();
				cell.put("id", tool.getId());
				cell.put("title", tool.getName());
				// The url joins the server address with the tool's relative path, and it is the
				// value the click handler passes to the detail screen.
				cell.put("url", StringUtils.concatUrl(netUtils.getServerAddress(),tool.getRelativePath()));
				cell.put("icon" , tool.getIconPath());
				cells.add(cell);
			}
	}

	@SuppressWarnings("deprecation")
	public void initGridView(){
		gridView.setNumColumns(COL_NUM);
		// Only icon and title are bound, to R.id.icon and R.id.title. The id and url stay in the
		// map for the click handler.
		gridAdapter = new SimpleAdapter(
							activity,
							cells,
							R.layout.tool_cell,
							new String[] {"icon","title"},
							new int[] {R.id.icon,R.id.title}
						);
		// Each bound value is offered to StateImageViewBinder before SimpleAdapter's default
		// binding is used.
		gridAdapter.setViewBinder(new StateImageViewBinder());
		gridView.setAdapter(gridAdapter);
	}
	
	/**
	 * 表格点击事件
	 * @param objItem
	 */
	@ItemClick(R.id.tool_gridview)
	public void gridViewItemClick(Object objItem){//单个按钮点击事件 item-数据--Map
		
		// SimpleAdapter items are the cell maps built in initCells, so id, title and url below are
		// the keys stored there.
		if ( objItem instanceof Map ) {
			Map<String, Object> item = (Map<String, Object>) objItem;
			
			Intent intent = new Intent(activity, ToolDetailAct_.class);
			intent.putExtra("toolId",item.get("id").toString());
			// The tool name is sent twice, under both name and title.
			intent.putExtra("name",item.get("title").toString());
			intent.putExtra("url",item.get("url").toString());
			intent.putExtra("title", (String)item.get("title"));
			startActivity(intent);
			// Called after startActivity so the slide animation applies to this transition.
			activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}
	
	// 结果：-1 本地网络不可用，-2 服务器更新失败，1 更新成功
	@Background
	public void refreshTools() {
		// Starts at -1, so an offline device skips the server call entirely.
		Integer result = -1;
		if (networkStateUtils.isOnline()) {
			if (toolLogic.updateToolsFromServer()){
				result = 1;
				// The cache is reloaded here, still off the UI thread, so the initCells call made
				// later by handleMessage reads the new tools.
				toolCache.reload();
			}else{
				result = -2;
			}
		}
		// Called from the background thread; the UiThread annotation moves the toast or the grid
		// update onto the UI thread.
		handleRefreshResult(result);
	}
	
	@UiThread
	public void handleRefreshResult(Integer result) {
		// Codes other than -1, -2 and 1 are ignored.
		switch(result){
			case -1:
				// 网络错误
				handleMessage(2,R.string.error_msg_local_network);
				break;
			case -2:
				// 服务器错误
				handleMessage(2,R.string.error_msg_server_network);
				break;
			case 1:
				handleMessage(1,null);
				break;
		}
	}
	
	// what：1 刷新工具列表，2 提示错误信息
	private void handleMessage(int what,Integer resId) {
		switch(what){
			case 2:
				// resId is unboxed for the string-resource overload, so it must be non-null when
				// what is 2.
				Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 设置tools列表
				initCells();
				// 刷新列表显示
				gridAdapter.notifyDataSetChanged();
				break;
		}
	}
	
	@Override
	public void onResume(){
		// Runs after the views are set up and again on every return to the fragment, so each
		// resume starts a new server update.
		super.onResume();
		// 从服务器更新工具列表
		refreshTools();
	}
}
