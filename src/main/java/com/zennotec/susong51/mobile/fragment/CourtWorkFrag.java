/*
 * Shows court news for one channel at a time. init builds a row of channel radio buttons from
 * NewsLogic and wires a pull-to-refresh list whose rows come from dataList through a
 * SimpleAdapter. Selecting a channel sets curChannelId and curChannelName, reloads dataList from
 * newsLogic.getNewsList, then starts a network refresh. refreshNew and refreshOld disable the More
 * button and call fetchNewData or fetchOldData, which run in the background and report back on the
 * UI thread through addData, refreshComplete and showMsg. _refreshComplete re-enables the button
 * and closes the refresh indicator, so a fetch that neither adds data nor calls refreshComplete
 * leaves the indicator running.
 */
package com.zennotec.susong51.mobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.GuideDetailAct_;
import com.zennotec.susong51.mobile.cache.FyCache;
import com.zennotec.susong51.mobile.logic.NewsLogic;
import com.zennotec.susong51.mobile.pojo.ChannelInfo;
import com.zennotec.susong51.mobile.pojo.NewsInfo;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.NewsUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.view.IRefreshable;
import com.zennotec.susong51.mobile.view.NewsViewBinder;
import com.zennotec.susong51.mobile.utils.SSWYConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EFragment(R.layout.frag_court_work)
public class CourtWorkFrag extends SherlockFragment implements IRefreshable {
	@ViewById
	RadioGroup rgChannels;
	@ViewById(R.id.list_news)
	PullToRefreshListView lvNewsList;

	@Bean
	NewsLogic newsLogic;
	@Bean
	FyCache fyCache;
	@Bean
	NetUtils netUtils;
	@Bean
	NewsUtils newsUtils;

	/**
	 * Written on the UI thread by channel clicks and read by the background fetches to detect a
	 * channel switch.
	 */
	private String curChannelId; // 当前频道编号

	private String curChannelName;

