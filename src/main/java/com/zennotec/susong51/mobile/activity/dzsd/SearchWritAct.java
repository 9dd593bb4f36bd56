/*
 * Search screen over the cached served-document list, with a search history. While the search box
 * is blank after trimming, the list shows history words from the config key "search.word.history"
 * plus a final "clear history" row. Non-blank text filters the cached Sd list by substring and
 * shows the matches. Each text change empties the shared dataList, refills it and swaps both the
 * adapter and the item-click listener. Picking a history word puts it in the box, which runs the
 * search; picking a result opens WritListAct_. onPause passes the last search word to
 * sdLogic.addSearchHistory.
 */
package com.zennotec.susong51.mobile.activity.dzsd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterTextChange;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.TextChange;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.SdCache;
import com.zennotec.susong51.mobile.logic.SdLogic;
import com.zennotec.susong51.mobile.pojo.Sd;
import com.zennotec.susong51.mobile.utils.ConfigUtils;
import com.zennotec.susong51.mobile.utils.WritIconUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EActivity(R.layout.dzsd_activity_search_writs)
public class SearchWritAct extends SherlockActivity {

    @ViewById(R.id.et_search)
    EditText etSearch;

    @ViewById(R.id.img_clear)
    ImageView imgClear;

    @ViewById(R.id.list_search)
    ListView lvWritSearch;

    @Bean
    SdCache sdCache;

    @Bean
    SdLogic sdLogic;

    @Bean
    WritIconUtils writIconUtils;

    @Bean
    ConfigUtils configUtils;

    /**
     * Replaced at each mode switch; the clear-history dialog calls notifyDataSetChanged on
     * whichever adapter is current.
     */
    BaseAdapter listAdapter;

    /** 填充数据集 */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /** 录入集合 */
    private static final String[] from = new String[] { "icon", "ah", "writs", "sdsj" };
    /** 录入资源 */
    private static final int[] to = new int[] { R.id.img_writ_icon, R.id.tv_sd_ah, R.id.tv_sd_writ, R.id.tv_sd_sdsj };

    /** 搜索关键字 */
    private String searchWord = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets RESULT_OK before the key reaches super, which leads to onBackPressed; that also
        // sets the result and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Click(R.id.img_clear)
    public void imgClearClick() {
        // A null text empties the box, which fires both text callbacks and switches the list back
        // to history.
        etSearch.setText(null);
    }

    @TextChange(R.id.et_search)
    public void etSearchTextChange(CharSequence s) {
        // The clear icon shows for any non-empty text, spaces included, while the search below
        // ignores whitespace-only text.
        searchWord = s.toString();
        if (searchWord != null && searchWord.length() > 0) {
            imgClear.setVisibility(ImageView.VISIBLE);
        } else {
            imgClear.setVisibility(ImageView.INVISIBLE);
        }
    }

    @AfterTextChange(R.id.et_search)
    public void etSearchAfterTextChange(Editable s) {
        // 搜索关键字
        searchWord = s.toString();

        // Whitespace-only input counts as empty: "  " shows history, while " abc " searches for
        // "abc" and leaves the trimmed word in searchWord for onPause.
        if (searchWord != null && searchWord.trim().length() > 0) {
            searchWord = searchWord.trim();
            reloadDataList(searchWord);

            // A new SimpleAdapter is built on every change; the from and to arrays pair by
            // position, so "icon" (a drawable resource id) goes to img_writ_icon.
            listAdapter = new SimpleAdapter(this, dataList, R.layout.dzsd_my_writs_list_item, from, to);
            lvWritSearch.setAdapter(listAdapter);
            lvWritSearch.setOnItemClickListener(new WritOnItemClickListener());
        } else {
            reloadDataList();

            // The history adapter reads only the "word" key of each row.
            listAdapter = new SearchHistoryAdapter(this, dataList, new String[] { "word" });
            lvWritSearch.setAdapter(listAdapter);
            lvWritSearch.setOnItemClickListener(new SearchHistoryOnItemClickListener());
        }
    }

