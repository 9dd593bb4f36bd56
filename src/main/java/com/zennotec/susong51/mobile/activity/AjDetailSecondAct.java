/*
 * Shows one section of a case's details and lets the user open files attached to its rows. The
 * "ah" and "data_tablename" extras are sent through AjDetailInteract.getSecondData together with
 * this activity. afterDataDone turns the JSON it receives into one table per block and sets the
 * action bar title. Rows carrying a downloadUrl become clickable: some open SignWritAct_ for a
 * result, others open a file under splcgk on external storage or download it in the background
 * first. Download outcomes come back as status codes that handleSignResult turns into toasts or an
 * opened file, and an OK result from SignWritAct_ reopens this page.
 */
package com.zennotec.susong51.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.dzsd.SignWritAct_;
import com.zennotec.susong51.mobile.forzuigao.AjDetailInteract;
import com.zennotec.susong51.mobile.logic.SdLogic;
import com.zennotec.susong51.mobile.utils.DownloadUtils;
import com.zennotec.susong51.mobile.utils.FileUtils;
import com.zennotec.susong51.mobile.utils.IntentHelper;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_ajdetail)
public class AjDetailSecondAct extends BaseActivity{

	@ViewById(R.id.ajdtl_parent)
	ViewGroup parent;
	@Bean
	NetUtils netUtils;
	@Bean
	DownloadUtils downloadUtils;
	@Bean
	NetworkStateUtils networkStateUtils;
	@Bean
	FileUtils fileUtils;
	@Bean
	SdLogic sdLogic;
	List<View[]> views = new ArrayList<View[]>();
	private AjDetailInteract ajdetaiInter;
	LayoutInflater lytInf;
	String ah;
	String data_tablename;
	ActionBar actionBar;
	private TextView targetTv;
	private String targetUrl;

	@AfterViews
	void initActionBar() {
		actionBar = getCustomActionBar();
		setTitle(actionBar,"案件详情");
		showButtonBack(actionBar);

		// lytInf must be set before the data request, because every table built afterwards is
		// inflated through it.
		ajdetaiInter = new AjDetailInteract(netUtils, this);
		lytInf = LayoutInflater.from(this);
		getDetaiFirstData();
	}

	private void getDetaiFirstData() {
		ah = getIntent().getStringExtra("ah");
		data_tablename = getIntent().getStringExtra("data_tablename");
		ajdetaiInter.getSecondData(ah, data_tablename, this);
	}
	
