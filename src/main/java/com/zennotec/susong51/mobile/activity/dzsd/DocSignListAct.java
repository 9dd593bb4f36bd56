/*
 * Shows the user's service documents in two tabs, an unsigned list and a signed list. Each tab is
 * a pull-to-refresh list loaded page by page from SdLogic.findSdList with a type code of 3 or 4.
 * Loads run on a background thread and hand their rows to UI-thread methods, which fill the
 * adapters, toggle the "more" footer and close the shared progress dialog. Tapping an unsigned row
 * opens SignWritAct_. Tapping a signed row opens WritListAct_ when every writ file is on disk;
 * otherwise it downloads the writ archive again and reports the outcome as one of the integer
 * codes declared here.
 */
package com.zennotec.susong51.mobile.activity.dzsd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.cache.LoginCache;
import com.zennotec.susong51.mobile.cache.SdCache;
import com.zennotec.susong51.mobile.logic.SdLogic;
import com.zennotec.susong51.mobile.pojo.Sd;
import com.zennotec.susong51.mobile.pojo.SdWrit;
import com.zennotec.susong51.mobile.utils.FileUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.utils.WritIconUtils;
import com.zennotec.susong51.mobile.view.adapter.DzsdAdapter;
import com.zennotec.susong51.mobile.view.quickAction.ActionItem;
import com.zennotec.susong51.mobile.view.quickAction.QuickAction;
import com.zennotec.susong51.mobile.xml.entity.WritZipResponse;
import com.zennotec.susong51.mobile.utils.SSWYConstants;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@EActivity(R.layout.dzsd_activity_doc_sign_list)
public class DocSignListAct extends BaseActivity {

	private static final String TAG = DocSignListAct.class.getSimpleName();
	
	/**
	 * Result codes from the writ download: signWrit returns them alongside the error codes further
	 * down, and handleSignResult maps each to a message or to opening the writ list.
	 */
	public static final int DOWNLOAD_SUCCESS = 6;
	public static final int DOWNLOAD_FAIL = 7;
	
	
	@Bean
	WritIconUtils writIconUtils;
	
	@ViewById(R.id.txtSearch)TextView searchTv;
	
	@Bean
	FileUtils fileUtils;
	
	@ViewById(R.id.search_layout)View searchLayout;
	
	@ViewById(R.id.btn_unSigned)
	View btn_unsigned;
	@ViewById(R.id.btn_signed)
	View btn_signed;
	
	@ViewById(R.id.list_unsigned)PullToRefreshListView list_unsigned;
	@ViewById(R.id.list_signed)PullToRefreshListView list_signed;
	
	@ViewById(R.id.unSigned_tv)
	TextView unsignedtv;
	
	@ViewById(R.id.signed_tv)
	TextView signedtv;	
	@ViewById(R.id.nodata_tips)TextView nodata_tips;
	@Bean
	SdLogic sdLogic;
	
	@Bean
	SdCache sdCache;
	
	@Bean
	LoginCache loginCache;
	
	/**
	 * Tracks which tab is shown; btnMore, onRefreshData and signedSuccess use it to pick the list
	 * to reload.
	 */
	boolean isUnsigned = true;
	
	/**
	 * Holds the message taken from the download response when its code is SERVER_PROMPT_ERROR;
	 * handleSignResult shows it later.
	 */
	String serverErrMsg = null;
	
	/**
	 * sdName through fy hold the record from the last successful download: signWrit writes them on
	 * the background thread, and goWritList reads them after handleSignResult runs on the UI
	 * thread.
	 */
	private String sdName = null;

	private String ah = null;

	private String sdr = null;

	private String bgdh = null;

	private String ts = null;

	private String fy = null;

	/**
	 * 未签收adapter
	 */
	private DzsdAdapter listUnsignedAdapter = null;
	
	/**
	 * 已签收adapter
	 */
	private DzsdAdapter listSignedAdapter = null;
	
