/*
 * Lets the user look up a case by query code and ID number. queryBtnClick shows a progress dialog
 * and passes the two field texts to fetchAjData, which runs on a background thread. There it
 * validates the code and normalises it to 6 characters or to the XXXX-XXXX-XXXX-XXXX form, then
 * calls ajcxLogic. Every outcome ends in showMsg, which moves to the UI thread, dismisses the
 * dialog, and then either shows a toast or opens the case screen. The case screen gets the id and
 * name held by ajCache.
 */
package com.zennotec.susong51.mobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.AjCache;
import com.zennotec.susong51.mobile.logic.AjcxLogic;
import com.zennotec.susong51.mobile.pojo.AjVO;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 案件查询Activity
 */
@EActivity(R.layout.ajcx_aj_query_act)
public class AjcxQueryAct extends SherlockActivity {

	/**
	 * fetchAjByCxm returns null on success, or a message string that is shown to the user on
	 * failure.
	 */
	@Bean
	AjcxLogic 		ajcxLogic;
	/**
	 * Read only after a successful query, to pass the current case's id and name to the next
	 * screen.
	 */
	@Bean
	AjCache			ajCache;
	/**
	 * Holds the last successful query code and ID number, which init puts back into the two
	 * fields.
	 */
	@Pref
	ConfigPrefs_	configPrefs;
	
	@ViewById(R.id.queryCode)
	EditText 		queryCode;		// 查询码
	@ViewById(R.id.queryZjhm)
	EditText		queryZjhm;		// 证件号码
	@ViewById(R.id.queryBtn)
	Button			queryBtn;		// 查询按钮

	/**
	 * Created on the first click and reused for later clicks; handleMsg dismisses it after each
	 * query, whatever the outcome.
	 */
	private ProgressDialog pdQuery = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home item, set up as a back arrow in initActionBar, leaves the screen the
		// same way as the back key.
		switch (item.getItemId()) {
		case android.R.id.home:
			btnBackClick();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed() {
		btnBackClick();
	}
	
	/**
	 * 返回按钮的回调方法
	 */
	private void btnBackClick() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.action_bar_bg));
        actionBar.setHomeButtonEnabled(true); // Displaying "home" as  
        actionBar.setLogo(R.drawable.action_btn_back); // "up"  
        actionBar.setDisplayShowHomeEnabled(true);  
        actionBar.setDisplayShowTitleEnabled(false);
      //载入自定义标题栏
        actionBar.setCustomView(R.layout.actionbar_title);   
        actionBar.setDisplayShowCustomEnabled(true);
        TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tvTitle);
        //设置标题
        tvTitle.setText(getString(R.string.ajcx_title_ajjzcx));
	}
	
	/**
	 * 初始化Layout
	 */
	@AfterViews
	void init() {
		// 设置最后查询信息
		queryCode.setText(configPrefs.lastQueryCode().get());
		queryZjhm.setText(configPrefs.lastZjhm().get());
	}
	
	/**
	 * 点击查询按钮
	 */
	@Click(R.id.queryBtn)
	void queryBtnClick() {
		// ProgressDialog.show both creates and displays the dialog; the show call below
		// re-displays the reused dialog on later clicks.
		if (pdQuery == null) {
			pdQuery = ProgressDialog.show(this, null, getString(R.string.ajcx_querying));
		}
		pdQuery.show();
		
		// The field text is read here on the UI thread; validation and the network call run in
		// fetchAjData on a background thread.
		fetchAjData(queryCode.getText().toString(), queryZjhm.getText().toString());
	}
	
	/**
	 * 查询案件数据
	 * @param cxm
	 * @param zjhm
	 */
	@Background
	void fetchAjData(String cxm, String zjhm) {
		// Each early return goes through showMsg, because that is where the progress dialog opened
		// by the click gets dismissed.
		if (StringUtils.isBlank(cxm)) {
			showMsg(R.string.ajcx_querycode_error, 1);
			return;
		}
		if (StringUtils.isBlank(zjhm)) {
			showMsg(R.string.ajcx_queryzjhm_error, 1);
			return;
		}
		
		// 消除空格和“-”
		cxm = cxm.trim().replace("-", "");
		
		// 判断长度=16或6
		if (cxm.length() != 16 && cxm.length() != 6) {
			// Reached when the cleaned code has neither 6 nor 16 characters, e.g. a 15-digit code.
			showMsg(R.string.ajcx_querycode_format_error, 1);
			return;
		}
		
		// Example: " 1234-5678-9012-3456 " is trimmed and stripped of hyphens to 16 characters,
		// then rebuilt below as 1234-5678-9012-3456; a 6-character code is sent unchanged. trim
		// only removes whitespace at the ends, so inner spaces count toward the length.
		if (cxm.length() == 16) {
			// 格式化成“XXXX-XXXX-XXXX-XXXX”
			StringBuilder sbCxm = new StringBuilder(19);
			sbCxm.append(cxm.substring(0, 4)).append('-');
			sbCxm.append(cxm.substring(4, 8)).append('-');
			sbCxm.append(cxm.substring(8, 12)).append('-');
			sbCxm.append(cxm.substring(12, 16));
			cxm = sbCxm.toString();
		}
		
		// 调用案件查询
		String result = ajcxLogic.fetchAjByCxm(cxm, zjhm);
		// Only on success are the formatted code and the untrimmed ID number saved as next time's
		// defaults; type 2 then opens the case screen.
		if (result == null) {
			showMsg(null, 2);
			
			// 记录查询条件以保持存储以便下次查询的时候作为默认值
			configPrefs.lastQueryCode().put(cxm);
			configPrefs.lastZjhm().put(zjhm);
		} else {
			showMsg(result, 1);
		}
	}
	
	/**
	 * 信息处理
	 * @param msgId
	 */
	@UiThread
	void showMsg(int msgId, int type) {
		// Resolves the resource string on the UI thread, then shares handleMsg with the String
		// overload.
		handleMsg(getString(msgId), type);
	}
	
	/**
	 * 信息处理
	 * @param msg
	 */
	@UiThread
	void showMsg(String msg, int type) {
		handleMsg(msg, type);
	}
	
	/**
	 * 关闭进度框，并根据类型提示信息或进入案件
	 * @param msg
	 */
	private void handleMsg(String msg, int type) {
		// Dismissed before anything else, so every path out of fetchAjData closes the dialog
		// opened in queryBtnClick.
		if (pdQuery != null) {
			pdQuery.dismiss();
		}
		
		// Type 1 shows msg as a long toast, and type 2 ignores msg and opens the case screen; any
		// other value only closes the dialog.
		switch (type) {
		case 1:
			// 警告
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			break;
		case 2:
			// 正常，进入案件
			finish();
			Intent intent = new Intent(this, AjcxAjAct_.class);
			// If the cache holds no case, the activity is still started, just without the ajId and
			// ajmc extras.
			AjVO ajVO = ajCache.getCurrentAjVO();
			if (ajVO != null) {
				intent.putExtra("ajId", ajVO.getId());
				intent.putExtra("ajmc", ajVO.getAjmc());
			}
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		}
	}
	
	/**
	 * 统计页面
	 */
	@Override
	public void onResume() {
		// Paired with MobclickAgent.onPause below so that Umeng records the time spent on this
		// page.
		super.onResume();
		// 设置Umeng统计页面
		MobclickAgent.onResume(this);
	}

	/**
	 * 统计页面
	 */
	@Override
	public void onPause() {
		super.onPause();
		// 设置Umeng统计页面
		MobclickAgent.onPause(this);
	}
}
