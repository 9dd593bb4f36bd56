package com.zennotec.susong51.mobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.readystatesoftware.viewbadger.BadgeView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.AjcxAjAct_;
import com.zennotec.susong51.mobile.activity.msg.MsgCenterAct_;
import com.zennotec.susong51.mobile.cache.LoginCache;
import com.zennotec.susong51.mobile.logic.AjcxLogic;
import com.zennotec.susong51.mobile.logic.MsgLogic;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils;
import com.zennotec.susong51.mobile.utils.SSWYConstants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the case list from ajcxLogic's local query and refreshes it from the server. Pages are 10
 * rows each, and ajOffset tracks how many rows beyond the first page have been read.
 */
@EFragment(R.layout.fragment_mycase)
public class MyCaseFrag extends SherlockFragment {

    @ViewById(R.id.list_aj)
    PullToRefreshListView ajListView = null;

    @Bean
    NetworkStateUtils networkUtils = null;

    @Bean
    LoginCache loginCache;

    @Bean
    NetUtils netUtils;

    @Bean
    AjcxLogic ajcxLogic;

    @Bean
    MsgLogic msgLogic;

    @StringRes(R.string.ajcx_loading)
    String AJ_LOADING;

    @StringRes(R.string.ajcx_nologin_error)
    String NOLOGIN_ERROR;

    @StringRes(R.string.mycase_nologin_error)
    String MYCASE_NOLOGIN_ERROR;
    
    @StringRes(R.string.no_login_dzsd)
    String NOLOGIN_DZSD;

    @StringRes(R.string.msg_nologin_error)
    String MSG_NOLOGIN_ERROR;

