/*
 * Shows a scrollable list of court sections, one per subscribed FyInfo from fyCache, each with a
 * four-column grid of channels loaded through guideLogic. On view setup, init registers
 * pull-to-refresh, builds the sections from what guideLogic already holds, and schedules a refresh
 * 200 ms later. A refresh shows the spinner, asks guideLogic to fetch each court's channel list
 * off the UI thread, updates or adds the matching section, then stops the spinner. Sections are
 * found again by tagging each view with its court id. Tapping a channel replaces this fragment
 * with a channel list fragment on the back stack.
 */
package com.zennotec.susong51.mobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.FyCache;
import com.zennotec.susong51.mobile.logic.GuideLogic;
import com.zennotec.susong51.mobile.pojo.ChannelInfo;
import com.zennotec.susong51.mobile.pojo.FyInfo;
import com.zennotec.susong51.mobile.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EFragment(R.layout.frag_guide_court)
public class GuideCourtFrag extends SherlockFragment {

    /**
     * Grid adapter that draws one-pixel separators by padding each cell's border frame on its
     * right and bottom. Example with COL_NUM 4 and 10 cells: the last row is (10-1)/4 = 2, so
     * positions 8 and 9 lose the bottom padding; positions 3 and 7 lose the right padding;
     * position 9 keeps its right padding of 1.
     */
    private static class BorderGridAdapter extends SimpleAdapter {

        private static int BORDER_WIDTH = 1;