	/**
	 * 案件概要布局生成（每个案件二级目录）
	 * @param dataArr
	 * @throws JSONException 
	 */
	private void makeAjgyLyout(JSONArray dataArr,String title) throws JSONException{
		
		// Builds one table from a block's dataArr. Each element needs "label" and "value", while
		// "downloadUrl", "downStatus", "dzsdDir" and "suffix" are optional.
		int tabLength = dataArr.length();
		
		View ajgyView = lytInf.inflate(R.layout.item_ajdetail_ajgy, null);
		
		TableLayout table = (TableLayout) ajgyView.findViewById(R.id.data_table);
		
		for(int i = 0;i < tabLength; i++){
			JSONObject jsObj = (JSONObject) dataArr.get(i);
			String lable = jsObj.getString("label");
			String value = jsObj.getString("value");
			
			/** 解析下载地址 */
			String downloadUrl_ = null;
			// For a row without downloadUrl, getString throws; the error is logged and the URL
			// stays null, so the row is shown as plain text.
			try {
				downloadUrl_ = jsObj.getString("downloadUrl");
			} catch (JSONException jsExp) {
				Log.e("", "解析下载链接出错", jsExp);
			}
			String downloadStatus_ = null;
			if (jsObj.has("downStatus")) {
				downloadStatus_ = jsObj.getString("downStatus");
			}
			String dzsdDir_ = null;
			if (jsObj.has("dzsdDir")) {
				dzsdDir_ = jsObj.getString("dzsdDir");
			}
			// suffix defaults to empty, so the saved file name is then just the displayed value.
			String suffix_ = "";
			if (jsObj.has("suffix")) {
				suffix_ = jsObj.getString("suffix");
			}
			// Final copies let the click listener below capture the per-row values.
			final String downloadUrl = downloadUrl_;
			final String downloadStatus = downloadStatus_;
			final String dzsdDir = dzsdDir_;
			final String suffix = suffix_;

			
			View row;
			row = lytInf.inflate(R.layout.item_ajdetail_tablerow, null);
			TextView tvLable = (TextView) row.findViewById(R.id.lable);
			// A label over six characters next to a value under thirty characters lets the label
			// grow in height; for example, a 7-character label with a 12-character value switches
			// it to WRAP_CONTENT.
			if (lable != null) {
				boolean longLabel = lable.length() > 6;
				boolean shortValue = value != null & value.length() < 30;
				if (longLabel & shortValue) {
					tvLable.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
			}
			final TextView tvValue = (TextView) row.findViewById(R.id.value);
			// Only a non-empty downloadUrl turns the value into an underlined black link.
			if(downloadUrl !=null && !downloadUrl.equals("")){
					tvValue.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					tvValue.setTextColor(Color.parseColor("#000000"));
					tvValue.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							targetTv = tvValue;
							targetUrl = downloadUrl;
							// A "dzsd_dqs" status opens SignWritAct_ with request code 0 instead
							// of downloading, and onActivityResult handles its answer.
							if ("dzsd_dqs".equals(downloadStatus)) {
								Intent intent = new Intent(AjDetailSecondAct.this,SignWritAct_.class);
								intent.putExtra("from", "AjDetailSecondAct");
								startActivityForResult(intent, 0);
							} else {
								// The full URL is the server address + downloadUrl + "&sid=" +
								// netUtils.getSid(). The file name is value + suffix, so value
								// "ruling" with suffix ".pdf" gives "ruling.pdf".
								downLdWsTask(netUtils.getServerAddress() + downloadUrl+ "&sid="+ netUtils.getSid(), value + suffix, dzsdDir);
							}
						}
					});
			}
			tvLable.setText(lable);
			tvValue.setText(value);
			
