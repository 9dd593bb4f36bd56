/*
 * Shows a pull-to-refresh list of documents returned by docPublicLogic.searchDoc for the id
 * selected in fyCache, narrowed by the entries picked in the spAjlb and spWslb multi-select
 * spinners. refreshNew and refreshOld disable the footer button, show the refresh indicator and
 * start a background fetch. fetchNewData asks from offset zero and replaces the rows, while
 * fetchOldData asks from the current row count and appends to them. Results come back through
 * addData or refreshComplete on the UI thread, which update the adapter, decide whether the "more"
 * footer is shown and enable the button again. Tapping a row opens GuideDetailAct_ with that
 * document's view address.
 */
package com.zennotec.susong51.mobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.GuideDetailAct_;
import com.zennotec.susong51.mobile.cache.FyCache;
import com.zennotec.susong51.mobile.logic.DocPublicLogic;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.view.IRefreshable;
import com.zennotec.susong51.mobile.view.MultiSpinner;
import com.zennotec.susong51.mobile.view.NewsViewBinder;
import com.zennotec.susong51.mobile.utils.SSWYConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@EFragment(R.layout.frag_doc_public)
public class DocPublicFrag extends SherlockFragment implements IRefreshable {
	/**
	 * Filled from a string resource and passed to the detail screen as its title extra.
	 */
	@StringRes(R.string.tab_title_doc_public)
	String title;

	@ViewById(R.id.list_news)
	PullToRefreshListView lvNewsList;

	@ViewById
	MultiSpinner spWslb, spAjlb;

	@Bean
	FyCache fyCache;

	@Bean
	NetUtils netUtils;

	@Bean
	DocPublicLogic docPublicLogic;

	/**
	 * Backing list of the adapter; it changes only in _addData on the UI thread, followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> dataList;
	private SimpleAdapter listAdapter;
	/**
	 * Created in init but attached only when refreshData finds enough rows; it stays disabled
	 * while any fetch is running.
	 */
	private Button btnMore;

	/**
	 * Passed to setItems as the text for spAjlb; WSLB_ALL plays the same role for spWslb.
	 */
	private static final String AJLB_ALL = "选案件类别";
	/**
	 * The order matters: onItemsSelected maps selected[i] to AJLB_LIST.get(i), so this list must
	 * match the items given to the spinner.
	 */
	private static final List<String> AJLB_LIST = new ArrayList<String>() {
		{
			add("民事");
			add("刑事");
			add("行政");
			add("执行");
			add("赔偿");
		}
	};

	private static final String WSLB_ALL = "选文书类别";
	private static final List<String> WSLB_LIST = new ArrayList<String>() {
		{
			add("判决书");
			add("裁定书");
		}
	};

	// 用于多选过滤
	private List<String> select_ajlb;
	/**
	 * Each list holds the chosen entries in list order; an empty list means no filter, and the
	 * getters then return an empty string.
	 */
	private List<String> select_wslb;

