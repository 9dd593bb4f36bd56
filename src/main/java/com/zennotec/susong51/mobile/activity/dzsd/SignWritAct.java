/*
 * Lets the user enter an account and a signing code, checks them, then downloads and saves the
 * matching document archive in the background before opening the document list. A sign click
 * clears the values left by an earlier attempt, shows the progress dialog and starts doSignTask.
 * doSignTask runs signWrit and passes its status code to handleSignResult on the UI thread.
 * signWrit stores either the server's error text or the delivery details in instance fields, and
 * handleMessage reads them to build a toast or the extras for WritListAct. When that list comes
 * back with RESULT_OK, this screen finishes too.
 */
package com.zennotec.susong51.mobile.activity.dzsd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.cache.LoginCache;
import com.zennotec.susong51.mobile.logic.SdLogic;
import com.zennotec.susong51.mobile.pojo.Sd;
import com.zennotec.susong51.mobile.utils.ConfigUtils;
import com.zennotec.susong51.mobile.utils.FileUtils;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils;
import com.zennotec.susong51.mobile.xml.entity.SdSuccessResponse;
import com.zennotec.susong51.mobile.xml.entity.WritZipResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@EActivity(R.layout.dzsd_activity_sign_writ)
public class SignWritAct extends BaseActivity {
	
	private static final String TAG = SignWritAct.class.getSimpleName();
	
	/**
	 * Status codes returned by signWrit and dispatched in handleSignResult; each maps to one
	 * message, or for DOWNLOAD_SUCCESS to opening the list.
	 */
	public static final int NO_SDCARD_ERROR = 0;
	public static final int NO_ZJHM_ERROR = 1;
	public static final int NO_DZQMM_ERROR = 2;
	public static final int DZQMM_FORMAT_ERROR = 3;
	public static final int SERVER_NETWORK_ERROR = 4;
	public static final int SERVER_PROMPT_ERROR = 5;
	public static final int DOWNLOAD_SUCCESS = 6;
	public static final int DOWNLOAD_FAIL = 7;
	public static final int LOCAL_NETWORK_ERROR=-1;
	public static final int COURT_NOT_EXIST=10;
	
	/**
	 * 签名码验证正则。6位字母数字，或以2开头的16位数字（带-号或者不带）
	 */
	 static Pattern pat = Pattern.compile("([A-Za-z0-9]{6})|([2]\\d{3}(-?\\d{4}){3})");
	
	@Bean
	ConfigUtils configUtils;
	
	@Bean
	SdLogic sdLogic;
	
	@Bean
	NetworkStateUtils networkStateUtils;
	
	@Bean
	FileUtils fileUtils;
	
	@Bean
	LoginCache loginCache;	
	
	@ViewById(R.id.texttip)
	TextView texttip;
	
	@ViewById(R.id.zhangjh)
	EditText zhangjh;
	
	@ViewById(R.id.qianmm)
	EditText qianmm;
	
	@ViewById(R.id.btn_sign)
	View btnSign;

	@Extra
	String sdId;
	
	/**
	 * Written by signWrit on the background thread and read by handleMessage on the UI thread;
	 * serverErrMsg is set only for SERVER_PROMPT_ERROR, the delivery fields only for
	 * DOWNLOAD_SUCCESS.
	 */
	private String serverErrMsg = null;
	private ProgressDialog signDialog = null;
	private String sdName = null;
	private String ah = null;
	private String sdr = null;
	private String bgdh = null;
	private String ts = null;
	private String fy = null;
	
	// ~ GLOBAL CALLS von usecase.
	// ------------------------------------------------------------------------------------------------------------
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key marks the result as RESULT_OK before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			this.setResult(RESULT_OK);