    private List<Map<String, Object>> cells = new ArrayList<Map<String, Object>>();
    private SimpleAdapter ajListAdapter = null;
    private List<Map<String, Object>> ajDataList = new ArrayList<Map<String, Object>>();
    private Button btnMore = null;
    private ImageView msgCenterIcon = null;
    private BadgeView msgCountView = null;
    private int ajOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The adapter does not exist yet, so this only fills ajDataList and sends no change
        // notification.
        initDataList(true);
        // btnMore and ajListView are set only in init(), which runs after the view exists. The 200
        // ms delayed post moves the first refresh past that point.
        delayRefresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final MenuItem itemRefresh = menu.add(R.string.refresh).setIcon(R.drawable.action_btn_refresh);
        itemRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = true;
                // Refresh needs a logged-in user; otherwise it shows a hint and reports the click
                // as unhandled.
                if (loginCache.isLogin()) {
                    refreshLatest();
                } else {
                    showMsg(MYCASE_NOLOGIN_ERROR, 1);
                    result = false;
                }
                return result;
            }
        });

        // 消息中心图标，右上角显示未读消息数
        final MenuItem itemMsg = menu.add(R.string.msg_center);
        itemMsg.setActionView(R.layout.actionbar_msg_center);
        itemMsg.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        msgCenterIcon = (ImageView) itemMsg.getActionView().findViewById(R.id.img_msg_center);
        msgCenterIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loginCache.isLogin()) {
                    FragmentActivity curAct = getActivity();
                    curAct.startActivity(new Intent(curAct, MsgCenterAct_.class));
                    curAct.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else {
                    showMsg(MSG_NOLOGIN_ERROR, 1);
                }
            }
        });
        msgCountView = new BadgeView(getActivity(), msgCenterIcon);
        fetchMsgCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从消息中心返回时重新取未读消息数
        if (msgCountView != null) {
            fetchMsgCount();
        }
    }

    /** 取未读消息数 */
    @Background
    void fetchMsgCount() {
        showMsgCount(msgLogic.reqMsgCount());
    }

    /** 有未读消息时在图标上显示其数目，否则隐藏 */
    @UiThread
    void showMsgCount(int count) {
        if (count > 0) {
            msgCountView.setText(String.valueOf(count));
            msgCountView.show();
        } else {
            msgCountView.hide();
        }
    }

    private void initDataList(boolean clear) {
        if (clear) {
            ajDataList.clear();
            ajOffset = 0;
        }
        // Reads locally from ajOffset onward. With clear=true the list restarts from offset 0.
        ajDataList.addAll(ajcxLogic.queryAjList(ajOffset));
        if (ajListAdapter != null) ajListAdapter.notifyDataSetChanged();
    }

    @UiThread(delay = 200)
    void delayRefresh() {
        refreshLatest();
    }

    @AfterViews
    void init() {
        final FragmentActivity curAct = getActivity();
        TextView vEmpty = (TextView) getActivity() .getLayoutInflater().inflate(R.layout.list_emptyview, null);
        vEmpty.setText(R.string.ajcx_no_aj);
        ajListView.setEmptyView(vEmpty);
        // 列表模式
        ajListAdapter = new SimpleAdapter(curAct, ajDataList, R.layout.ajcx_ajlist_item, new String[] { "ajmc", "ajjzjd" }, new int[] {
                R.id.tv_item_aj_name, R.id.tv_item_aj_jzjd });
        ajListView.getRefreshableView().setAdapter(ajListAdapter);
        ajListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count one header row of the pull-to-refresh list ahead of the data, so
                // position 1 is ajDataList index 0.
                Map<String, Object> data = ajDataList.get(position - 1);
                Intent it = new Intent(curAct, AjcxAjAct_.class);
                it.putExtra("ajId", (String) data.get("id"));
                it.putExtra("ajmc", (String) data.get("ajmc"));
                curAct.startActivity(it);
                curAct.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                MobclickAgent.onEvent(curAct, "ajDetail");
            }
        });
        ajListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
           @Override
           public void onRefresh(PullToRefreshBase<ListView> refreshView) {
               // setRefreshing() in refreshLatest() also fires this listener in MANUAL_REFRESHING
               // state. Without this check, each refresh would start a second fetch.
               if (refreshView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                   refreshLatest();
               }
           }
        });
        btnMore = new Button(curAct);
        btnMore.setText(R.string.more);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshMore();
            }
        });
    }

    /**
     * 下拉刷新
     */
    private void setRefreshing(boolean doScroll) {
        ajListView.setRefreshing(doScroll);
    }

    void endRefresh() {
        // Removing first keeps the footer from being added twice across refreshes.
        ajListView.getRefreshableView().removeFooterView(btnMore);
        // The "more" footer appears only when at least one full page of 10 rows is loaded. This
        // also guarantees refreshMore() never sees an empty list.
        if (ajDataList.size() >= SSWYConstants.AJ_MAX_BATCH_COUNT) {
            ajListView.getRefreshableView().addFooterView(btnMore);
        } else {
            ajListView.getRefreshableView().removeFooterView(btnMore);
        }
        btnMore.setEnabled(true);
        ajListView.onRefreshComplete();
    }

    /** 刷新最新案件列表 */
    private void refreshLatest() {
        // Disabled until endRefresh(), so a "more" request cannot overlap a running fetch.
        btnMore.setEnabled(false);
        setRefreshing(true);
        fetchAjFromServer();
    }

    /** 刷新更多案件列表 */
    private void refreshMore() {
        btnMore.setEnabled(false);
        setRefreshing(false);
        // The last row's updateTime (a Long) is the cursor for the next server page.
        fetchMoreAjFromServer((Long) ajDataList.get(ajDataList.size() - 1).get("updateTime"));
    }

    /** 从服务端取数据 */
    @Background
    void fetchAjFromServer() {
        // Offline still ends in handleMsg(), so the refresh indicator stops and the button is
        // re-enabled.
        if (!networkUtils.isOnline()) {
            showMsg(R.string.error_msg_local_network, 1);
            return;
        }
        // A null or empty result reloads from the local store. Any other text is a message shown
        // as a toast.
        String result = ajcxLogic.fetchAjList();
        if (result == null) {
            showMsg(null, 2);
        } else if (result.isEmpty()) {
            // 此处置""表示查询结果为空
            showMsg("", 2);
        } else {
            showMsg(result, 1);
        }
    }

    /** 从服务端取更多案件 */
    @Background
    void fetchMoreAjFromServer(long timestamp) {
        if (!networkUtils.isOnline()) {
            showMsg(R.string.error_msg_local_network, 1);
            return;
        }
        String result = ajcxLogic.fetchMoreAjList(timestamp);
        if (result == null) {
            showMsg(null, 5);
        } else if (result.isEmpty()) {
            // 此处置""表示查询结果为空
            showMsg("", 5);
        } else {
            showMsg(result, 1);
        }
    }

    /** 远程获取案件时并非总是返回数据，根据情况显示提示信息 */
    @UiThread
    void showMsg(int resId, int msgType) {
        handleMsg(getString(resId), msgType);
    }

    @UiThread
    void showMsg(String msg, int msgType) {
        handleMsg(msg, msgType);
    }

    /**
     * Type 1 shows a toast, type 2 reloads from offset 0, and type 5 appends the next page. Every
     * type ends the refresh.
     */
    private void handleMsg(String msg, int msgType) {
        switch (msgType) {
        case 1: // 发送提示
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            break;
        case 2: // 重新加载案件列表
            initDataList(true);
            break;
        case 5:
            // Here msg is only null or "": null means rows arrived, and "" means none. For
            // example, from offset 0, rows advance ajOffset to 10 and append queryAjList(10).
            if (msg == null || !msg.isEmpty()) {
                ajOffset += SSWYConstants.AJ_MAX_BATCH_COUNT;
                initDataList(false);
            } else {
                Toast.makeText(getActivity(), getString(R.string.ajcx_no_more_aj), Toast.LENGTH_LONG).show();
            }
            break;
        default:
            break;
        }
        endRefresh();
    }

}
