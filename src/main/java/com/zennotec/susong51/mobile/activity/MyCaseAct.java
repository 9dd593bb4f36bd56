/*
 * Lists cases in two tabs, zb and ls, fetched page by page through AjInteract, and opens a detail
 * screen for a tapped case. Each tab keeps its own page number and its own list, and isCurrZb
 * picks which one item clicks, refresh and paging use. Loading page 1 replaces the tab's list and
 * adapter. Tapping a null row asks for the next page, drops the null entries, appends the new rows
 * to the kept list and rebuilds the adapter. Switching to the ls tab shows the search box, whose
 * text is sent as the keyword, and switching back hides it.
 */
package com.zennotec.susong51.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.forzuigao.AjInteract;
import com.zennotec.susong51.mobile.utils.NetUtils;

import java.util.List;
import java.util.Map;

@EActivity(R.layout.activity_mycase)
public class MyCaseAct extends BaseActivity {
	@ViewById(R.id.aj_list)
	ListView ajList;
	@ViewById(R.id.zblayout)
	View preMview;
	@ViewById(R.id.lsaj_tv)
	TextView lstv;
	@ViewById(R.id.zbaj_tv)
	TextView zbtv;
	@ViewById(R.id.search_commt)
	View searchCommt;
	@ViewById(R.id.txtSearch)
	EditText txtSearch;
	@ViewById(R.id.search_layout)
	View searchLayout;
	@ViewById(R.id.nodata_tips)
	TextView nodataTips;

	@Bean
	NetUtils netUtils;

	/**
	 * True while the zb tab is shown; starts true because the screen opens on that tab.
	 */
	private boolean isCurrZb = true;
	/**
	 * Page numbers of the two tabs; each is reset to 1 on a page-1 load and raised by one per
	 * load-more.
	 */
	private int zbPage, lsPage;
	/**
	 * The keyword of the history tab's page 1, which its later pages keep.
	 */
	private String lsKeyword;
	private AjInteract ajInter;

	/**
	 * The lists behind the adapters; load-more changes them in place, so each must first be set by
	 * a non-empty page 1.
	 */
	private List<Map<String, String>> zbAjdataAll;
	private List<Map<String, String>> lsAjdataAll;