	/**
	 * Each row is a map keyed by NewsInfo field names. Only title, publishTime, court and thumbs
	 * are displayed; id, type and publishTime also drive item clicks and the paging cursor.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();// 新闻列表

	private SimpleAdapter listAdapter; // 新闻列表适配器

	private Button btnMore;

	private RadioButton firstChannel;

	/**
	 * True until the first channel selection, which takes the delayed refresh path in initNews.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the refresh action never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		MenuItem itemRefresh = menu.add(R.string.refresh).setIcon(
				R.drawable.action_btn_refresh);
		// Always shown in the action bar. Clicking it triggers refreshNew, and returning true
		// marks the click as handled.
		itemRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		itemRefresh
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						refreshNew();
						return true;
					}
				});
	}

	@AfterViews
	void init() {
		// 动态创建频道菜单按钮
		LayoutInflater inflater = getActivity().getLayoutInflater();
		List<ChannelInfo> channelList = newsLogic.getChannelList();

		// Adds one RadioButton per channel, in list order, with 10 px margins left and right. An
		// empty channel list leaves firstChannel null, so nothing is selected and no refresh
		// starts.
		for (final ChannelInfo channelInfo : channelList) {

			RadioButton btnChannel = (RadioButton) inflater.inflate(
					R.layout.view_btn_channel, null);
			btnChannel.setText(channelInfo.getName());

			RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			p.setMargins(10, 0, 10, 0);
			rgChannels.addView(btnChannel, p);
			btnChannel.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any click, including the performClick at the end of init, switches the
					// current channel before reloading.
					curChannelId = channelInfo.getId();
					curChannelName = channelInfo.getName();
					initNews();

				}
			});

			if (firstChannel == null) {
				firstChannel = btnChannel;
			}

		}

		// 列表控件事件绑定
		View vEmpty = getActivity().getLayoutInflater().inflate(
				R.layout.list_emptyview, null);
		lvNewsList.setEmptyView(vEmpty);
		listAdapter = new SimpleAdapter(getActivity(), dataList,
				R.layout.list_news_item, new String[] { "title", "publishTime",
						"court", "thumbs" }, new int[] { R.id.itemCaption,
						R.id.itemPublishTime, R.id.itemSource, R.id.itemThumbs });
		listAdapter.setViewBinder(new NewsViewBinder());
		lvNewsList.setAdapter(listAdapter);
		lvNewsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {

						@SuppressWarnings("unchecked")
						Map<String, Object> rowData = (Map<String, Object>) adapterView
								.getItemAtPosition(position);

						// Type 3 rows are attachments, downloaded by their id. Any other type
						// opens GuideDetailAct_ with the channel name as title, a fixed type of 4
						// and the row's Long id.
						Integer type = (Integer) rowData.get("type");
						if (type == 3) {
							newsUtils.downloadAttachNews(rowData.get("id")
									.toString());
						} else {
							Intent intent = new Intent(getActivity(),
									GuideDetailAct_.class);
							intent.putExtra("title", curChannelName);
							intent.putExtra("type", 4);
							intent.putExtra("newsId",
									(Long) rowData.get("id"));
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.slide_left_in, R.anim.slide_left_out);
						}
					}
				});
		// 下拉刷新事件绑定
		lvNewsList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						PullToRefreshBase.State state = refreshView.getState();

						// refreshNew and refreshOld put the view into MANUAL_REFRESHING through
						// setRefreshing and start their own fetch. Only other states, such as a
						// user pull, call refreshNew here.
						if (state != PullToRefreshBase.State.MANUAL_REFRESHING) {
							refreshNew();
						}
					}
				});
		// 更多按钮绑定相应事件
		btnMore = new Button(getActivity());
		btnMore.setText(R.string.more);
		btnMore.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				refreshOld();
			}
		});

		if (firstChannel != null) {
			// 初始化第一个频道
			firstChannel.performClick();
		}
	}

	/**
	 * Replaces dataList with the channel's list from newsLogic.getNewsList, then refreshes from
	 * the network. The first selection waits 200 ms through delayRefresh; later ones refresh at
	 * once.
	 */
	void initNews() {

		initData();
		if (isFirst) {
			isFirst = false;
			delayRefresh();
		} else {
			refreshNew();
		}
	}

	@UiThread(delay = 200)
	void delayRefresh() {
		refreshNew();
	}

	private void initData() {
		List<NewsInfo> result = newsLogic.getNewsList(curChannelId);
		_addData(result, true);
	}

	/*
	 * 刷新最新新闻
	 */
	private void refreshNew() {
		btnMore.setEnabled(false);
		setRefreshing(true);
		fetchNewData();
	}

	@Background
	void fetchNewData() {
		// The channel is captured before the slow fetch. If a click changed curChannelId
		// meanwhile, the result is dropped. A null result ends the refresh through
		// refreshComplete(false) and leaves the list unchanged.
		String chnId = curChannelId;
		List<NewsInfo> result = newsLogic.fetchNewsInfo(chnId);
		if (chnId != null && !chnId.equals(curChannelId)) {
			// 已切换到其他频道，丢弃旧频道的结果
			return;
		}
		if (result != null) {
			addData(result, true);
		} else {
			refreshComplete(false);
		}
	}

	/*
	 * 刷新历史新闻
	 */
	private void refreshOld() {
		btnMore.setEnabled(false);
		setRefreshing(false);
		fetchOldData();
	}

