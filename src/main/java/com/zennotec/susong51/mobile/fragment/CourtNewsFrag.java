/*
 * Runs the court news screen: a pull-to-refresh list of news rows with a swipeable banner of top
 * items in its header. On start, init wires the views and calls initNews, which shows the list
 * from newsLogic.getNewsList at once and then schedules a network refresh. refreshNew and
 * refreshOld disable the "more" button and start fetchNewData or fetchOldData in the background.
 * Their results come back to the UI thread through addData and refreshComplete. _addData splits
 * each batch between topNewsList (the banner) and dataList (row maps), and _refreshComplete then
 * resizes the banner, adds or drops the footer button and notifies both adapters. The two lists
 * are written only on the UI thread; fetchOldData reads them from the background thread.
 */
package com.zennotec.susong51.mobile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuInflater;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.GuideDetailAct_;
import com.zennotec.susong51.mobile.cache.FyCache;
import com.zennotec.susong51.mobile.logic.NewsLogic;
import com.zennotec.susong51.mobile.pojo.NewsInfo;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.NewsUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.view.IRefreshable;
import com.zennotec.susong51.mobile.utils.SSWYConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 法院动态
 */
@EFragment(R.layout.frag_court_news)
public class CourtNewsFrag extends SherlockFragment implements IRefreshable {
	@Bean
	NewsLogic newsLogic;
	@Bean
	NetUtils netUtils;
	@Bean
	NewsUtils newsUtils;
	@Bean
	FyCache fyCache;
	@ViewById(R.id.list_news)
	PullToRefreshListView lvNewsList;
	private Button btnMore;
	private FrameLayout topnews;
	private TextView txtTitle;
	private SimpleAdapter listAdapter;

	private View vEmpty;
	private ViewFlow viewFlow;
	private ViewGroup title_layout;
	private CircleFlowIndicator indic;
	private TopNewsAdapter topnewsAdapter;
	private int topnewsHeight;
	/**
	 * Backs TopNewsAdapter directly, so any change to this list must be followed by
	 * topnewsAdapter.notifyDataSetChanged.
	 */
	private List<NewsInfo> topNewsList = new ArrayList<NewsInfo>();
	/**
	 * One map per non-top news item, keyed as the SimpleAdapter and the click handler expect;
	 * "thumbs" is present only when the item has a thumbnail.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	/**
	 * Static, so the loader and display options are shared by every instance; the same placeholder
	 * is used while loading, for an empty URI and on failure.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.topnews_loading)          //在ImageView加载过程中显示图片
			.showImageForEmptyUri(R.drawable.topnews_loading)   //image连接地址为空时
			.showImageOnFail(R.drawable.topnews_loading)        //image加载失败
			.cacheOnDisc(true)                                  //加载图片时会在磁盘中加载缓存
			.build();
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called and the refresh action shows.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
		// The refresh action is always shown in the action bar; a tap runs the same path as a
		// pull-down, and returning true marks the click as handled.
		com.actionbarsherlock.view.MenuItem itemRefresh = menu.add(R.string.refresh)
				.setIcon(R.drawable.action_btn_refresh);
		itemRefresh.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		itemRefresh.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
				refreshNew();
				return true;
			}
		});
	}
	
	@SuppressLint("InflateParams")
	@AfterViews
	void init() {
		vEmpty = getActivity().getLayoutInflater().inflate(R.layout.list_emptyview, null);
		lvNewsList.setEmptyView(vEmpty);
		
		// viewFlow
		topnews = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.view_topnews, null);
		// The banner is added as a list header before setAdapter, which older ListView versions
		// require.
		lvNewsList.getRefreshableView().addHeaderView(topnews);
		
		viewFlow = (ViewFlow) topnews.findViewById(R.id.viewflow);
		topnewsAdapter = new TopNewsAdapter(getActivity());
		viewFlow.setAdapter(topnewsAdapter);
		indic = (CircleFlowIndicator) topnews.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		// While a finger moves on the banner, the parent list is told not to intercept, so
		// horizontal swipes page the banner instead of scrolling or pulling the list. Up and
		// cancel release the lock. Returning false lets ViewFlow still handle the event itself.
		viewFlow.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				int action = ev.getAction();
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					viewFlow.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					viewFlow.requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
				}
				return false;
			}
		});
		title_layout = (ViewGroup) topnews.findViewById(R.id.title_layout);
		txtTitle = (TextView) topnews.findViewById(R.id.topnewstitle);
		// Keeps the caption under the banner in step with the page being shown.
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				NewsInfo newsInfo = topNewsList.get(position);
				txtTitle.setText(newsInfo.getTitle());
			}
		});
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Banner height is two thirds of the screen width; for example, 720 px wide gives 480 px.
		topnewsHeight = metrics.widthPixels * 2 / 3;
		
		// Maps four row keys onto four views; NewsViewBinder performs the binding.
		listAdapter = new SimpleAdapter(getActivity(), dataList, 
				R.layout.list_news_item, 
				new String[]{"title", "publishTime", "court", "thumbs"}, 
				new int[]{R.id.itemCaption, R.id.itemPublishTime, R.id.itemSource, R.id.itemThumbs});
		listAdapter.setViewBinder(new com.zennotec.susong51.mobile.view.NewsViewBinder());
		lvNewsList.setAdapter(listAdapter);
		lvNewsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> rowData = (Map<String, Object>) parent.getItemAtPosition(position);
				// The banner header has no row data.
				if (rowData == null) {
					return;
				}
				// Rows with type 3 download an attachment by id; any other type opens the detail
				// screen with type 4 and the row's id.
				int itemType = ((Integer) rowData.get("type")).intValue();
				if (itemType == 3) {
					newsUtils.downloadAttachNews(rowData.get("id").toString());
				} else {
					Intent intent = new Intent(getActivity(), GuideDetailAct_.class);
					intent.putExtra("title", title);
					intent.putExtra("type", 4);
					intent.putExtra("newsId", (Long) rowData.get("id"));
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}
			}
		});
		lvNewsList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// setRefreshing called from code puts the view into MANUAL_REFRESHING, so this
				// check keeps a programmatic refresh from starting a second fetch.
				if (refreshView.getState() != State.MANUAL_REFRESHING) {
					refreshNew();
				}
			}
		});
		
		// Created here but attached as a list footer only in _refreshComplete, once enough rows
		// exist.
		btnMore = new Button(getActivity());
		btnMore.setText(R.string.more);
		btnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshOld();
			}
		});
		initNews();
	}
	
	/**
	 * Runs refreshNew on the UI thread 200 ms later, after the first list is already on screen.
	 */
	@UiThread(delay = 200) void delayRefresh() {
		refreshNew();
	}
	