	/**
	 * These are the backing lists handed to the two adapters; the delete action in initQuickAction
	 * edits signedSdList directly and then notifies the adapter.
	 */
	private List<Map<String,String>> unsignedSdList=new ArrayList<Map<String,String>>(); 
	private List<Map<String,String>> signedSdList=new ArrayList<Map<String,String>>(); 
	
	private static final int QUICK_ACTION_DEL = 1;
	
	/**
	 * Holds the position of the last long-clicked signed row, or -1 when no delete is pending.
	 */
	private int lClickItemIndex = -1;
	
	/**
	 * Footer for the unsigned list; its click loads the next page of whichever tab isUnsigned
	 * names.
	 */
	Button btnMore;
	
	/**
	 * 已签收列表的更多按钮：一个View只能挂在一个列表上，所以两个列表各用各的
	 */
	Button btnMoreSigned;
	
	/**
	 * Holds the tab button now highlighted, so a tap on the same tab does nothing and a tap on the
	 * other tab clears this one's background.
	 */
	View preMview;
	
	/**
	 * Set to true while the signed tab, the one with the search bar, is chosen.
	 */
	boolean isShowSearch = false;
	
	/**
	 * Page counter shared by both tabs. A refresh resets it to 1, and every load bumps it after
	 * fetching, so a refresh loads page 1 and leaves 2 for the next "more". Switching tabs always
	 * refreshes, which restarts the count for the newly shown list. The loads run one at a time
	 * (synchronized), so two of them never bump it at once.
	 */
	private int pageIndex =0;
	
	/**
	 * Filter text sent only with signed-list queries; it keeps its value across "more" loads until
	 * onSearch reads the box again.
	 */
	String searchText = "";
	@Click(R.id.btn_unSigned)
	public void btnUnsignedClick(){
		isShowSearch = false;
		if(preMview != btn_unsigned){
			unsignedtv.setTextColor(Color.parseColor("#ff6500"));
			signedtv.setTextColor(Color.parseColor("#cccccc"));
			btn_unsigned.setBackgroundResource(R.drawable.corner_top_style);
			preMview.setBackgroundDrawable(null);
			preMview = btn_unsigned;
			list_unsigned.setVisibility(View.VISIBLE);
			list_signed.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			isUnsigned = true;
			// The reload of page 1 runs on a background thread, so the lists switch at once and
			// the rows arrive later.
			loadUnSignedSdList(true);
		}
	}
	
	@Click(R.id.btn_signed)
	public void btnSignedClick(){
		isShowSearch = true;
		if(preMview != btn_signed){
			signedtv.setTextColor(Color.parseColor("#ff6500"));
			unsignedtv.setTextColor(Color.parseColor("#cccccc"));
			btn_signed.setBackgroundResource(R.drawable.corner_top_style);
			preMview.setBackgroundDrawable(null);
			preMview =btn_signed;
			list_unsigned.setVisibility(View.GONE);
			list_signed.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			loadSignedSdList(true);
			isUnsigned = false;
		}
	}
	
	public void onSearch(View v){
		// Takes the current box text and reloads the signed list, so each new search starts from
		// the first page.
		searchText = searchTv.getText().toString();
		loadSignedSdList(true);
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Runs before the views are injected, which works because it only touches the action bar.
		initActionBar();
	}
	
