/*
 * Runs a login screen with two modes: query-code login (certificate number plus password) and SMS
 * login (certificate number plus a texted code). Tab clicks set loginType, and the login button
 * validates the inputs through one of the map builders before handing the map to LoginInteract.
 * The public afterNetLogin and afterNetGetsjyzm handle the outcomes, treating a null result as
 * success. A private SharedPreferences file holds the auto-login flag and saved credentials, and a
 * background thread drives mHandler to count down the code-request button.
 */
package com.zennotec.susong51.mobile.activity.ajxx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.activity.HomeAct_;
import com.zennotec.susong51.mobile.activity.dzsd.SignNewWritAct_;
import com.zennotec.susong51.mobile.cache.LoginCache;
import com.zennotec.susong51.mobile.forzuigao.LoginInteract;
import com.zennotec.susong51.mobile.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The Handler subclass at the bottom is an inner class, so the lint warning about it holding the
 * activity is suppressed here.
 */
@SuppressLint("HandlerLeak")
@EActivity(R.layout.activity_cxm)
public class CxmAct extends BaseActivity {
	
	@ViewById(R.id.chaxm)
	EditText chaxmEdt;
	@ViewById(R.id.zhengjh)
	EditText zhengjhEdt;
	@ViewById(R.id.zhengjhs)
	EditText zhengjhsEdt;
	@ViewById(R.id.yanzm)
	EditText yanzmEdt;
	@ViewById(R.id.shoujh)
	EditText shoujhEdt;

	@ViewById(R.id.getSjyzm)
	View getSjyzm;
	@ViewById(R.id.getSjyzmTv)
	TextView getSjyzmTv;
	@ViewById(R.id.ajcxm)
	View ajcxm;
	@ViewById(R.id.ajcxm_tv)
	TextView ajcxmtv;
	@ViewById(R.id.dxyzm)
	View dxyzm;
	@ViewById(R.id.dxyzm_tv)
	TextView dxyzmtv;
	
	@ViewById(R.id.ajcxm_input)
	View ajcxmInput;
	@ViewById(R.id.dxyzm_input)
	View dxyzmInput;
	@ViewById(R.id.qmm_wsqs)
	View qmmWsqs;
	@ViewById(R.id.loginsys)
	View loginSys;
	@ViewById(R.id.auto_login)
	View autoLogin;
	@ViewById(R.id.img_check)
	ImageView imgCheck;
	/**
	 * Opened in intiListViews, so it is null until the views are injected; every listener that
	 * writes to it runs after that.
	 */
	SharedPreferences shareP;
	
	
	/**
	 * Filled either from the saved preferences or by getAjcxmParm, and read again in
	 * afterNetLogin. This lets the values of the last query-code attempt outlive the network round
	 * trip.
	 */
	String zhengjh;
	String chaxm;
	String sfzjhm;
	String sjhm;
	String sjyzm;
	/**
	 * Mirrors the "isAtLogin" preference: loaded once at view setup and rewritten on each checkbox
	 * click.
	 */
	boolean isAtLogin;
	
	/**
	 * The currently selected tab. Clicking the tab that is already selected is ignored, so its
	 * styling is not reapplied.
	 */
	View preMview;
	/**
	 * 101 selects query-code login and 202 selects SMS login. Any other value makes the login
	 * button do nothing.
	 */
	int loginType = -1;
	@Bean
	LoginCache loginCache;
	
	@Bean
	NetUtils netUtils;
	