	@Background
	void fetchOldData() {

		// The last loaded row is the paging cursor: its id and publishTime ask for older entries.
		// The More button that leads here is only a footer when dataList holds at least
		// NEWS_MAX_BATCH_COUNT rows.
		Map<String, Object> lastNewsInfo = dataList.get(dataList.size() - 1);

		long publishTime = ((Date) lastNewsInfo.get("publishTime")).getTime();
		String chnId = curChannelId;
		List<NewsInfo> result = newsLogic.fetchMoreNewsInfo(chnId,
				(Long) lastNewsInfo.get("id"), publishTime);
		if (chnId != null && !chnId.equals(curChannelId)) {
			// 已切换到其他频道，丢弃旧频道的结果
			return;
		}
		// A non-empty result is appended and finishes through addData. An empty one shows a
		// no_more_infos toast, then finishes without redrawing. A null result finishes silently
		// with refreshComplete(false).
		if (result != null) {
			if (!result.isEmpty()) {
				addData(result, false);
				return;
			}

			showMsg(getString(R.string.no_more_infos));
		}

		refreshComplete(false);

	}

	/**
	 * IRefreshable entry point; it runs the same path as the refresh action.
	 */
	@Override
	public void refresh() {
		refreshNew();
	}

	/*
	 * 设置下拉刷新控件启动刷新
	 */
	private void setRefreshing(boolean doScroll) {
		// true scrolls to reveal the refresh header, and false refreshes without scrolling.
		// refreshNew passes true and refreshOld passes false.
		lvNewsList.setRefreshing(doScroll);
	}

	/*
	 * 添加数据
	 */
	@UiThread
	void addData(List<NewsInfo> newsList, boolean isClear) {
		_addData(newsList, isClear);
	}

	private void _addData(List<NewsInfo> newsList, boolean isClear) {
		if (isClear) {
			// isClear true replaces the list, for a new fetch or a channel load. false appends
			// older entries after the existing ones.
			dataList.clear();
		}
		for (NewsInfo newsInfo : newsList) {
			Map<String, Object> rowData = new HashMap<String, Object>();
			rowData.put("id", newsInfo.getId());
			rowData.put("title", newsInfo.getTitle());
			rowData.put("summary", newsInfo.getSummary());
			rowData.put("publishTime", newsInfo.getPublishTime());
			// The court is shown by name, resolved through fyCache.getFyName.
			rowData.put("court", fyCache.getFyName(newsInfo.getCourt()));
			rowData.put("source", newsInfo.getSource());
			// The thumbnail URL is the attach address followed by the thumb path; for example,
			// "base/" and "t.jpg" give "base/t.jpg". Rows with an empty thumb get no thumbs key at
			// all.
			if (StringUtils.isNotEmpty(newsInfo.getThumb())) {
				rowData.put("thumbs",
						netUtils.getAttachAddress() + newsInfo.getThumb());
			}
			rowData.put("type", newsInfo.getType());
			rowData.put("url", newsInfo.getUrl());

			dataList.add(rowData);
		}

		// Always completes with a redraw, so every data load also resets the More footer and
		// re-enables the button.
		_refreshComplete(true);
	}

	/**
	 * 刷新完成
	 */
	@UiThread
	void refreshComplete(boolean isRefresh) {
		_refreshComplete(isRefresh);
	}

	private void _refreshComplete(boolean isRefresh) {
		if (isRefresh) {

			// Removing first keeps the footer from being added twice. It comes back only when the
			// row count reaches NEWS_MAX_BATCH_COUNT: with a batch count of N, N rows show More
			// and N−1 rows hide it.
			lvNewsList.getRefreshableView().removeFooterView(btnMore);
			// 设置更多按钮
			if (dataList.size() >= SSWYConstants.NEWS_MAX_BATCH_COUNT) {
				lvNewsList.getRefreshableView().addFooterView(btnMore);
			} else {
				lvNewsList.getRefreshableView().removeFooterView(btnMore);
			}
			// Only the isRefresh path redraws; refreshComplete(false) leaves the rows and footer
			// as they were.
			listAdapter.notifyDataSetChanged();
		}

		// Runs on every path, so the button and the pull indicator are released whenever a fetch
		// reports back.
		btnMore.setEnabled(true);
		lvNewsList.onRefreshComplete();
	}

	/*
	 * 弹出提示框
	 */
	@UiThread
	void showMsg(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