    @AfterViews
    public void initLvWritSearch() {
        lvWritSearch = (ListView) findViewById(R.id.list_search);

        // Shows whatever dataList holds at this point; onCreate fills it with the history rows.
        listAdapter = new SearchHistoryAdapter(this, dataList, new String[] { "word" });
        lvWritSearch.setAdapter(listAdapter);
        lvWritSearch.setOnItemClickListener(new SearchHistoryOnItemClickListener());
    }

    void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // 点击首页图标时调用onOptionsItemSelected方法
        actionBar.setHomeButtonEnabled(true);
        // 设置ActionBar首页图标 替换原来标题左方的程序图片
        actionBar.setLogo(R.drawable.action_btn_back);
        // 显示ActionBar的首页图标
        actionBar.setDisplayShowHomeEnabled(true);
        // 不显示标题
        actionBar.setDisplayShowTitleEnabled(false);
        // 设置自定义标题
        actionBar.setCustomView(R.layout.actionbar_title);
        // 激活自定义标题
        actionBar.setDisplayShowCustomEnabled(true);
        // getCustomView is the title layout set just above, so tvTitle is looked up inside it.
        TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.tvTitle);
        tv.setText(getResources().getString(R.string.search_writs));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
        // The action bar home icon acts the same as back.
        case android.R.id.home:
            btnBackClick();
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        btnBackClick();
    }

    private void btnBackClick() {
        // The result is always RESULT_OK; the slide animation is set right after finish so it
        // applies to this closing.
        setResult(RESULT_OK);
        SearchWritAct.this.finish();
        SearchWritAct.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBar();
        // Fills dataList with history before any text has been typed; configUtils must already be
        // injected here.
        reloadDataList();
    }

    /**
     * "a,b" gives rows "a" and "b" plus the clear row, and "a,,b" gives an empty middle row. A
     * missing or blank value leaves only the clear row, so the list always ends with the clear
     * action.
     */
    private void reloadDataList() {
        // 初始化数据集
        dataList.clear();

        // 查询搜索历史
        String value = configUtils.getString("search.word.history");
        if (value != null && value.trim().length() > 0) {
            String[] vals = value.split(",");
            for (String val : vals) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("word", val);
                dataList.add(map);
            }
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // Stores a CharSequence; getView turns it into text with toString.
        map.put("word", getText(R.string.clear_search_history));
        dataList.add(map);
    }

    private void reloadDataList(String keyWord) {
        // 初始化数据集
        dataList.clear();

        // Rebuilds from the full cached list on every keystroke, keeping the original order.
        List<Sd> sdList = sdCache.getSdList();
        for (Sd sd : sdList) {
            String name = sd.getName();
            String ah = sd.getAh();
            String sdr = sd.getSdrmc();
            String writs = sd.getWrits();

            // Case-sensitive substring test: a record is kept if the keyword is in any of the case
            // number, recipient or writs text. Keyword "abc" keeps a record whose writs is
            // "xabcx".
            if (ah.indexOf(keyWord) < 0 && sdr.indexOf(keyWord) < 0 && writs.indexOf(keyWord) < 0) {
                continue;
            }

            // Holds the keys the SimpleAdapter needs plus the extra fields that
            // WritOnItemClickListener reads.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", sd.getId());
            map.put("name", name);
            map.put("icon", writIconUtils.getSdIconResId(sd.getIcon()));
            map.put("ah", ah);
            map.put("writs", writs);
            map.put("sdsj", sd.getSdsj());
            map.put("sdr", sdr);
            map.put("bgdh", sd.getSdrbgdh());
            map.put("ts", sd.getSdrts());
            map.put("fy", sd.getSdrfy());
            map.put("status", sd.getStatus());
            map.put("statusText", sd.getStatusText());
            dataList.add(map);
        }
    }

    private void showClearHistoryDialog() {
        // 清空搜索历史确认框
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SearchWritAct.this);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
        dialogBuilder.setTitle(R.string.clear_search_history);
        dialogBuilder.setMessage(R.string.clear_history_prompt);
        dialogBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Storing null empties the saved history; dataList is refilled in place, and
                // notifyDataSetChanged redraws because the adapter holds that same list.
                configUtils.saveProp("search.word.history", null);
                reloadDataList();
                listAdapter.notifyDataSetChanged();

                Toast.makeText(SearchWritAct.this, R.string.clear_success, Toast.LENGTH_SHORT).show();
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /** 文书搜索结果列表项事件监听 */
    private class WritOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(SearchWritAct.this, WritListAct_.class);
            // position indexes dataList directly, which is right because the ListView has no
            // header rows.
            Map<String, Object> map = dataList.get(position);

            // name, ah and sdr are converted without a null check, while bgdh, ts and fy may be
            // absent and are passed as null.
            intent.putExtra("name", map.get("name").toString());
            intent.putExtra("ah", map.get("ah").toString());
            intent.putExtra("sdr", map.get("sdr").toString());
            intent.putExtra("bgdh", (map.get("bgdh") == null ? null : map.get("bgdh").toString()));
            intent.putExtra("ts", (map.get("ts") == null ? null : map.get("ts").toString()));
            intent.putExtra("fy", (map.get("fy") != null) ? map.get("fy").toString() : null);

            SearchWritAct.this.startActivity(intent);
            SearchWritAct.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    /** 搜索历史列表项事件监听 */
    private class SearchHistoryOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last row is always the clear entry, matching how getView picks its layout.
            if (position == parent.getCount() - 1) {
                showClearHistoryDialog();
            } else {
                // Setting the text fires the text callbacks, which run the search for that word.
                etSearch.setText(dataList.get(position).get("word").toString());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        // searchWord may be null (nothing typed), blank, or the trimmed last keyword;
        // addSearchHistory gets it as is on every pause.
        sdLogic.addSearchHistory(searchWord);

        super.onPause();
        MobclickAgent.onPause(this);
    }

    /** 搜索历史列表适配器 */
    private class SearchHistoryAdapter extends BaseAdapter {

        /** 上下文 */
        private Context mContext;
        /** 数据集 */
        private List<Map<String, Object>> mData;
        /** 录入字段 */
        private String[] mFrom;
        /** 布局加载 */
        private LayoutInflater mInflater;

        public SearchHistoryAdapter(Context context, List<Map<String, Object>> data, String[] from) {
            mContext = context;
            // Holds the caller's list itself, so refilling dataList and calling
            // notifyDataSetChanged updates this adapter.
            mData = data;
            mFrom = from;

            mInflater = LayoutInflater.from(mContext);
        }

        /** @see android.widget.ListAdapter#getCount() */
        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        /** @see android.widget.Adapter#getItem(int) */
        @Override
        public Map<String, Object> getItem(int position) {
            // Returns null past the end rather than throwing, and getView then leaves the row text
            // unset.
            return (mData == null || mData.size() <= position) ? null : mData.get(position);
        }

        /** @see android.widget.Adapter#getItemId(int) */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /** @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup) */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            int resId;
            // A new row is inflated every time, ignoring convertView, because the last row needs a
            // different layout from the word rows.
            if (position == getCount() - 1) {// 清空搜索历史
                view = mInflater.inflate(R.layout.dzsd_search_history_list_item_clear, null);
                resId = R.id.tv_clear_history;
            } else { // Search Word
                view = mInflater.inflate(R.layout.dzsd_search_history_list_item, null);
                resId = R.id.tv_search_word;
            }

            Map<String, Object> dataSet = getItem(position);
            if (dataSet != null) {
                TextView tv = (TextView) view.findViewById(resId);
                // mFrom[0] is the "word" key, used for both word rows and the clear row.
                tv.setText(dataSet.get(mFrom[0]).toString());
            }

            return view;
        }
    }

}