	@AfterViews
	void initActionBar() {
		ActionBar actionBar = getCustomActionBar();
		setTitle(actionBar, R.string.name_ajcx);
		showButtonRefresh(actionBar);
		showButtonBack(actionBar);
		// AjInteract needs netUtils and signDialog, so it is made here, after injection and before
		// the first fetch.
		ajInter = new AjInteract(netUtils, this, signDialog);
		getZbajData();

		ajList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ajList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> map;
				if (isCurrZb) {
					map = zbAjdataAll.get(position);
				} else {
					map = lsAjdataAll.get(position);
				}
				// A null entry is the row the adapter draws as "load more"; tapping it fetches the
				// next page of the current tab instead of opening a detail.
				if (map == null) {
					if (isCurrZb) {
						getMoreZbaj();
					} else {
						getMoreLsaj();
					}
					return;
				}
				Intent itt = new Intent();
				itt.setClass(MyCaseAct.this, AjDetailAct_.class);
				// The detail screen receives the case's "bh" value under the key "ah".
				itt.putExtra("ah", map.get("bh"));
				startActivity(itt);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});

		searchCommt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLsajData();
			}
		});
	}

	@Override
	public void onRefreshData() {
		// Refresh reloads page 1 of whichever tab is shown, dropping any pages already appended.
		if (isCurrZb) {
			getZbajData();
		} else {
			getLsajData();
		}
	}

	public void onZbajClick(View v) {
		// preMview holds the tab view now selected, so tapping the tab already shown does nothing.
		if (preMview != v) {
			zbtv.setTextColor(Color.parseColor("#ff6500"));
			lstv.setTextColor(Color.parseColor("#cccccc"));
			v.setBackgroundResource(R.drawable.corner_top_style);
			preMview.setBackgroundDrawable(null);
			preMview = v;
			getZbajData();
			isCurrZb = true;
			searchLayout.setVisibility(View.GONE);
		}
	}

	public void onLsajClick(View v) {
		if (preMview != v) {
			lstv.setTextColor(Color.parseColor("#ff6500"));
			zbtv.setTextColor(Color.parseColor("#cccccc"));
			v.setBackgroundResource(R.drawable.corner_top_style);
			preMview.setBackgroundDrawable(null);
			preMview = v;
			getLsajData();
			isCurrZb = false;
			searchLayout.setVisibility(View.VISIBLE);

		}
	}

	private void getZbajData() {
		zbPage = 1;
		showSignDialog("获取在办案件");
		ajInter.getZbajData(new AjInteract.DataCallback() {
			@Override
			public void onDataDone(List<Map<String, String>> data) {
				signDialog.dismiss();
				// On an empty or null page 1 the list is hidden and zbAjdataAll keeps its earlier
				// value.
				if (data == null || data.size() == 0) {
					nodataTips.setVisibility(View.VISIBLE);
					ajList.setVisibility(View.GONE);
					return;
				}
				nodataTips.setVisibility(View.GONE);
				ajList.setVisibility(View.VISIBLE);
				AjAdapter ajAdpter = new AjAdapter(MyCaseAct.this, R.layout.list_aj_item, R.id.ajmc, data);
				ajList.setAdapter(ajAdpter);
				zbAjdataAll = data;

			}
		}, zbPage);
	}

	private void getLsajData() {
		lsPage = 1;
		showSignDialog("获取历史案件");
		// The search box is read on every page-1 load, so refresh and the search button both use
		// its current text; an empty box sends an empty keyword.
		String keyword = txtSearch.getText().toString();
		lsKeyword = keyword;
		ajInter.getLsajData(new AjInteract.DataCallback() {
			@Override
			public void onDataDone(List<Map<String, String>> data) {
				signDialog.dismiss();
				if (data == null || data.size() == 0) {
					nodataTips.setVisibility(View.VISIBLE);
					ajList.setVisibility(View.GONE);
					return;
				}
				ajList.setVisibility(View.VISIBLE);
				nodataTips.setVisibility(View.GONE);
				AjAdapter ajAdpter = new AjAdapter(MyCaseAct.this, R.layout.list_aj_item, R.id.ajmc, data);
				ajList.setAdapter(ajAdpter);
				lsAjdataAll = data;
			}
		}, lsPage, keyword);
	}

	class AjAdapter extends ArrayAdapter<Map<String, String>> {
		private List<Map<String, String>> objects;
		LayoutInflater inflater;

		public AjAdapter(Context context, int resource, int textViewResourceId, List<Map<String, String>> objects) {
			super(context, resource, textViewResourceId, objects);
			this.objects = objects;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views can be recycled between case rows and the load-more row, so each branch below
			// sets all three visibilities.
			Map<String, String> map = objects.get(position);
			View view = null;
			// ArrayAdapter.getView calls toString on the item to fill R.id.ajmc, which throws for
			// a null entry; the row is then inflated directly.
			try {
				view = super.getView(position, convertView, parent);
			} catch (NullPointerException e) {
				view = inflater.inflate(R.layout.list_aj_item, null);
			}
			if (map == null) {
				view.findViewById(R.id.ajitem).setVisibility(View.GONE);
				view.findViewById(R.id.loadmoreitem).setVisibility(View.VISIBLE);
				view.findViewById(R.id.divider).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.ajitem).setVisibility(View.VISIBLE);
				view.findViewById(R.id.loadmoreitem).setVisibility(View.GONE);
				view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
				TextView ajmc = (TextView) view.findViewById(R.id.ajmc);
				TextView ajzt = (TextView) view.findViewById(R.id.ajzt);
				TextView larq = (TextView) view.findViewById(R.id.larq);
				ajmc.setText(map.get("ajmc"));
				ajzt.setText(map.get("ajzt"));
				larq.setText(map.get("larq"));
			}

			return view;
		}
	}

	private void getMoreZbaj() {
		zbPage++;
		showSignDialog("获取更多在办案件");
		ajInter.getZbajData(new AjInteract.DataCallback() {
			@Override
			public void onDataDone(List<Map<String, String>> data) {
				signDialog.dismiss();
				// The size is taken before null rows are removed: with 20 cases and one null row,
				// dataSize is 21, and after the merge the list scrolls to position 21.
				int dataSize = zbAjdataAll.size();
				// remove(null) drops one null per call and returns false once none is left, so the
				// loop clears them all.
				while (zbAjdataAll.remove(null))
					;
				// A null page only removes the null rows, so no load-more row is left to tap.
				if (data != null)
					zbAjdataAll.addAll(data);
				AjAdapter ajAdpter = new AjAdapter(MyCaseAct.this, R.layout.list_aj_item, R.id.ajmc, zbAjdataAll);
				ajList.setAdapter(ajAdpter);
				ajList.setSelection(dataSize);
			}
		}, zbPage);

	}

	private void getMoreLsaj() {
		lsPage++;
		showSignDialog("获取更多历史案件");
		// Later pages use the keyword of page 1, even when the search box was edited since.
		ajInter.getLsajData(new AjInteract.DataCallback() {
			@Override
			public void onDataDone(List<Map<String, String>> data) {
				// Unlike the zb path, the dialog here is dismissed only after the list is rebuilt.
				int dataSize = lsAjdataAll.size();
				while (lsAjdataAll.remove(null))
					;
				if (data != null)
					lsAjdataAll.addAll(data);
				AjAdapter ajAdpter = new AjAdapter(MyCaseAct.this, R.layout.list_aj_item, R.id.ajmc, lsAjdataAll);
				ajList.setAdapter(ajAdpter);
				ajList.setSelection(dataSize);
				signDialog.dismiss();
			}
		}, lsPage, lsKeyword);

	}

}