	@StringRes(R.string.tab_title_courtnews) String title;
	
	private void initNews() {
		initData();
		delayRefresh();
	}
	
	/**
	 * Loads synchronously on the UI thread and replaces both lists, so the screen has content
	 * before the network refresh arrives.
	 */
	private void initData() {
		String chnId = "6";
		List<NewsInfo> result = newsLogic.getNewsList(chnId);
		_addData(result, true);
	}
	
	private void refreshNew() {
		// 新闻刷新
		btnMore.setEnabled(false);
		setRefreshing(true);
		fetchNewData();
	}
	
	@Background void fetchNewData() {
		List<NewsInfo> result = newsLogic.fetchNewsInfo();
		// A null result leaves the current data untouched and only stops the indicator. A non-null
		// result, even an empty one, replaces both lists.
		if (result != null) {
			addData(result, true);
		} else {
			refreshComplete(false);
		}
	}

	private void refreshOld() {
		// 获取旧infos
		btnMore.setEnabled(false);
		setRefreshing(false);
		fetchOldData();
	}
	
	@Background void fetchOldData() {
		// The last row acts as the paging cursor: its id and publish time, plus the banner ids, go
		// to fetchMoreNews. This expects dataList to hold at least one row.
		Map<String, Object> lastNewsInfo = dataList.get(dataList.size() - 1);
		StringBuilder sbTopIds = new StringBuilder();
		for (NewsInfo newsInfo : topNewsList) {
			// Builds a comma list and then drops the trailing comma: ids 11 and 12 give "11,12",
			// and no top items give an empty string.
			sbTopIds.append(newsInfo.getId()).append(",");
		}
		if (sbTopIds.length() > 0) {
			sbTopIds.deleteCharAt(sbTopIds.length() - 1);
		}
		
		long publishTime = ((java.util.Date)lastNewsInfo.get("publishTime")).getTime();
		List<NewsInfo> result = newsLogic.fetchMoreNews(sbTopIds.toString(), (Long) lastNewsInfo.get("id"), publishTime);
		if (result != null) {
			// New rows are appended, not replaced. An empty page shows a toast, and a null page
			// just ends the refresh.
			if (!result.isEmpty()) {
				addData(result, false);
				return;
			} else {
				showMsg(getString(R.string.no_more_infos));
			}
		}
		refreshComplete(false);
	}

	@Override
	public void refresh() {
		refreshNew();
	}

	private void setRefreshing(boolean doScroll) {
		lvNewsList.setRefreshing(doScroll);
	}
	
	/**
	 * Moves background results onto the UI thread before the lists and adapters are touched.
	 */
	@UiThread void addData(List<NewsInfo> newsList, boolean isClear) {
		_addData(newsList, isClear);
	}
	
