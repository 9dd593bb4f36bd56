package com.zennotec.susong51.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.tool.ToolDetailAct_;
import com.zennotec.susong51.mobile.utils.NetUtils;

/**
 * 诉讼工具
 */
@EActivity(R.layout.activity_guide_detail)
public class GuideDetailAct extends BaseActivity {
	
	/**
	 * Supplies the server address that each tool page URL is built on.
	 */
	@Bean
	NetUtils netUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
	}

	private void initActionBar() {
		ActionBar actionBar = getCustomActionBar();
		setTitle(actionBar,"诉讼工具");
		showButtonBack(actionBar);
	}
	
	/**
	 * 诉费计算
	 * @param v
	 */
	public void onSfjsClick(View v){
		// The public (View) signature is the form android:onClick in a layout requires. The "name"
		// and "url" keys must match what ToolDetailAct_ reads.
		Intent intent = new Intent();
		intent.setClass(this, ToolDetailAct_.class);
		intent.putExtra("name", "诉费计算");
		// The relative path is appended directly, so getServerAddress must end with a slash, or
		// the path joins onto its last segment.
		intent.putExtra("url", netUtils.getServerAddress()+"tools/sfjs/sfjs.html");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		
	}
	
	/**
	 * 人身损害赔偿
	 * @param v
	 */
	public void onRsshpcClick(View v){
		Intent intent = new Intent();
		intent.setClass(this, ToolDetailAct_.class);
		intent.putExtra("name", "人身损害赔偿");
		intent.putExtra("url", netUtils.getServerAddress()+"tools/rsshpcjs/rsshpc.html");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	/**
	 * 劳动争议计算
	 * @param v
	 */
	public void onLdzyjsClick(View v){
		Intent intent = new Intent();
		intent.setClass(this, ToolDetailAct_.class);
		intent.putExtra("name", "劳动争议计算");
		intent.putExtra("url", netUtils.getServerAddress()+"tools/ldjfjs/ldjfjs.html");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
