/*
 * Message center: shows cached messages in a pull-to-refresh list and refreshes them from the
 * server. onCreate opens a loading dialog and fills msgDataList from msgCache. initWork binds the
 * adapter, wires row clicks to MsgDetailAct_, pull-to-refresh to refreshLatest and a "more" footer
 * button to refreshMore, then starts a first refresh. The fetch methods run in the background and
 * report through showMsg to handleMsg on the UI thread. handleMsg dismisses the loading dialog,
 * reloads the cache when new data may exist, and always ends the refresh.
 */
package com.zennotec.susong51.mobile.activity.msg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.MsgCache;
import com.zennotec.susong51.mobile.logic.MsgLogic;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息中心页面
 * 
 */
@EActivity(R.layout.msg_center)
public class MsgCenterAct extends SherlockActivity {

	@ViewById(R.id.list_msg)
	PullToRefreshListView msgListView = null;
	@ViewById(R.id.tv_no_msg)
	TextView tvNoMsg = null;
	@Bean
	NetworkStateUtils networkUtils = null;
	@Bean
	MsgLogic msgLogic = null;
	@Bean
	MsgCache msgCache = null;

	private SimpleAdapter msgListAdapter = null;
	/**
	 * This same list instance backs the adapter; initDataList only clears and refills it, so the
	 * adapter's reference stays valid.
	 */
	private List<Map<String, Object>> msgDataList = new ArrayList<Map<String, Object>>();
	/**
	 * Created in onCreate; the first handleMsg dismisses it, and later calls dismiss it again.
	 */
	private ProgressDialog pdLoadMsg = null;
	/**
	 * Created only in initWork, so refreshLatest, refreshMore and endRefresh depend on initWork
	 * having run first.
	 */
	private Button btnMore = null;