	public DocPublicFrag() {
		super();

		// Created in the constructor so the lists exist before any spinner listener or getter
		// reads them.
		select_ajlb = new ArrayList<String>();
		select_wslb = new ArrayList<String>();

		dataList = new ArrayList<Map<String, Object>>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem itemRefresh = menu.add(R.string.refresh).setIcon(
				R.drawable.action_btn_refresh);
		itemRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		itemRefresh
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// A manual refresh always reloads from the first page.
						refreshNew();
						return true;
					}
				});
	}

	@AfterViews
	void initFilter() {
		spAjlb.setItems(AJLB_LIST, AJLB_ALL,
				new MultiSpinner.MultiSpinnerListener() {
					@Override
					public void onItemsSelected(boolean[] selected) {
						// The selection is rebuilt from scratch each time; for example {true,
						// false, true} keeps AJLB_LIST entries 0 and 2, and refreshNew then
						// reloads from offset zero.
						select_ajlb.clear();
						for (int i = 0; i < selected.length; i++) {
							if (selected[i]) {
								select_ajlb.add(AJLB_LIST.get(i));
							}
						}

						refreshNew();
					}
				});

		spWslb.setItems(WSLB_LIST, WSLB_ALL,
				new MultiSpinner.MultiSpinnerListener() {
					@Override
					public void onItemsSelected(boolean[] selected) {
						select_wslb.clear();
						for (int i = 0; i < selected.length; i++) {
							if (selected[i]) {
								select_wslb.add(WSLB_LIST.get(i));
							}
						}

						refreshNew();
					}
				});
	}

	@AfterViews
	void init() {
		TextView vEmpty = (TextView) getActivity().getLayoutInflater().inflate(
				R.layout.list_emptyview, null);
		// Shown by the list while dataList is empty.
		vEmpty.setText(getString(R.string.no_docs));
		lvNewsList.setEmptyView(vEmpty);

		// Each key in a row map fills the view at the same position in the id array;
		// NewsViewBinder takes part in binding these values.
		listAdapter = new SimpleAdapter(getActivity(), dataList,
				R.layout.list_news_item, new String[] { "title", "updateTime",
						"jbfy", "thumbs" }, new int[] {
						R.id.itemCaption, R.id.itemPublishTime,
						R.id.itemSource, R.id.itemThumbs });
		listAdapter.setViewBinder(new NewsViewBinder());
		lvNewsList.getRefreshableView().setAdapter(listAdapter);

		lvNewsList.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						@SuppressWarnings("unchecked")
						Map<String, Object> rowData = (Map<String, Object>) parent
								.getItemAtPosition(position);
						// The address is the server address plus "cpws/paperView.htm?id=" and the
						// row's id, for example an id of 42 gives "...cpws/paperView.htm?id=42".
						String url = netUtils.getServerAddress()
								+ String.format("cpws/paperView.htm?id=%s",
										rowData.get("id"));

						Intent intent = new Intent(getActivity(),
								GuideDetailAct_.class);
						intent.putExtra("title", title);
						intent.putExtra("type", 5);
						intent.putExtra("url", url);
						intent.putExtra("docTitle", (String) rowData.get("title"));
						startActivity(intent);

						getActivity().overridePendingTransition(
								R.anim.slide_left_in, R.anim.slide_left_out);
					}
				});

		lvNewsList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() { // 下拉刷新
							@Override
							public void onRefresh(
									PullToRefreshBase<ListView> refreshView) {
								// refreshNew calls setRefreshing(true), which puts the list in
								// MANUAL_REFRESHING; skipping that state stops a refresh started
								// in code from starting a second fetch, while a pull by the user
								// still starts one.
								if (refreshView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
									refreshNew();
								}
							}
						});

		// Not attached here; refreshData adds it as a footer when a full batch is present.
		btnMore = new Button(getActivity());
		btnMore.setText(R.string.more);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshOld();
			}
		});

		// Runs 200 ms later on the UI thread, after the list and the footer button are ready.
		initData();
	}

	@UiThread(delay = 200) // 延迟200毫秒
	void initData() {
		refreshNew();
	}

	/**
	 * 刷新获取新的文书列表
	 */
	private void refreshNew() {
		// Disabled so that a "more" fetch cannot overlap this one; _refreshComplete enables it
		// again.
		btnMore.setEnabled(false);
		// true also scrolls the header into view.
		setRefreshing(true);

		fetchNewData();
	}

	private String getAjlb() {
		// 选案件类别
		String ajlb = "";
		// Example: with two entries X and Y the builder holds "X,Y," and removing the last
		// character gives "X,Y"; getWslb follows the same steps.
		if (!select_ajlb.isEmpty()) {
			StringBuilder sbAjlb = new StringBuilder();
			for (String item : select_ajlb) {
				sbAjlb.append(item).append(",");
			}
			sbAjlb.deleteCharAt(sbAjlb.length() - 1);
			ajlb = sbAjlb.toString();
		}

		return ajlb;
	}

	private String getWslb() {
		// 选文书类别
		String wslb = "";
		if (!select_wslb.isEmpty()) {
			StringBuilder sbWslb = new StringBuilder();
			for (String item : select_wslb) {
				sbWslb.append(item).append(",");
			}
			sbWslb.deleteCharAt(sbWslb.length() - 1);
			wslb = sbWslb.toString();
		}

		return wslb;
	}

	@Background
	void fetchNewData() {

		String selectFyId = fyCache.getSelectFyId();
		// With no id, the user sees a message and the list is replaced by an empty one, which also
		// removes the footer.
		if (StringUtils.isBlank(selectFyId)) {
			showMsg(getString(R.string.no_search_docs));
			addData(Collections.<Map<String, Object>> emptyList(), true);
			return;
		}

		List<Map<String, Object>> result = docPublicLogic.searchDoc(
				selectFyId, getAjlb(), getWslb(), 0);
		// A null result counts as a failure: refreshComplete(false) stops the indicator and
		// enables the button again without changing the list.
		if (result != null) {
			addData(result, true);
		} else {
			refreshComplete(false);
		}
	}

	/**
	 * 获取更多文书列表
	 */
	private void refreshOld() {
		btnMore.setEnabled(false);
		// false shows the indicator without scrolling the list back to the top.
		setRefreshing(false);

		fetchOldData();
	}

	@Background
	void fetchOldData() {
		// The offset is the current row count; for example, with 20 rows loaded the next request
		// starts at 20.
		List<Map<String, Object>> result = docPublicLogic.searchDoc(
				fyCache.getSelectFyId(), getAjlb(), getWslb(), dataList
						.size());
		if (result != null) {
			addData(result, false);
		} else {
			refreshComplete(false);
		}
	}

	@Override
	public void refresh() {
		refreshNew();
	}

	private void setRefreshing(boolean doScroll) {
		lvNewsList.setRefreshing(doScroll);
	}

	@UiThread
	void addData(List<Map<String, Object>> docList, boolean isClear) {
		_addData(docList, isClear);
	}

	/**
	 * 增加数据
	 * 
	 * @param docList
	 * @param isClear
	 */
	private void _addData(List<Map<String, Object>> docList, boolean isClear) {
		// isClear is true for a fresh load, which replaces the rows, and false for "more", which
		// appends to them.
		if (isClear) {
			dataList.clear();
		}

		dataList.addAll(docList);

		_refreshComplete(true);
	}

	@UiThread
	void refreshComplete(boolean isRefresh) {
		_refreshComplete(isRefresh);
	}

	private void _refreshComplete(boolean isRefresh) {
		// Only a successful result rebuilds the footer and the adapter; a failure skips straight
		// to enabling the button and ending the refresh.
		if (isRefresh) {
			refreshData();
		}

		btnMore.setEnabled(true);
		lvNewsList.onRefreshComplete();
	}

	private void refreshData() {
		lvNewsList.getRefreshableView().removeFooterView(btnMore);
		// The footer is removed first so it is never added twice, then shown again only when the
		// total row count has reached DOC_MAX_BATCH_COUNT.
		if (dataList.size() >= SSWYConstants.DOC_MAX_BATCH_COUNT) { // 有更多
			lvNewsList.getRefreshableView().addFooterView(btnMore);
		} else {
			lvNewsList.getRefreshableView().removeFooterView(btnMore);
		}

		listAdapter.notifyDataSetChanged();
	}

	@UiThread
	void showMsg(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
