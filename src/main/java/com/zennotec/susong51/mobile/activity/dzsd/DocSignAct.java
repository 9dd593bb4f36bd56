/*
 * Lists document-delivery records from SdCache as rows in a ListView and opens a detail screen
 * when a row is tapped. Each record becomes a map of fields in dataList, which the SimpleAdapter
 * reads directly. Only three of those fields are shown; the rest are read on click or on delete.
 * Every screen is opened with request code 0, so a RESULT_OK return from any of them refreshes the
 * list. The search button reloads the list with the typed keyword. A long press shows a popup
 * whose delete entry removes the record by name through SdLogic.
 */
package com.zennotec.susong51.mobile.activity.dzsd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.OnActivityResult;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.cache.LoginCache;
import com.zennotec.susong51.mobile.cache.SdCache;
import com.zennotec.susong51.mobile.logic.SdLogic;
import com.zennotec.susong51.mobile.pojo.Sd;
import com.zennotec.susong51.mobile.utils.ConfigUtils;
import com.zennotec.susong51.mobile.utils.DownloadUtils;
import com.zennotec.susong51.mobile.utils.WritIconUtils;
import com.zennotec.susong51.mobile.view.quickAction.ActionItem;
import com.zennotec.susong51.mobile.view.quickAction.QuickAction;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EActivity(R.layout.dzsd_activity_doc_sign)
public class DocSignAct extends BaseActivity {
	
	/**
	 * Action id of the delete ActionItem, matched in the quick-action listener's switch.
	 */
	private static final int QUICK_ACTION_DEL = 1;
	
	@Bean
	LoginCache loginCache;
	
	@Bean
	SdLogic sdLogic;
	
	@Bean
	WritIconUtils writIconUtils;
	
	@Bean
	ConfigUtils configUtils;
	
	@Bean
	DownloadUtils downloadUtils;

	@ViewById(R.id.list_writs)
	ListView lvWritList;
	
	@Bean
	SdCache sdCache;
		
	@ViewById(R.id.txtSearch)
	EditText txtSearch;
	
	@ViewById(R.id.search_commt)
	View btnSearchCommt;
	
	private SimpleAdapter listAdapter = null;
	/**
	 * The adapter keeps this exact list, so it is cleared, refilled or trimmed in place rather
	 * than replaced, and each change is followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * from and to pair up by index: "ah" fills tv_sd_ah, "writs" fills tv_sd_writ and "sdsj" fills
	 * tv_sd_sdsj; the other map keys are not bound to any view.
	 */
	private static final String[] from = new String[] {"ah", "writs", "sdsj"};
    private static final int[] to = new int[] {R.id.tv_sd_ah,R.id.tv_sd_writ, R.id.tv_sd_sdsj};

    //标记当前处于长点击状态的item
    private int lClickItemIndex = -1;
	