	LoginInteract loginInt;
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An existing session skips this screen and goes straight to the home activity.
		if(loginCache.isLogin()){
			startActivity(new Intent(this, HomeAct_.class));
			finish();
		}
		loginType = 101;//默认为案件成员登录
		loginInt = new LoginInteract(netUtils, this);
	};
	
	@SuppressLint("HandlerLeak")
	@AfterViews
	public void intiListViews(){
		// Auto-login replays the last successful query-code login. Since afterNetLogin saves an
		// empty "passWrd" when the flag is off, the check below fires only if the flag was on at
		// that login.
		shareP = getSharedPreferences("susong51_forzuigao", Context.MODE_PRIVATE);
		isAtLogin = shareP.getBoolean("isAtLogin", false);
		Log.i("wq", "isAtLogin is:"+isAtLogin);
		if(isAtLogin){
			zhengjh = shareP.getString("userName", "");
			chaxm = shareP.getString("passWrd", "");
			Log.i("wq", "userName is:"+zhengjh);
			// The empty-string defaults mean a missing preference never triggers a request.
			if(!zhengjh.equals("")  && !chaxm.equals("") && !loginCache.isLogin()){
				imgCheck.setImageResource(R.drawable.checkbox);
				Map<String,String> parmMap = new HashMap<String, String>();
				parmMap.put("zhengjh", zhengjh);
				parmMap.put("chaxm", chaxm);
				showSignDialog("正在登录");
				loginInt.loginAjcxm(parmMap);
			}
		}else{
			imgCheck.setImageResource(R.drawable.checkbox_empty);
		}
		// Must match the initial layout, where the query-code tab is shown as selected.
		preMview = ajcxm;
		ajcxm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(preMview != ajcxm){
					ajcxmtv.setTextColor(Color.parseColor("#ff6500"));
					dxyzmtv.setTextColor(Color.parseColor("#000000"));
					dxyzm.setBackgroundResource(R.drawable.corner_top_stylegray_right);
					ajcxm.setBackgroundDrawable(null);
					
					ajcxmInput.setVisibility(View.VISIBLE);
					dxyzmInput.setVisibility(View.GONE);
					preMview = ajcxm;
					loginType = 101;
					autoLogin.setVisibility(View.VISIBLE);
				}
			}
		});
		
		dxyzm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(preMview != dxyzm){
					ajcxmtv.setTextColor(Color.parseColor("#000000"));
					dxyzmtv.setTextColor(Color.parseColor("#ff6500"));
					ajcxm.setBackgroundResource(R.drawable.corner_top_stylegray_left);
					dxyzm.setBackgroundDrawable(null);
					
					ajcxmInput.setVisibility(View.GONE);
					dxyzmInput.setVisibility(View.VISIBLE);
					preMview = dxyzm;
					loginType = 202;
					// Auto-login only replays query-code credentials, so its toggle is hidden on
					// the SMS tab.
					autoLogin.setVisibility(View.GONE);
				}
			}
		});
		loginSys.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The builders return null after showing a toast, so no dialog or request is
				// started for invalid input.
				if(loginType == 101){
					Map<String,String> parms = getAjcxmParm();
					if(parms != null){
						showSignDialog("正在登录");
						loginInt.loginAjcxm(parms);
					}
				}else if(loginType == 202){
					Map<String,String> parms = getSjxyzmParm();
					if(parms != null){
						showSignDialog("正在登录");
						loginInt.loginSjyzm(parms);
					}
				}

			}
		});
		
		getSjyzm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Map<String,String> parms = getFssjyzmParm();
				if(parms != null){
					loginInt.getSjyzm(parms);
					// The button stays disabled until afterNetGetsjyzm re-enables it on failure,
					// or the countdown reaches 0.
					getSjyzm.setBackgroundResource(R.drawable.corner_style_gray);
					getSjyzm.setClickable(false);
				}
			}
		});
		
		qmmWsqs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CxmAct.this, SignNewWritAct_.class));
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		
		autoLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				isAtLogin = !isAtLogin;
				// Only the flag is written now. The credentials it relies on are stored at the
				// next successful login.
				shareP.edit().putBoolean("isAtLogin", isAtLogin).commit();
				if(isAtLogin){
					imgCheck.setImageResource(R.drawable.checkbox);
				}else{
					imgCheck.setImageResource(R.drawable.checkbox_empty);
				}
			}
		});
	}
	
	@AfterViews
	void initActionBar() {
		ActionBar actionBar = getCustomActionBar();
		setTitle(actionBar, R.string.fy_name);
		showButtonSetting(actionBar);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Checks the certificate number first, then the password, and reports only the first problem.
	 * For example, with both fields empty only the certificate toast appears, and null is
	 * returned.
	 */
	private Map<String,String> getAjcxmParm(){
		Map<String,String> map = null;
		zhengjh = zhengjhEdt.getText().toString();
		if(zhengjh == null || zhengjh.equals("")){
			Toast.makeText(this, "证件号码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			chaxm = chaxmEdt.getText().toString();
			if(chaxm == null || chaxm.equals("")){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				Map<String,String> parmMap = new HashMap<String, String>();
				parmMap.put("zhengjh", zhengjh);
				parmMap.put("chaxm", chaxm);
				map = parmMap;
			}
		}
		return map;
	}
	
	/**
	 * Same pattern as getAjcxmParm, but uses the SMS tab's certificate field and the verification
	 * code. It does not touch zhengjh or chaxm.
	 */
	private Map<String,String> getSjxyzmParm(){
		Map<String,String> map = null;
		sfzjhm = zhengjhsEdt.getText().toString();
		if(sfzjhm == null || sfzjhm.equals("")){
			Toast.makeText(this, "证件号码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			sjyzm = yanzmEdt.getText().toString();
			if(sjyzm == null || sjyzm.equals("")){
				Toast.makeText(this, "短信验证码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				Map<String,String> parmMap = new HashMap<String, String>();
				parmMap.put("sfzjhm", sfzjhm);
				parmMap.put("sjyzm", sjyzm);
				map = parmMap;
			}
		}
		return map;
	}
	
	private Map<String,String> getFssjyzmParm(){
		Map<String,String> map = null;
		sjhm = shoujhEdt.getText().toString();
		if(sjhm == null || sjhm.equals("")){
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			// Only the length is checked, not that the characters are digits. A 10-character entry
			// fails here and returns null before the certificate field is read.
			if(sjhm.length() != 11){
				Toast.makeText(this, "手机号码为11位数字", Toast.LENGTH_SHORT).show();
				return map;
			}
			sfzjhm = zhengjhsEdt.getText().toString();
			if(sfzjhm == null || sfzjhm.equals("")){
				Toast.makeText(this, "证件号码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				Map<String,String> parmMap = new HashMap<String, String>();
				parmMap.put("sfzjhm", sfzjhm);
				parmMap.put("sjhm", sjhm);
				map = parmMap;
			}
		}
		return map;
	}
	
	/**
	 * A non-null result is displayed as the error message and the user stays on this screen. A
	 * null result opens the home activity, persists the credentials and closes this screen. The
	 * dialog is dismissed in both cases.
	 */
	public void afterNetLogin(String result){
		signDialog.dismiss();
		if(result != null){
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}else{
			startActivity(new Intent(this, HomeAct_.class));
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			// 查询码只在选择自动登录时保存，自动登录是它唯一的用处
			shareP.edit().putString("userName", zhengjh).putString("passWrd", isAtLogin ? chaxm : "").commit();
			finish();
		}
	}
	
	/**
	 * A non-null result restores the request button and shows the message. Null starts the
	 * countdown thread.
	 */
	public void afterNetGetsjyzm(String result){
		if(result != null){
			getSjyzm.setBackgroundResource(R.drawable.corner_style_white);
			getSjyzm.setClickable(true);
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}else{
			// 60-second countdown, one message per second, until the screen is closing
			new Thread(new Runnable() {
				// The thread decrements count before sleeping and sending it. So the first
				// message, after one second, carries 59, and the 60th, after sixty seconds,
				// carries 0.
				private int count = 60;
				public void run() {
					while(true){
						// If the activity starts finishing, the loop stops early and no 0 message
						// is sent.
						if(count != 0 && !isFinishing()){
							count --;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Sends each number to the main thread, since the views may only be
							// changed there.
							mHandler.sendEmptyMessage(count);
						}else
							break;
					}
				}
			}).start();
		}
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there. msg.what holds the seconds left.
	 */
	private Handler mHandler = new Handler() {
		// Ensures the red countdown colour is applied once per countdown, and is reset when the
		// countdown ends.
		boolean isSetColor = false;
		@Override
		public void handleMessage(android.os.Message msg) {
			if(!isSetColor){
				getSjyzmTv.setTextColor(Color.parseColor("#ff0000"));
				isSetColor = true;
			}
			getSjyzmTv.setText("重新获取"+msg.what);
			// On 0 the label, colour, background and clickability go back to their idle state, so
			// another code can be requested.
			if (msg.what == 0) {
				getSjyzmTv.setText("获取验证码");
				getSjyzmTv.setTextColor(Color.parseColor("#9a9a9a"));
				getSjyzm.setBackgroundResource(R.drawable.corner_style_white);
				getSjyzm.setClickable(true);
				isSetColor = false;
			}
		}
		
	};
}