		return super.onKeyDown(keyCode, event);
	}

	// ~ CLICK CALLS von btnsign.
	// ------------------------------------------------------------------------------------------------------------

	@Click(R.id.btn_sign)
	public void btnSignClick() {
		
		// Cleared so a failed attempt cannot show text or pass delivery details left from an
		// earlier one.
		serverErrMsg = null;
		sdName = null;
		ah = null;
		sdr = null;
		bgdh = null;
		ts = null;
		fy = null;
		
		// The dialog is posted to the UI thread before the background task starts; handleMessage
		// dismisses it when the task reports back.
		showSignDialog();
		doSignTask();

	}

	// ~ ONCREATE lifecycle + initactionbar
	// ------------------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean flag;

		switch (item.getItemId()) {
		case android.R.id.home:
			btnBackClick();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}

		return flag;
	}

	@Override
	public void onBackPressed() {
		btnBackClick();
	}

	@Override
	public void btnBackClick() {
		this.setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	void initActionBar() {
		ActionBar actionBar = getCustomActionBar();
		setTitle(actionBar, R.string.sign_new_writs);
		showButtonBack(actionBar);
	}

	// ~ UI section.
	// ------------------------------------------------------------------------------------------------------------

	@AfterViews
	void setupView() {
		// Colors the first three characters of the tip text; each index needs a character at that
		// position or setSpan throws.
		changeTextColor(texttip, new int[] { 0, 1, 2 },Color.parseColor("#ff6500"));
		// Prefills the account from the login cache and moves focus to the code field.
		zhangjh.setText(loginCache.getUsername());
		zhangjh.clearFocus();
		qianmm.requestFocus();
	}

	@Background
	public void doSignTask() {
		// The status code is computed off the UI thread, then handed to the UI-thread handler.
		int nResult = signWrit();
		handleSignResult(nResult);
	}
	
	public int signWrit() {
		// Checks run in this order and the first failure decides the code, so an offline device
		// reports the network error even when both fields are empty.
		if(!networkStateUtils.isOnline()){
			return LOCAL_NETWORK_ERROR;
		}
		
		if(!fileUtils.hasSdcard()){
			return NO_SDCARD_ERROR;
		}
		
		String username = this.zhangjh.getText().toString();
		if(username == null || username.length() == 0){
			return NO_ZJHM_ERROR;
		}
		
		String dzqmm = this.qianmm.getText().toString();
		if(dzqmm == null || dzqmm.length() == 0){
			return NO_DZQMM_ERROR;
		}
		
		// Normalizes before matching: trims, lowercases and drops every hyphen. Example:
		// "2012-3456-7890-1234" becomes "2012345678901234", sixteen digits starting with 2, and
		// matches the second branch; "AbC123" becomes "abc123" and matches the six-character
		// branch; a seven-character code fails.
		dzqmm = dzqmm.trim().toLowerCase().replaceAll("-", "");
		Matcher match = pat.matcher(dzqmm);
		if (!match.matches()){
			return DZQMM_FORMAT_ERROR;
		}		
		
		// A null response is reported as a server network error; a result of "error" carries the
		// server's own message, which is shown as it is.
		WritZipResponse response = sdLogic.downloadWritZip(username, dzqmm);
		if(response == null){
			return SERVER_NETWORK_ERROR;
		}
		if("error".equals(response.getResult())){
			serverErrMsg = response.getMessage();
			return SERVER_PROMPT_ERROR;
		}
		
		// Only a saved archive leads to success; the code sent to the server here and below is the
		// normalized one.
		boolean isSuccess = sdLogic.saveWritZip(response);
		if (!isSuccess) {
			// 	文书解压失败
			return DOWNLOAD_FAIL;
		}
		else {
			// The outcome of this notification is only logged; success is returned whatever it
			// reports.
			SdSuccessResponse ssr = sdLogic.notifyServerSuccess(username, dzqmm, response.getTimestamp());
			if (ssr == null) {
				// 	服务器错误
				Log.e(TAG, "DZSD server error...");
			} else if ("error".equals(ssr.getResult())) {
				// 	服务器报错
				Log.e(TAG, "notify server success but receive server error msg:" + ssr.getMessage());
			} else {
				// 	成功，测试..
				Log.e(TAG, "notify server success and receive server result:" + ssr.getResult());
			}
			// Copies the delivery details that handleMessage later passes as extras to
			// WritListAct.
			Sd sd = response.getSd();
			this.sdName = sd.getName();
			this.ah = sd.getAh();
			this.sdr = sd.getSdrmc();
			this.bgdh = sd.getSdrbgdh();
			this.ts = sd.getSdrts();
			this.fy = sd.getSdrfy();
			return DOWNLOAD_SUCCESS;
		}
	}

	/*
	 * 
	 * handle sign dialog
	 */
	@UiThread
	public void showSignDialog() {
		// Reuses one dialog across attempts rather than creating a new one each time.
		if (signDialog == null) {
			signDialog = ProgressDialog.show(this, null,getText(R.string.signing_writs));
		} else {
			signDialog.show();
		}
	}

	/*
	 * 
	 * handle sign result
	 */
	@UiThread
	public void handleSignResult(Integer result) {
		// A null result only logs; no message is shown.
		if (result == null)
			Log.e(TAG, " the task was cancelled or an exception occured");
		else {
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
				handleMessage(3, "");
				break;
			case DOWNLOAD_FAIL:
				showMsg(R.string.download_fail);
				break;
			case COURT_NOT_EXIST:
				showMsg(R.string.court_not_exist);
				break;
			// Codes without a case do nothing.
			default:
				break;
			}
		}
	}
	
	private void showMsg(int msgId) {
		// Passes the resource id as text so one handler covers both kinds; handleMessage parses it
		// back with Integer.parseInt.
		handleMessage(1, String.valueOf(msgId));
	}
	
	private void showMsg(String msg) {
		handleMessage(2, msg);
	}
	
	public void handleMessage(int what, String str) {
		// Every path dismisses the progress dialog first. The value of what selects the action: 1
		// toasts a string resource id carried in str, 2 toasts str itself, 3 opens the list and
		// ignores str.
		signDialog.dismiss();
		Intent intent = null;
		switch (what) {
		case 1:
			Toast.makeText(this, Integer.parseInt(str), Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
			break;
		case 3:
			intent = new Intent(this,WritListAct_.class);
			intent.putExtra("name", this.sdName);
			intent.putExtra("ah", this.ah);
			intent.putExtra("sdr", this.sdr);
			intent.putExtra("bgdh", this.bgdh);
			intent.putExtra("ts", this.ts);
			intent.putExtra("fy", this.fy);
			// Result 999 stands only until the list returns RESULT_OK; onActivityResult then
			// replaces it with RESULT_OK while closing.
			setResult(999);
			// Request code 0 is the one onActivityResult checks for.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// WritListAct sets RESULT_OK when left by back or home, so leaving the list also closes
		// this screen and returns to its caller.
		if(requestCode==0 && resultCode==RESULT_OK){
			this.setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the Umeng analytics agent.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void changeTextColor(TextView label, int[] indexs, int color) {
		SpannableStringBuilder sb = new SpannableStringBuilder(label.getText());
		for (int index : indexs) {
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
			// Spans one character per index; SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right
			// after a colored character take its color.
			sb.setSpan(colorSpan, index, index + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		label.setText(sb);
	}
}