			if(i == 0){
				TextView tvTitle = (TextView) ajgyView.findViewById(R.id.ajdt_title);
				tvTitle.setVisibility(View.VISIBLE);
				// The literal string "null" is shown as an empty title.
				tvTitle.setText("null".equals(title) ? "" : title);
				// A one-row block takes the whole-rounded style; otherwise the first row is top,
				// the last bottom and the others middle.
				if(i == tabLength -1){
					tvLable.setBackgroundResource(R.drawable.corner_sel_whole_style_label);
					row.setBackgroundResource(R.drawable.corner_sel_whole_style);
				}else{
					tvLable.setBackgroundResource(R.drawable.corner_sel_top_style_label);
					row.setBackgroundResource(R.drawable.corner_sel_top_style);
				}
			}else if(i == tabLength -1){
				tvLable.setBackgroundResource(R.drawable.corner_sel_bottom_style_label);
				row.setBackgroundResource(R.drawable.corner_sel_bottom_style);
			}else{
				tvLable.setBackgroundResource(R.drawable.corner_sel_midd_style_label);
				row.setBackgroundResource(R.drawable.corner_sel_midd_style);
			}
			table.addView(row);
		}
		parent.addView(ajgyView);
	}
	
	/**
	 * Expects navMain to hold detail_title and blockArr, and both navMain and blockArr are read as
	 * text and parsed again. Each block's title and dataArr produce one table, appended to parent
	 * in array order.
	 */
	public void afterDataDone(JSONObject jsonObj) throws JSONException{
		JSONObject navMain = new JSONObject(jsonObj.getString("navMain"));
		
		String detail_title = navMain.getString("detail_title");
		
		JSONArray jsArr = new JSONArray(navMain.getString("blockArr"));
		
		int len = jsArr.length();
		
		for(int i = 0; i< len; i++){
			JSONObject jsObj = (JSONObject) jsArr.get(i);
			
			/** 案件概要和二级模块中的title */
			String title = jsObj.getString("title");
			JSONArray dataArr = jsObj.getJSONArray("dataArr");
			
			makeAjgyLyout(dataArr,title); 
		}
		
		// The title is set only after every block is built, so a JSONException in any block leaves
		// the earlier "案件详情" title in place.
		setTitle(actionBar,detail_title);
	}
	
	public void downLdWsTask(String url, String fileName, String dzsdDir) {
		File baseDir = new File(Environment.getExternalStorageDirectory(),
				"splcgk");
		File saveDir;
		// Files live under splcgk on external storage, inside the dzsdDir subfolder when dzsdDir
		// is not blank.
		if (StringUtils.isNotBlank(dzsdDir)) {
			saveDir = new File(Environment.getExternalStorageDirectory(),
					"splcgk/" + dzsdDir);
		} else {
			saveDir = new File(Environment.getExternalStorageDirectory(),
					"splcgk");
		}
		File file = new File(saveDir, fileName);
		// Canonical paths are compared, so a fileName or dzsdDir containing ".." that resolves
		// outside splcgk is refused with a download-failure toast.
		if (!isInsideDir(baseDir, file)) {
			Toast.makeText(this, R.string.download_fail, Toast.LENGTH_LONG).show();
			return;
		}
		// An existing file is opened directly, without downloading again.
		if (file.exists()) {
			openFile(file.getAbsolutePath());
		} else {
			// start the background task
			showSignDialog();
			// The progress dialog is requested before the task starts, because handleMessage later
			// dismisses signDialog without a null check.
			downLdAndOpenTask(url, fileName, file.getAbsolutePath(), dzsdDir);
		}
	}

	private static boolean isInsideDir(File baseDir, File file) {
		try {
			// The trailing separator stops a sibling such as /sdcard/splcgk2/a.pdf from matching
			// the /sdcard/splcgk/ prefix; any IOException counts as outside.
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/** 下载并打开文书 */
	@Background
	public void downLdAndOpenTask(String url, String fileName, String fullName, String dzsdDir) {
		// Runs off the UI thread, then hands downloadWs's status code to handleSignResult, which
		// runs on the UI thread. fullName is used only to open the file after success.
		int result = downloadWs(url, fileName, dzsdDir);
		handleSignResult(result, fullName);
	}

	private void openFile(String path) {
		Intent intent;
		int resId = 0;
		// The check is case-sensitive, so a name ending in ".PDF" takes the Word branch; resId
		// keeps the matching missing-reader message.
		if (path.endsWith(".pdf")) {
			intent = IntentHelper.getPdfFileIntent(path);
			resId = R.string.no_pdf_reader;
		} else {
			intent = IntentHelper.getWordFileIntent(path);
			resId = R.string.no_word_reader;
		}

		try {
			startActivity(intent);
		} catch (Exception e) {
			showInstallDialog(resId);
		}
	}

	private void showInstallDialog(int resId) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.install_title);
		StringBuffer sbuff = new StringBuffer();
		// The message is the missing-reader text, a newline, then the install prompt.
		sbuff.append(getString(resId)).append("\n")
				.append(getString(R.string.install_prompt));
		dialogBuilder.setMessage(sbuff.toString());
		dialogBuilder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button opens a package URL, built by concatUrl from
						// getDZSDAddress plus a fixed path, in whatever app handles VIEW; if there
						// is none, a no-browser toast appears.
						Uri url = Uri.parse(downloadUtils.concatUrl(
								downloadUtils.getDZSDAddress(),
								"/dzsd/app/moffice.apk"));
						Intent downIntent = new Intent("android.intent.action.VIEW",
								url);
						try {
							startActivity(downIntent);
						} catch (Exception e) {
							Toast.makeText(AjDetailSecondAct.this,
									R.string.no_browser, Toast.LENGTH_SHORT).show();
						}

					}

				});
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}

	
	/** 下载文书并返回状态码 */
	public int downloadWs(String url, String fileName, String dzsdDir) {
		int statusCode;
		// Checks run in order: connectivity, SD card, server stream, then save. Only
		// LOCAL_NETWORK_ERROR, NO_SDCARD_ERROR, SERVER_NETWORK_ERROR, DOWNLOAD_SUCCESS or
		// DOWNLOAD_FAIL can come back from here.
		if (!networkStateUtils.isOnline()) {
			statusCode = LOCAL_NETWORK_ERROR;
		} else if (!fileUtils.hasSdcard()) {
			statusCode = NO_SDCARD_ERROR;
		} else {
			InputStream inputs = sdLogic.downloadAjWsZip(url);
			if (inputs == null) {
				statusCode = SERVER_NETWORK_ERROR;
			} else if (sdLogic.saveFile(fileName, inputs, dzsdDir)) {
				statusCode = DOWNLOAD_SUCCESS;
			} else {
				statusCode = DOWNLOAD_FAIL;
			}
		}

		return statusCode;
	}

	
	@UiThread
	public void showSignDialog() {
		// The dialog is created once and shown again on later downloads.
		if (signDialog == null) {
			signDialog = ProgressDialog.show(this, null, "正在下载案件文书");
		} else {
			signDialog.show();
		}
	}
	
	
	@UiThread
	public void handleSignResult(Integer result, String path) {
		if (signDialog != null) {
			signDialog.dismiss();
		}
		// result is never null when it comes from downLdAndOpenTask, since an int is boxed there.
		if (result == null) {
			Log.e("XXX", " the task was cancelled or an exception occured");
		} else {
			switch (result) {
			case LOCAL_NETWORK_ERROR:
				showMsg(R.string.error_msg_local_network);
				break;
			case NO_SDCARD_ERROR:
				showMsg(R.string.no_sdcard_error);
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
			case SERVER_PROMPT_ERROR:
				showMsg(serverErrMsg);
				break;
			case DOWNLOAD_SUCCESS:
				// On success the toast comes first, then the file at the saved path is opened.
				handleMessage(3, "");
				openFile(path);
				break;
			case DOWNLOAD_FAIL:
				showMsg(R.string.download_fail);
				break;
			case COURT_NOT_EXIST:
				showMsg(R.string.court_not_exist);
				break;
			default:
				break;
			}
		}
	}
	
	private void showMsg(int resId) {
		// The resource id travels as text and is parsed back in handleMessage case 1, so
		// showMsg(R.string.download_fail) shows that string resource as a toast.
		handleMessage(1, String.valueOf(resId));
	}
	private void showMsg(String str) {
		handleMessage(2, str);
	}
	public void handleMessage(int what, String msg) {
		// signDialog must already exist, as it does after showSignDialog. what 1 is a resource id,
		// 2 is literal text, 3 is the fixed success message, and any other value only dismisses
		// the dialog.
		signDialog.dismiss();
		switch(what) {
		case 1:
			Toast.makeText(this, Integer.parseInt(msg), Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			break;
		case 3:
			Toast.makeText(this,"文件下载成功",Toast.LENGTH_LONG).show();
			break;
		}
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the SignWritAct_ launch. On RESULT_OK this page is reopened with the
		// same extras and the current one is finished, which reloads its data.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			//刷新案件详情页面
			Intent intent = new Intent(this, AjDetailSecondAct_.class);
			intent.putExtra("ah", ah);
			intent.putExtra("data_tablename", data_tablename);
			startActivity(intent);
			this.finish();
			this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}	
	
	static Pattern pat = Pattern.compile("([A-Za-z0-9]{6})|([2]\\d{3}(-?\\d{4}){3})");
	String serverErrMsg;
	/**
	 * These status codes are shared by downloadWs and handleSignResult and must stay distinct
	 * because they are switch cases.
	 */
	public static final int NO_SDCARD_ERROR = 0;
	public static final int NO_ZJHM_ERROR = 1;
	public static final int NO_DZQMM_ERROR = 2;
	public static final int DZQMM_FORMAT_ERROR = 3;
	public static final int SERVER_NETWORK_ERROR = 4;
	public static final int SERVER_PROMPT_ERROR = 5;
	public static final int DOWNLOAD_SUCCESS = 6;
	public static final int DOWNLOAD_FAIL = 7;
	public static final int COURT_NOT_EXIST = 10;
	public static final int LOCAL_NETWORK_ERROR = -1;
	
}