	/**
	 * Request code 0 sends a RESULT_OK return from the search screen through onResult as well.
	 */
	public void btnSearchClick(View v) {
		Intent intent = new Intent(this, SearchWritAct_.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	@AfterViews
	void setupView() {
		btnSearchCommt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is passed as typed, an empty string included, and the list is reloaded
				// on the spot, not through refreshSdData's error handling.
				String keyword = txtSearch.getText().toString();
				reloadDataList(keyword);
				
				notifyDataSetChanged();
			}
		});
	}
	
	@ItemClick(R.id.list_writs)
	public void lvItemClick(Map item) {
		// A missing status counts as 0, so that row opens WritListAct_; a non-numeric status makes
		// parseInt throw NumberFormatException.
		int status =  item.get("status") == null ? 0 : Integer.parseInt(item.get("status").toString());
		Intent intent;
		if(status == 3){
			intent = new Intent(this, SignWritAct_.class);
			// Status 3 rows pass only the record id.
			intent.putExtra("sdId", item.get("id").toString());
		}else{
			intent = new Intent(this, WritListAct_.class);
			// name, ah and sdr are converted with toString directly, so they must be non-null;
			// bgdh, ts and fy below may be absent and are then passed as null extras.
			intent.putExtra("name", item.get("name").toString());
			intent.putExtra("ah", item.get("ah").toString());
			intent.putExtra("sdr", item.get("sdr").toString());
			
			intent.putExtra("bgdh", item.get("bgdh") == null ? null: item.get("bgdh").toString());
			intent.putExtra("ts",  item.get("ts") == null ? null: item.get("ts").toString());
			intent.putExtra("fy", item.get("fy") == null ? null: item.get("fy").toString());
		}
		
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	@OnActivityResult(0)
	public void onResult(int resuletCode) {
		// Any other result code leaves the list as it is.
		if(resuletCode == RESULT_OK)
			refreshSdData(false);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
    }
	
	@AfterViews
	public void initLvWritList() {
		// The adapter must exist before the first refresh, because notifyDataSetChanged calls it
		// without a null check.
		listAdapter = new SimpleAdapter(this, dataList, R.layout.dzsd_writs_list_item_simple_big, from, to);
		lvWritList.setAdapter(listAdapter);
		
		refreshSdData(loginCache.isLogin() && loginCache.isVerified());
		
		//长按item，出现删除按钮
		initQuickAction();
	}
	
	/**
	 * Posted to the UI thread, as it refills the list the adapter shows; any failure is reported
	 * through showMsg.
	 */
	@UiThread
	void refreshSdData(boolean byRemote) {
		try {
			reloadDataList(null);
			
			notifyDataSetChanged();
		} catch (Exception e) {
			// dataList was cleared before the failure, so the list may show only the rows built so
			// far.
			showMsg(getString(R.string.load_sd_list_error));
		}
	}

	@UiThread
	void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	@UiThread
	public void notifyDataSetChanged() {
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
	}
	
	void initActionBar() {
		ActionBar actionBar = getCustomActionBar();
		
		setTitle(actionBar, R.string.my_writs);
		showButtonBack(actionBar);
		showButtonSetting(actionBar);
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so the default finish is skipped and the back key goes through
		// btnBackClick.
		btnBackClick();
	}
	
	private void reloadDataList(String keyword) {
		// Clearing first keeps rows from doubling up across reloads.
		dataList.clear();
		sdCache.reload(keyword);
		List<Sd> sdList = sdCache.getSdList();
		// Created per call rather than shared.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		for(Sd sd : sdList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", sd.getId());
			map.put("name", sd.getName());
			// The row stores a drawable resource id from writIconUtils, not the raw icon value.
			map.put("icon", writIconUtils.getSdIconResId(sd.getIcon()));
			map.put("ah", sd.getAh());
			map.put("writs", sd.getWrits());
			
			String sdsj = sd.getSdsj();
			String fsdsj = null;
			try {
				// Parsing and re-formatting keeps only the date part, e.g. "2013-05-07 10:20:00"
				// becomes "2013-05-07", because parse ignores trailing text. A missing or
				// unparsable value leaves the row's date null.
				fsdsj = sdsj == null ? null : sdf.format(sdf.parse(sdsj));
			} catch (ParseException e) {
				e.printStackTrace();
			};
			
			map.put("sdsj", fsdsj);
			map.put("sdr", sd.getSdrmc());
			map.put("bgdh", sd.getSdrbgdh());
			map.put("ts", sd.getSdrts());
			map.put("fy", sd.getSdrfy());
			map.put("status", sd.getStatus());
			map.put("statusText", sd.getStatusText());
			dataList.add(map);
		}
	}
	
	//删除按钮
    private void initQuickAction(){
        
    	final ActionItem delItem = new ActionItem(QUICK_ACTION_DEL, getString(R.string.delete),getResources().getDrawable(R.drawable.delete));

        final QuickAction mQuickAction = new QuickAction(this);

        mQuickAction.addActionItem(delItem);
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch (actionId) {
                    case QUICK_ACTION_DEL:
                    	// lClickItemIndex is the position saved by the long-click listener just
                    	// before this popup was shown, so it indexes dataList, the adapter's list.
                    	Map<String, Object> map = dataList.get(lClickItemIndex);
                    	// The record is deleted by name, not by id; if SdLogic returns false,
                    	// nothing changes and no message appears.
                    	if(map != null && sdLogic.deleteSdByName(map.get("name").toString())){
                    		// The cache is reloaded without a keyword, but only this one row is
                    		// removed from dataList, so a filtered list stays filtered.
                    		sdCache.reload(null);
                    		dataList.remove(lClickItemIndex);
                    		listAdapter.notifyDataSetChanged();
                    		// Reset to -1 to mark that no row is in the long-pressed state.
                    		lClickItemIndex = -1;
                    		Toast.makeText(DocSignAct.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                    	}
                    	break;
                }
            }
        });
        
        lvWritList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				lClickItemIndex = position;
				mQuickAction.show(view);
				// Returning true consumes the long press, so the item-click handler does not also
				// run for it.
				return true;
			}
		});
    }
}