        public BorderGridAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cell layout must contain a FrameLayout with id border, or the cast or setPadding
            // fails.
            View cellView = super.getView(position, convertView, parent);
            FrameLayout borderLayout = (FrameLayout) cellView
                    .findViewById(R.id.border);
            // Cells in the last row and last column get no bottom/right border
            int left = 0, right = BORDER_WIDTH, top = 0, bottom = BORDER_WIDTH;
            int cnt = getCount();
            // Integer division gives the row index; a match with the last item's row marks the
            // bottom row, even when it is only partly filled.
            if (position / COL_NUM == (cnt - 1) / COL_NUM) {
                bottom = 0;
            }
            if (position % COL_NUM == COL_NUM - 1) {
                right = 0;
            }
            borderLayout.setPadding(left, top, right, bottom);
            return cellView;
        }
    }

    /**
     * Column count used for the border maths; it has to match the column count the grid layout
     * declares, or the borders land on the wrong cells.
     */
    private static final int COL_NUM = 4;
    @ViewById
    ViewGroup container;
    @ViewById
    PullToRefreshScrollView refreshView;
    @FragmentArg
    String title;
    @Bean
    FyCache fyCache;
    @Bean
    GuideLogic guideLogic;

    private FragmentActivity activity;
    private TextView tvTitle;
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        // tvTitle is set in initActionBar once the view exists, which comes before onResume; if it
        // is still null here, this line throws.
        tvTitle.setText(title);
        super.onResume();
    }

    @AfterViews
    void initActionBar() {
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        // The action bar must already use a custom view that contains tvTitle; the title text is
        // only written to it in onResume.
        tvTitle = (TextView) actionBar.getCustomView()
                .findViewById(R.id.tvTitle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds a refresh button that always shows in the action bar and starts the same refresh as
        // pulling the list.
        MenuItem itemRefresh = menu.add(R.string.refresh).setIcon(
                R.drawable.action_btn_refresh);
        itemRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemRefresh
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        refresh();
                        return true;
                    }
                });
    }

    @AfterViews
    void init() {
        activity = getActivity();
        // activity and inflater are cached here because initCourts and the click handler need
        // them, so init must run before either.
        inflater = activity.getLayoutInflater();
        refreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // refresh() puts the view into the manual refreshing state before it
                        // fetches, so this check keeps a listener call in that state from starting
                        // a second fetch.
                        if (refreshView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                            refresh();
                        }
                    }
                });
        initCourts();
        delayRefresh();
    }

    void initCourts() {
        // Rebuilds every section from scratch, so calling it again drops the old section views
        // instead of adding duplicates.
        container.removeAllViews();
        for (FyInfo fyInfo : fyCache.getAllSubscribeFy()) {
            View vCourt = inflater.inflate(R.layout.view_guide_court, null);
            // The court id tag lets fetchData find this section again with findViewWithTag.
            vCourt.setTag(fyInfo.getId());
            TextView tvFyName = (TextView) vCourt.findViewById(R.id.tvFyName);
            tvFyName.setText(fyInfo.getName());
            container.addView(vCourt);
            initCourtChannel(vCourt, fyInfo.getId());
        }
    }

    /**
     * The 200 ms delay lets the first build from existing data appear before the refresh spinner
     * and network fetch start.
     */
    @UiThread(delay = 200)
    void delayRefresh() {
        refresh();
    }

    @UiThread
    void initCourtChannel(View vCourt, String fyId) {
        // The loading bar is hidden and the grid shown whether or not channels exist; an empty
        // list then hides the whole section.
        vCourt.findViewById(R.id.pbLoading).setVisibility(View.GONE);
        vCourt.findViewById(R.id.gvChannelList).setVisibility(View.VISIBLE);
        final GridView gvChannelList = (GridView) vCourt
                .findViewById(R.id.gvChannelList);
        List<ChannelInfo> channelList = guideLogic.getChannelList(fyId);
        if (!channelList.isEmpty()) {
            vCourt.setVisibility(View.VISIBLE);
            List<Map<String, Object>> cells = new ArrayList<Map<String, Object>>();
            for (ChannelInfo channelInfo : channelList) {
                Map<String, Object> cell = new HashMap<String, Object>();
                // "id" is not bound to any view; it is kept in the cell map only so the click
                // handler can pass it to the list fragment.
                cell.put("id", channelInfo.getId());
                cell.put("icon", ImageUtils.getIconByReflect(
                        channelInfo.getIcon(), R.drawable.fy_icon_default));
                cell.put("title", channelInfo.getName());
                cells.add(cell);
            }
            SimpleAdapter dataAdapter = new BorderGridAdapter(activity, cells,
                    R.layout.view_court_guide_cell, new String[] {
                            "icon", "title" }, new int[] { R.id.icon,
                            R.id.title });
            gvChannelList.setAdapter(dataAdapter);
            gvChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    ListAdapter adapter = (ListAdapter) parent
                            .getAdapter();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> data = (Map<String, Object>) adapter
                            .getItem(position);
                    FragmentManager fragManager = activity
                            .getSupportFragmentManager();
                    FragmentTransaction ft = fragManager.beginTransaction();
                    // The four animations are used for enter, exit, and for the pop enter and pop
                    // exit when the user goes back.
                    ft.setCustomAnimations(R.anim.slide_left_in,
                            R.anim.slide_left_out, R.anim.slide_right_in,
                            R.anim.slide_right_out);
                    // Putting the transaction on the back stack makes Back return to this court
                    // grid instead of leaving the activity.
                    ft.addToBackStack(null);
                    Fragment frag = new GuideListFrag_();
                    Bundle args = new Bundle();
                    args.putString("channelId", (String) data.get("id"));
                    args.putString("title", (String) data.get("title"));
                    frag.setArguments(args);
                    // getId() is the container this fragment was added to, so the list fragment
                    // takes its place in the same slot.
                    ft.replace(getId(), frag);
                    ft.commit();
                }
            });
            dataAdapter.notifyDataSetChanged();
        } else {
            vCourt.setVisibility(View.GONE);
        }
    }

    @UiThread
    void refreshUI() {
        initCourts();
    }

    /**
     * Shows the spinner first, then starts the fetch; refreshComplete hides it again once every
     * court has been tried.
     */
    void refresh() {
        refreshView.setRefreshing(true);
        fetchData();
    }

    @Background
    void fetchData() {
        for (FyInfo fyInfo : fyCache.getAllSubscribeFy()) {
            // Only courts whose fetch returns true get their section updated; any other court
            // keeps the section it already had.
            if (guideLogic.fetchChannelList(fyInfo.getId())) {
                // A court subscribed since the last build has no tagged view yet, so one is
                // inflated here with its name filled in.
                View vCourt = container.findViewWithTag(fyInfo.getId());
                if (vCourt == null) {
                    vCourt = inflater.inflate(R.layout.view_guide_court, null);
                    vCourt.setTag(fyInfo.getId());
                    TextView tvFyName = (TextView) vCourt
                            .findViewById(R.id.tvFyName);
                    tvFyName.setText(fyInfo.getName());
                    // Views are added on the UI thread, ahead of the initCourtChannel posted below.
                    final View vNewCourt = vCourt;
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            container.addView(vNewCourt);
                        }
                    });
                }
                initCourtChannel(vCourt, fyInfo.getId());
            }
        }
        // Runs after the loop whatever each fetch returned, so the spinner always stops, even if
        // no court was updated.
        refreshComplete();
    }

    @UiThread
    void refreshComplete() {
        _refreshComplete();
    }

    private void _refreshComplete() {
        refreshView.onRefreshComplete();
    }
}
