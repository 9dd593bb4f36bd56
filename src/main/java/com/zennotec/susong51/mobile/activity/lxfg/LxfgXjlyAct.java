/*
 * Screen for writing a new message on a case: it takes the case number and display fields from the
 * launching intent, checks the title and content typed by the user, and sends them through
 * lxfgLogic. saveLy runs on a background thread, so all feedback goes through the @UiThread
 * showToast. Save, confirmed submit and confirmed cancel are the three exits. Save and submit
 * return to LxfgListAct_ only when the call succeeds; cancel returns to it directly.
 */
package com.zennotec.susong51.mobile.activity.lxfg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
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
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.logic.LxfgLogic;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.xml.entity.SimpleResponse;

/**
 * 信件留言Act
 */
@EActivity(R.layout.lxfg_activity_xjly)
public class LxfgXjlyAct extends BaseActivity {
	
	@ViewById(R.id.ah)
	TextView ahtv;
	@ViewById(R.id.cbfg)
	TextView cbfgtv;
	@ViewById(R.id.lybt)
	EditText lybttv;
	@ViewById(R.id.lynr)
	EditText lynrtv;
	@ViewById(R.id.btn_zc)
	Button btn_zc;
	@ViewById(R.id.btn_tj)
	Button btn_tj;
	@ViewById(R.id.btn_qx)
	Button btn_qx;
	
	@Bean
	LxfgLogic lxfgLogic;
	private String ajbh;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		// getExtras() is null when the intent carries no extras, so the launcher must always
		// supply the "CBh" extra bundle or this line throws.
		ajbh = getIntent().getExtras().getString("CBh");
	}
	
	void initActionBar(){
		ActionBar actionBar = getCustomActionBar();
		setTitle(actionBar, R.string.name_lxfg_xjly);
		showButtonBack(actionBar);
	}

	@AfterViews
	void initViews() {
		ahtv.setText(getIntent().getExtras().getString("CAh"));
		cbfgtv.setText(getIntent().getExtras().getString("CCbfg"));
	}
	
	/**
	 * Checks run in order (blank title, title over 50 chars, blank content, content over 1000
	 * chars), and the first failure toasts and stops. For example, a 51-char title is rejected
	 * before the content is looked at. Field text is read off the UI thread here.
	 */
	@Background
	public void saveLy(String status, boolean showDhf){
		if(StringUtils.isBlank(lybttv.getText().toString())){
			showToast("留言标题不能为空!");
		}else if(lybttv.getText().toString().length() > 50){
			showToast("留言标题请控制在50字以内");
		}else if(StringUtils.isBlank(lynrtv.getText().toString())){
			showToast("留言内容不能为空!");
		}else if(lynrtv.getText().toString().length() > 1000){
			showToast("留言内容请控制在1000字以内");
		}else{
			// The server message is toasted whether or not the call succeeded; navigation happens
			// only on success.
			SimpleResponse response = lxfgLogic.doCreateLxfg(ajbh, lybttv.getText().toString(), lynrtv.getText().toString(), status);
			showToast(response.getMessage());
			if(response.isSuccess()){
				goToList(showDhf);
			}
		}
	}
	
	/**
	 * CLEAR_TOP brings an existing list activity forward and finishes the activities above it,
	 * including this one. The showDhf extra is only added when true.
	 */
	public void goToList(boolean showDhf){
		Intent intent = new Intent(LxfgXjlyAct.this, LxfgListAct_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(showDhf){
			intent.putExtra("showDhf", true);
		}
		startActivity(intent);
	}
	
	@Click(R.id.btn_zc)
	public void btnZcClick(){
		saveLy("1", true);
	}
	
	@Click(R.id.btn_tj)
	public void btnTjClick(){
		// The status "3" save runs only after the positive button; a negative click just closes
		// the dialog.
		showDialog("提交后无法修改和删除，确认提交？", new LxfgBjlyAct.DialogAction(){
			@Override
			public void doAction() {
				saveLy("3", true);
			}
		});
	}
	
	@Click(R.id.btn_qx)
	public void btnQxClick(){
		showDialog("您确定要放弃本次留言？", new LxfgBjlyAct.DialogAction(){
			@Override
			public void doAction() {
				goToList(true);
			}
		});
	}
	
	@UiThread
	public void showToast(String text){
		Toast.makeText(LxfgXjlyAct.this, text, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	@UiThread
	public void showSignDialog(String text) {
		// Kept in the inherited signDialog field; @UiThread lets background code call this.
		signDialog = ProgressDialog.show(LxfgXjlyAct.this, null, text);
		signDialog.show();
	}
	
	/**
	 * Positive runs the supplied action and then dismisses; negative only dismisses.
	 */
	@UiThread
	public void showDialog(String message, final LxfgBjlyAct.DialogAction action){
		AlertDialog.Builder builder = new AlertDialog.Builder(LxfgXjlyAct.this);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				action.doAction();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

}