	/**
	 * 重写onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 显示loading框并初始化UI
		pdLoadMsg = ProgressDialog.show(MsgCenterAct.this, null,
				getString(R.string.loading_msg));
		// initDataList runs here before the views are injected; msgListAdapter is still null, so
		// it fills the list without notifying.
		initActionBar();
		// 初始化并重载数据列表
		initDataList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			btnBackClick();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		btnBackClick();
	}

	private void btnBackClick() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@AfterViews
	void initWork() {
		// 第一步，设置适配器
		msgListAdapter = new SimpleAdapter(this, msgDataList,
				R.layout.msg_list_item,
				new String[] { "icon", "title", "createTime", "court" },
				new int[] { R.id.img_item_icon, R.id.tv_item_title,
						R.id.tv_item_date, R.id.tv_item_court });
		msgListView.getRefreshableView().setAdapter(msgListAdapter);

		msgListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The clicked position is mapped to msgDataList by subtracting one, so the
						// first data row is expected at list position 1.
						Map<String, Object> msg = msgDataList.get(position - 1);

						// 跳转至详细页面
						Intent intent = new Intent(MsgCenterAct.this,
								MsgDetailAct_.class);
						// These extra keys match MsgDetailAct's @Extra names. The detail date
						// comes from "createTime2", not the "createTime" shown in the row.
						intent.putExtra("msgId", (Integer) msg.get("id"));
						intent.putExtra("title", (String) msg.get("title"));
						intent.putExtra("content", (String) msg.get("content"));
						intent.putExtra("status", (Integer) msg.get("status"));
						intent.putExtra("court", (String) msg.get("court"));
						intent.putExtra("date", (String) msg.get("createTime2"));
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_left_out);
					}
				});

		// 第二步，设置下拉刷新功能
		msgListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Callbacks in MANUAL_REFRESHING, the state set by code-driven refreshing,
						// are skipped so the fetch started by refreshLatest is not issued twice.
						if (refreshView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
							refreshLatest();
						}
					}
				});

		// 第三步，设置加载更多的提示脚
		btnMore = new Button(this);
		// The button is not attached here; endRefresh adds it as a footer when the list is long
		// enough.
		btnMore.setText(R.string.more);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshMore();
			}
		});

		// 第四步，加载最新的消息
		refreshLatest();
	}

	/**
	 * 初始化顶部标题栏
	 */
	private void initActionBar() {
		// Action Bar
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_bar_bg));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setLogo(R.drawable.action_btn_back);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_title);
		actionBar.setDisplayShowCustomEnabled(true);
		TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(
				R.id.tvTitle);
		tvTitle.setText(getString(R.string.msg_center));
	}

	/**
	 * 初始化并重载数据列表
	 */
	private void initDataList() {
		// Notifies only when the adapter exists, i.e. after initWork.
		msgDataList.clear();
		msgDataList.addAll(msgCache.getMsgList());
		if (null != msgListAdapter) {
			msgListAdapter.notifyDataSetChanged(); // Adapter数据已更新
		}
	}

	/**
	 * 设置下拉刷新列表的刷新状态
	 * 
	 * @param doScroll
	 *            true 滚动刷新状态，false 只显示刷新状态
	 */
	private void setRefreshing(boolean doScroll) {
		msgListView.setRefreshing(doScroll);
	}

	/**
	 * 下拉列表刷新结束，隐藏刷新状态
	 */
	void endRefresh() {
		// 如果消息数量超过阀值，显示“更多”脚
		msgListView.getRefreshableView().removeFooterView(btnMore);

		// The footer was removed just above so it is never added twice. It returns only at 20 or
		// more entries: 20 messages show "more", 19 do not.
		if (msgDataList.size() >= 20) {
			msgListView.getRefreshableView().addFooterView(btnMore);
		} else {
			// 即使加载到移出脚，那么也把它移出
			msgListView.getRefreshableView().removeFooterView(btnMore);
		}
		// Re-enables the button that refreshLatest or refreshMore disabled.
		btnMore.setEnabled(true);

		// Call onRefreshComplete when the list has been refreshed.
		msgListView.onRefreshComplete();
	}

	/**
	 * 刷新最新消息，拉到顶部时触发
	 */
	private void refreshLatest() {
		// 禁用"更多"按钮
		btnMore.setEnabled(false);
		// 显示刷新状态，同时滚动
		setRefreshing(true);
		// 加载最新消息
		fetchLatestMsg();
	}

	/**
	 * 刷新更多消息，点击“更多”按钮时触发
	 */
	private void refreshMore() {
		// 禁用"更多"按钮
		btnMore.setEnabled(false);
		// 显示刷新状态，但不滚动
		setRefreshing(false);

		// 加载更多消息
		fetchMoreMsg((Integer) msgDataList.get(msgDataList.size() - 1).get("id"));
	}

	/**
	 * Offline gives a toast and stops. A null result sends type 2 with null, which reloads the
	 * list. An empty string sends type 2 with "", which shows the no-messages view. Any other text
	 * is only toasted, and the list is left as is.
	 */
	@Background
	void fetchLatestMsg() {
		// 判断网络状态
		if (!networkUtils.isOnline()) {
			showMsg(R.string.error_msg_local_network, 1);
			return;
		}
		String result = msgLogic.reqMsgList();
		if (result == null) {
			showMsg(null, 2);
		} else if (result.isEmpty()) {
			// 消息为空
			showMsg("", 2);
		} else {
			// 以Toast形式显示结果
			showMsg(result, 1);
		}
	}

	/**
	 * msgId is the id of the last list entry, taken by refreshMore. A null or empty result maps to
	 * type 5; any other text is toasted.
	 */
	@Background
	void fetchMoreMsg(int msgId) {
		// 判断网络状态
		if (!networkUtils.isOnline()) {
			showMsg(R.string.error_msg_local_network, 1);
			return;
		}
		String result = msgLogic.reqMoreMsgList(msgId);
		if (result == null) {
			showMsg(null, 5);
		} else if (result.isEmpty()) {
			// 消息为空
			showMsg("", 5);
		} else {
			// 以Toast形式显示结果
			showMsg(result, 1);
		}
	}

	/**
	 * The resource string is resolved on the UI thread before the shared handler runs.
	 */
	@UiThread
	void showMsg(int resId, int msgType) {
		handleMsg(getString(resId), msgType);
	}

	@UiThread
	void showMsg(String msg, int msgType) {
		handleMsg(msg, msgType);
	}

	/**
	 * endRefresh runs for every type, so the spinner clears and "more" is re-enabled even after an
	 * offline or error toast.
	 */
	private void handleMsg(String msg, int msgType) {
		if (pdLoadMsg != null) {
			pdLoadMsg.dismiss();
		}

		switch (msgType) {
		case 1: // 用Toast提醒信息
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			break;
		case 2: // 点击刷新后的结果
			// Only "" means no messages; null means success, and the list is rebuilt from the
			// reloaded cache.
			if (msg != null && msg.isEmpty()) {
				msgListView.setVisibility(View.GONE);
				tvNoMsg.setVisibility(View.VISIBLE);
			} else {
				msgListView.setVisibility(View.VISIBLE);
				tvNoMsg.setVisibility(View.GONE);
				// 取最新的消息列表（如果没有返回更新的消息，则取的本地最新的消息）
				msgCache.reload();
				// 初始化并重载数据列表
				initDataList();
			}
			break;
		case 5: // 点击刷新更多后的结果
			// An empty result leaves the list untouched and only reports that there are no more
			// messages.
			if (msg != null && msg.isEmpty()) {
				// 无更多消息
				Toast.makeText(this, getString(R.string.no_more_msg),
						Toast.LENGTH_SHORT).show();
			} else {
				// 取最新的消息列表（如果没有返回更新的消息，则取的本地最新的消息）
				msgCache.reload();
				// 初始化并重载数据列表
				initDataList();
			}
			break;
		default:
			break;
		}

		endRefresh();
	}

	/**
	 * The cache is reloaded before super, so after returning from a detail page the list reflects
	 * status changes made there. This also runs right after onCreate.
	 */
	@Override
	public void onResume() {
		// 重新获取本地缓存消息，避免查看详细后返回的列表中消息仍为“未读”图标
		msgCache.reload();
		// 初始化并重载数据列表
		initDataList();

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