	@AfterViews
	void intViews() {
		// Starts with the unsigned tab selected, matching the visibility set at the end of this
		// method.
		preMview = btn_unsigned;
		listUnsignedAdapter = new DzsdAdapter(this, R.layout.dzsd_writs_list_item_simple_big, R.id.title, unsignedSdList);
		list_unsigned.setAdapter(listUnsignedAdapter);
		listSignedAdapter = new DzsdAdapter(this, R.layout.dzsd_writs_list_item_simple_big, R.id.title, signedSdList);
		list_signed.setAdapter(listSignedAdapter);
		initQuickAction();
		// Each footer is a Button built in code; the notify methods add or remove it according to
		// the page size.
		btnMore = new Button(this);
		btnMore.setText(R.string.more);
		btnMore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					if(isUnsigned){
						loadUnSignedSdList(false);
					}else{
						loadSignedSdList(false);
					}
			}	
		});
		btnMoreSigned = new Button(this);
		btnMoreSigned.setText(R.string.more);
		btnMoreSigned.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadSignedSdList(false);
			}
		});
		list_unsigned.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<android.widget.ListView>(){
			@Override
			public void onRefresh(
					PullToRefreshBase<android.widget.ListView> refreshView) {
				// A MANUAL_REFRESHING state means the refresh indicator was set by code, so only a
				// pull by the user reaches the loader here.
				if(refreshView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING){
					loadUnSignedSdList(true);
				}
			}
		});
		
		list_signed.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<android.widget.ListView>(){

			@Override
			public void onRefresh(
					PullToRefreshBase<android.widget.ListView> refreshView) {
				if(refreshView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING){
					loadSignedSdList(true);
				}
			}
		});
		
		list_unsigned.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(DocSignListAct.this, SignWritAct_.class);
					// The row is a map whose "id" is passed as sdId; request code 0 makes
					// onActivityResult reload the list when signing returns RESULT_OK.
					intent.putExtra("sdId", ((Map<String,String>)parent.getAdapter().getItem(position)).get("id").toString());
					startActivityForResult(intent, 0);
				    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		

		list_signed.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String>  item = (Map<String, String>)parent.getAdapter().getItem(position);
				// If all writs are on disk, the list opens straight away; a missing file or blank
				// path sends the row through doSignTask to download the archive again.
				if (!checkExists(item)) {
		    		doSignTask(item.get("id").toString());
		    	} else {
		    		openWritList(item);
		    	}
			}
		});
		
		list_unsigned.setVisibility(View.VISIBLE);
		list_signed.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);														
		// Performs the first load of the unsigned tab when the screen opens.
		loadUnSignedSdList(true);
	}
	
	@UiThread
	public void clearSearchValue(){
		searchTv.setText("");
	}
	/**
	 * 检查文书文件是否都存在
	 */
	private boolean checkExists(Map<String, String> sd) {
		// Returns true only if the cache has at least one writ for this record's name and every
		// writ has a non-blank path to an existing file; a null or empty list counts as missing.
		// For example, three writs with the second file deleted returns false at that second writ.
		List<SdWrit> writList = this.sdCache.getWritList(sd.get("name").toString());
		if (writList != null && !writList.isEmpty()) {
			for (SdWrit sdWrit : writList) {
				String path = sdWrit.getPath();
				if (StringUtils.isBlank(path)) {
					return false;
				}
				File file = new File(path);
				if (!file.exists()) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	private void openWritList(Map<String,String> sd) {
    	Intent intent = new Intent(this, WritListAct_.class);
		// The row must contain name, ah and sdrmc; the three other sdr fields may be absent and
		// are then passed as null extras.
		intent.putExtra("name", sd.get("name").toString());
		intent.putExtra("ah", sd.get("ah").toString());
		intent.putExtra("sdr", sd.get("sdrmc").toString());
		intent.putExtra("bgdh", sd.get("sdrbgdh")==null?null:sd.get("sdrbgdh").toString() );
		intent.putExtra("ts",  sd.get("sdrts")==null?null:sd.get("sdrts").toString());
		intent.putExtra("fy",  sd.get("sdrfy")==null?null:sd.get("sdrfy").toString());
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

	
	@Override
	@UiThread
    public void showSignDialog(String msg){
        // The dialog is kept in signDialog so that the notify methods, dismissDialog and signWrit
        // can close it.
        signDialog = ProgressDialog.show(this, null, msg);
        signDialog.show();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is used both for SignWritAct_ and for WritListAct_ in goWritList, so a
		// RESULT_OK from either one triggers signedSuccess.
		if(requestCode == 0 && resultCode == RESULT_OK){
			signedSuccess();
		}
	}
	public void signedSuccess(){
		// On the unsigned tab the list is reloaded from page 1; on the signed tab only the refresh
		// indicator is ended.
		if(isUnsigned){
			loadUnSignedSdList(true);
		}else{
			list_signed.onRefreshComplete();
		}
		
	}
	
	@UiThread
	public void notifyUnsignedList(){
		listUnsignedAdapter.notifyDataSetChanged();
	}
	@UiThread
	public void notifyChangeSignedDatas(List<Map<String,String>> datas,boolean refresh){
		signDialog.dismiss();
		// The empty-data tip shows only when a refresh returns nothing; an empty "more" page keeps
		// the rows already shown and hides the tip.
		if(refresh && datas.isEmpty()){
			nodata_tips.setVisibility(View.VISIBLE);
		}else{
			nodata_tips.setVisibility(View.GONE);
		}
		// btnMoreSigned belongs to this list alone. It is removed first so it is never attached
		// twice.
		list_signed.getRefreshableView().removeFooterView(btnMoreSigned);
		// SD_MAX_BATCH_COUNT (20) is the page size passed to findSdList. A full page may have more
		// after it, so the "more" footer is shown; 13 rows hides it.
		if(datas.size()>=SSWYConstants.SD_MAX_BATCH_COUNT){
			list_signed.getRefreshableView().addFooterView(btnMoreSigned);
			btnMoreSigned.setEnabled(true);
		}else{
			list_signed.getRefreshableView().removeFooterView(btnMoreSigned);
		}
		if(refresh){
			// A refresh replaces the adapter rows, while a "more" load appends to them.
			listSignedAdapter.refreshDatas(datas);
		}else{
			listSignedAdapter.addAll(datas);
		}
		list_signed.onRefreshComplete();
	}
	
	@Background
	public synchronized void loadSignedSdList(boolean refresh){
		try {
			if(refresh){
				// A refresh opens the loading dialog, which notifyChangeSignedDatas closes on
				// success and dismissDialog closes on failure.
				pageIndex = 1;
				showSignDialog("正在加载数据");
			}
			// Uses type 4 with searchText for the signed tab; the unsigned loader uses type 3 and
			// no filter.
			List<Map<String,String>> datas = sdLogic.findSdList(pageIndex,SSWYConstants.SD_MAX_BATCH_COUNT,4,searchText);
			pageIndex ++;
			notifyChangeSignedDatas(datas,refresh);
		} catch (Exception e) {
			// On failure pageIndex is not advanced, so the next "more" tap asks for the same page
			// again.
			Log.e("", "", e);
			MobclickAgent.reportError(this, e);
			dismissDialog();
		}
	}

	@UiThread
	public void dismissDialog(){
		// Closes the dialog and both refresh indicators, because either loader may be the one that
		// failed.
		signDialog.dismiss();
		// 加载失败时也结束下拉刷新，并提示用户
		list_unsigned.onRefreshComplete();
		list_signed.onRefreshComplete();
		Toast.makeText(this, R.string.load_sd_list_error, Toast.LENGTH_SHORT).show();
	}
	@UiThread
	public void notifyChangeUnsignedDatas(List<Map<String,String>> datas,boolean refresh){
		signDialog.dismiss();
		if(refresh && datas.isEmpty()){
			nodata_tips.setVisibility(View.VISIBLE);
		}else{
			nodata_tips.setVisibility(View.GONE);
		}
		list_unsigned.getRefreshableView().removeFooterView(btnMore);
		// As on the signed list, the footer stays only after a full page; here onRefreshComplete
		// is called only for a refresh.
		if(datas.size()>=SSWYConstants.SD_MAX_BATCH_COUNT){
			list_unsigned.getRefreshableView().addFooterView(btnMore);
			btnMore.setEnabled(true);
		}else{
			list_unsigned.getRefreshableView().removeFooterView(btnMore);
		}
		if(refresh){
			listUnsignedAdapter.refreshDatas(datas);
			list_unsigned.onRefreshComplete();
		}else{
			listUnsignedAdapter.addAll(datas);
		}
	}
	
	@Background
	public synchronized void loadUnSignedSdList(boolean refresh){
		try {
			if(refresh){
				pageIndex = 1;
				showSignDialog("正在加载数据");
			}
			// Uses type 3 with an empty filter to fetch the unsigned records.
			List<Map<String,String>> datas = sdLogic.findSdList(pageIndex,SSWYConstants.SD_MAX_BATCH_COUNT,3,"");
			pageIndex ++;
			notifyChangeUnsignedDatas(datas,refresh);
		} catch (Exception e) {
			Log.e("", "", e);
			MobclickAgent.reportError(this, e);
			dismissDialog();
		}
	}
	
	
	/**
     * 初始化 actionbar
     */
    void initActionBar() {
        ActionBar actionBar = getCustomActionBar();
        setTitle(actionBar, "文书签收");
        // The refresh and delete buttons set here lead to onRefreshData and btnDelClick.
        showButtonRefresh(actionBar);
        showButtonDel(actionBar);
        showButtonBack(actionBar);
    }

	@Override
	public void onRefreshData() {
		// Reloads page 1 of whichever tab is shown.
		if(isUnsigned){
			loadUnSignedSdList(true);
		}else{
			loadSignedSdList(true);
		}
	}

	@Override
	public void btnDelClick() {
		showClearSdListDialog();
	}

	/**
	 * 快速菜单显示，目前只有删除
	 */
	private void initQuickAction() {
		ActionItem delItem = new ActionItem(QUICK_ACTION_DEL, getString(R.string.delete), getResources()
				.getDrawable(R.drawable.delete));
		final QuickAction mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(delItem);
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (actionId == QUICK_ACTION_DEL) {//删除
					// The long-clicked position is one above the row's index in signedSdList, so 1
					// is subtracted; for example, position 3 deletes signedSdList.get(2). The
					// stored record is deleted first, then the cache is reloaded and the row
					// removed; nothing changes if deleteSdByName returns false.
					Map<String, String> sd = signedSdList.get(lClickItemIndex-1);
					if (sd != null) {
						if (sdLogic.deleteSdByName(sd.get("name").toString())) {
							sdCache.reload(null);
							signedSdList.remove(lClickItemIndex-1);
							listSignedAdapter.notifyDataSetChanged();
							lClickItemIndex = -1;
							Toast.makeText(DocSignListAct.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		list_signed.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Stores the position for the delete action above and returns true to consume the
				// event, so no tap follows the long click.
				lClickItemIndex = position;
				mQuickAction.show(view);
				return true;//return true if this event has been consumed
			}
		});
	}

	/**
	 * 清空送达列表
	 */
	private void showClearSdListDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setTitle(R.string.clear_writs_list);
		dialogBuilder.setMessage(R.string.clear_sd_list_prompt);
		dialogBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes every stored record and clears the cache only on success; a failure just
				// shows a toast.
				if (sdLogic.deleteAllSd()) {
					Toast.makeText(DocSignListAct.this, R.string.clear_success, Toast.LENGTH_SHORT).show();
					sdCache.clear();
				} else {
					Toast.makeText(DocSignListAct.this, R.string.clear_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}

	@UiThread
	void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	@UiThread
	void showMsg(int msg) {
		Toast.makeText(this, this.getResources().getString(msg), Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * 签收
	 */
	@Background
	public void doSignTask(String sdId) {
		// Runs the download on this background thread, then passes its code to handleSignResult on
		// the UI thread, which opens the writ list or shows a message.
		int result = signWrit(sdId);
		handleSignResult(result);
	}
	
	public int signWrit(String sdId) {
		int ret = -1;
    	// Without external storage nothing is downloaded, and NO_SDCARD_ERROR is returned at once.
    	if (!fileUtils.hasSdcard()) {
    		ret = NO_SDCARD_ERROR;
    		return ret;
    	}
    	//下载并解析压缩包
    	showSignDialog("记录或文件已被删除，重新下载...");
    	WritZipResponse result;
		try {
			result = sdLogic.downLoadWritZip(sdId);
			// The response's error code becomes the return value; codes other than the two handled
			// below pass through unchanged to handleSignResult.
			ret = result.getErrorCode();
			signDialog.dismiss();
			if (ret == DOWNLOAD_SUCCESS) {
				Sd sd = result.getSd();
				sdName = sd.getName();
	    		ah = sd.getAh();
	    		sdr = sd.getSdrmc();
	    		bgdh = sd.getSdrbgdh();
	    		ts = sd.getSdrts();
	    		fy = sd.getSdrfy();
			}else if(ret == SERVER_PROMPT_ERROR){
				serverErrMsg = result.getMessage();
			}
		} catch (Exception e) {
			signDialog.dismiss();
			Log.e(TAG, "fail:", e);
			// Any exception from the download or from reading the response maps to DOWNLOAD_FAIL.
			ret = DOWNLOAD_FAIL;
		}
		return ret;
	}
	
	/**
	 * These are error codes that signWrit may pass on from the download response. None of them
	 * equals DOWNLOAD_SUCCESS or DOWNLOAD_FAIL, and LOCAL_NETWORK_ERROR equals signWrit's starting
	 * value of -1.
	 */
	public static final int NO_SDCARD_ERROR = 0;
	public static final int NO_ZJHM_ERROR = 1;
	public static final int NO_DZQMM_ERROR = 2;
	public static final int DZQMM_FORMAT_ERROR = 3;
    public static final int SERVER_NETWORK_ERROR = 4;
    public static final int SERVER_PROMPT_ERROR = 5;//服务器异常提示
    public static final int LOCAL_NETWORK_ERROR = -1;
    public static final int COURT_NOT_EXIST = 10;
    
	@UiThread
	public void handleSignResult(Integer result) {
		// The parameter is boxed, so a null can be logged instead of switched on; signWrit itself
		// returns a primitive int.
		if (result == null) {
			Log.e(TAG, " the task was cancelled or an exception occured");
		} else {
			// A code not listed here, such as one the server returns that this class does not
			// declare, shows nothing.
			switch (result) {
				case NO_SDCARD_ERROR:
					showMsg(R.string.no_sdcard_error);
					break;
				case DOWNLOAD_SUCCESS:
					goWritList();
					break;
				case DOWNLOAD_FAIL:
					showMsg(R.string.download_fail);
					break;
				case NO_ZJHM_ERROR:
					showMsg(R.string.no_zjhm_error);
					break;
				case NO_DZQMM_ERROR:
					showMsg(R.string.no_dzqmm_error);
					break;
				case DZQMM_FORMAT_ERROR:
					showMsg(R.string.dzqmm_format_error);
					break;
				case SERVER_NETWORK_ERROR:
					showMsg(R.string.error_msg_server_network);
					break;
				case LOCAL_NETWORK_ERROR:
					showMsg(R.string.error_msg_local_network);
					break;
				case SERVER_PROMPT_ERROR:
					showMsg(serverErrMsg);
					break;
				case COURT_NOT_EXIST:
					showMsg(R.string.court_not_exist);
					break;
			}
		}
	}
	
	private void goWritList() {
		Intent intent = new Intent(this, WritListAct_.class);
		intent.putExtra("name", sdName);
		intent.putExtra("ah", ah);
		intent.putExtra("sdr", sdr);
		intent.putExtra("bgdh", bgdh);
		intent.putExtra("ts", ts);
		intent.putExtra("fy", fy);
		// Sets this activity's result code to 999 for its caller before WritListAct_ opens with
		// request code 0.
		setResult(999);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
