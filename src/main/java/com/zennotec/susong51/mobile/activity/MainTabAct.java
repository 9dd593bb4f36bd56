/*
 * Shows five court-information sections as action bar tabs over one content frame. Once the layout
 * is set, init loads the court cache and switches the bar to tab mode, but the tabs are built only
 * after the channel update returns. Each tab's listener holds its own fragment, which is built on
 * first selection and afterwards only shown or hidden.
 */
package com.zennotec.susong51.mobile.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.FyCache;
import com.zennotec.susong51.mobile.fragment.CourtNewsFrag_;
import com.zennotec.susong51.mobile.fragment.CourtWorkFrag_;
import com.zennotec.susong51.mobile.fragment.DocPublicFrag_;
import com.zennotec.susong51.mobile.fragment.LitigateGuideFrag_;
import com.zennotec.susong51.mobile.fragment.MyCaseFrag_;
import com.zennotec.susong51.mobile.logic.NewsLogic;
import com.zennotec.susong51.mobile.view.IRefreshable;

/**
 * 法院信息：法院动态、法院工作、文书公开、诉讼指南、我的案件，以ActionBar标签切换
 */
@EActivity(R.layout.activity_main_tab)
public class MainTabAct extends SherlockFragmentActivity {

	/**
	 * Court cache, which init loads before any tab fragment is created.
	 */
	@Bean
	FyCache fyCache;

	@Bean
	NewsLogic newsLogic;

	/**
	 * Runs once the layout is set. The tab bar stays empty until initTabs runs after the
	 * background update.
	 */
	@AfterViews
	void init() {
		// 从库中载入法院及订阅法院，各列表按订阅法院取数
		fyCache.load();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// 法院工作按本地频道建按钮，所以先更新频道再建标签
		updateChannelList();
	}

	/**
	 * Runs on a background thread. initTabs is reached only if newsLogic.updateChannelList returns
	 * normally; a RuntimeException skips it, and no tabs are added.
	 */
	@Background
	void updateChannelList() {
		newsLogic.updateChannelList();
		initTabs();
	}

	/**
	 * Runs on the UI thread, since it changes the action bar.
	 */
	@UiThread
	void initTabs() {
		ActionBar actionBar = getSupportActionBar();
		// 第一个加入的标签自动选中
		addTab(actionBar, R.string.tab_title_courtnews, CourtNewsFrag_.class);
		addTab(actionBar, R.string.tab_title_courtwork, CourtWorkFrag_.class);
		addTab(actionBar, R.string.tab_title_doc_public, DocPublicFrag_.class);
		addTab(actionBar, R.string.tab_title_litigate_guide, LitigateGuideFrag_.class);
		addTab(actionBar, R.string.tab_title_mycase, MyCaseFrag_.class);
	}

	private void addTab(ActionBar actionBar, int title, Class<? extends Fragment> clazz) {
		// Each tab gets its own TabListener and so its own fragment. The title is a string
		// resource id.
		Tab tab = actionBar.newTab().setText(title).setTabListener(new TabListener(clazz));
		actionBar.addTab(tab);
	}

	/**
	 * 首次选中时加入fragment，之后只显示或隐藏；再次点选当前标签时刷新
	 */
	private class TabListener implements ActionBar.TabListener {

		private final Class<? extends Fragment> clazz;

		private Fragment fragment;

		public TabListener(Class<? extends Fragment> clazz) {
			this.clazz = clazz;
		}

		@Override
		public void onTabSelected(Tab tab, FragmentTransaction ft) {
			if (fragment == null) {
				// Fragment.instantiate builds the class by name, so the class needs a public
				// no-argument constructor.
				fragment = Fragment.instantiate(MainTabAct.this, clazz.getName());
				ft.add(R.id.frame_main_content, fragment);
			} else {
				ft.show(fragment);
			}
		}

		@Override
		public void onTabUnselected(Tab tab, FragmentTransaction ft) {
			// Nothing to hide if this tab was never selected.
			if (fragment != null) {
				ft.hide(fragment);
			}
		}

		@Override
		public void onTabReselected(Tab tab, FragmentTransaction ft) {
			// A null fragment, or one that is not IRefreshable, ignores the repeat tap.
			if (fragment instanceof IRefreshable) {
				((IRefreshable) fragment).refresh();
			}
		}
	}
}