	private void _addData(List<NewsInfo> newsList, boolean isClear) {
		// isClear true means a fresh load replacing everything; false appends a page of older
		// items.
		if (isClear) {
			topNewsList.clear();
			dataList.clear();
		}
		for (NewsInfo newsInfo : newsList) {
			// Top items go only to the banner and never appear as list rows.
			if (newsInfo.isTop()) {
				topNewsList.add(newsInfo);
			} else {
				// 新闻放入dataList
				Map<String, Object> rowData = new HashMap<String, Object>();
				rowData.put("id", newsInfo.getId());
				rowData.put("title", newsInfo.getTitle());
				rowData.put("summary", newsInfo.getSummary());
				rowData.put("publishTime", newsInfo.getPublishTime());
				rowData.put("court", fyCache.getFyName(newsInfo.getCourt()));
				rowData.put("source", newsInfo.getSource());
				if (StringUtils.isNotEmpty(newsInfo.getThumb())) {
					// The thumbnail path is relative and is prefixed with the attachment address.
					rowData.put("thumbs", netUtils.getAttachAddress() + newsInfo.getThumb());
				}
				rowData.put("type", newsInfo.getType());
				rowData.put("url", newsInfo.getUrl());
				dataList.add(rowData);
			}
		}
		// Always a full view update, since the lists have just changed.
		_refreshComplete(true);
	}
	
	@UiThread void refreshComplete(boolean isRefresh) {
		_refreshComplete(isRefresh);
	}

	private void _refreshComplete(boolean isRefresh) {
		// isRefresh false is the failure or no-more-data path: views are left as they were and
		// only the button and indicator are reset.
		if (isRefresh) {
			// 刷新viewFlow
			lvNewsList.setEmptyView(vEmpty);
			topnewsAdapter.notifyDataSetChanged();
			if (topNewsList.isEmpty()) {
				// With no top items, the header is hidden and its heights are zeroed so it takes
				// no space in the list.
				topnews.setVisibility(View.GONE);
				title_layout.getLayoutParams().height = 0;
				viewFlow.getLayoutParams().height = 0;
			} else {
				// With banner items but no rows, the empty view is detached so it does not hide
				// the header that holds the banner.
				if (dataList.isEmpty()){
					lvNewsList.setEmptyView(null);
					vEmpty.setVisibility(View.GONE);
				}
				topnews.setVisibility(View.VISIBLE);
				// 设置title
				NewsInfo newsInfo = topNewsList.get(viewFlow.getSelectedItemPosition());
				txtTitle.setText(newsInfo.getTitle());
				// 设置layout大小
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// The caption strip is set to 45 sp converted to pixels for the current display.
				title_layout.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 45, metrics);
				viewFlow.getLayoutParams().height = topnewsHeight;
			}
			indic.requestLayout();
			// 设置newslist
			lvNewsList.getRefreshableView().removeFooterView(btnMore);
			if (dataList.size() >= SSWYConstants.NEWS_MAX_BATCH_COUNT) {
				lvNewsList.getRefreshableView().addFooterView(btnMore);
			} else {
				lvNewsList.getRefreshableView().removeFooterView(btnMore);
			}
			listAdapter.notifyDataSetChanged();
		}
		// Runs on both paths, so the button is always usable again and the pull indicator always
		// stops.
		btnMore.setEnabled(true);
		lvNewsList.onRefreshComplete();
	}
	
	@UiThread void showMsg(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds banner pages from topNewsList; getItem and getItemId both return the position.
	 */
	private class TopNewsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public TopNewsAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return topNewsList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.image_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imgView);
			final NewsInfo newsInfo = topNewsList.get(position);
			String thumb = newsInfo.getThumb();
			// Loading an empty URI first shows the placeholder, so a reused page does not keep the
			// previous picture while the new one loads or when there is no thumbnail.
			imageLoader.displayImage("", imageView, options);
			if (StringUtils.isNotEmpty(thumb)) {
				imageLoader.displayImage(netUtils.getAttachAddress() + thumb, imageView, options);	
			}
			// Same routing as list rows: type 3 downloads the attachment, and other types open the
			// detail screen with the top-news title.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (newsInfo.getType() == 3) {
						newsUtils.downloadAttachNews(String.valueOf(newsInfo.getId()));
					} else {
						Intent intent = new Intent(getActivity(), GuideDetailAct_.class);
						intent.putExtra("title", getString(R.string.topnews));
						intent.putExtra("type", 4);
						intent.putExtra("newsId", newsInfo.getId());
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_left_out);
					}
				}
			});
			return convertView;
		}

	}

}
