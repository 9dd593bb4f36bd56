package com.zennotec.susong51.mobile.activity.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于系统
 * 
 */
@EActivity(R.layout.dzsd_activity_about_info)
public class AboutInfoAct extends BaseActivity {

	@ViewById(R.id.list_about)
	ListView listView = null;

	private SimpleAdapter listAdapter = null;
	/**
	 * Backing rows for the adapter; each map holds a "name" label and a "text" value, and its
	 * index is the list position that listViewItemClick receives.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		initDataList();
	}

	void initActionBar() {
		ActionBar actionBar = this.getCustomActionBar();
		setTitle(actionBar, R.string.about_sys);
		showButtonBack(actionBar);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button gets the same back handling as the hardware back key; other
		// items fall through to the superclass.
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home: {
				btnBackClick();
				result = true;
				break;
			}
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		btnBackClick();
	}

	private List<Map<String, String>> initDataList() {
		dataList.clear();

		Map<String, String> mapOfficialWebsite = new HashMap<String, String>();
		mapOfficialWebsite.put("name", getText(R.string.official_website).toString());
		mapOfficialWebsite.put("text", getText(R.string.official_website_value).toString());
		dataList.add(mapOfficialWebsite);

		Map<String, String> mapOfficialWeibo = new HashMap<String, String>();
		mapOfficialWeibo.put("name", getText(R.string.official_weibo).toString());
		mapOfficialWeibo.put("text", getText(R.string.official_weibo_value).toString());
		dataList.add(mapOfficialWeibo);

		Map<String, String> mapServiceEmail = new HashMap<String, String>();
		mapServiceEmail.put("name", getText(R.string.service_email).toString());
		mapServiceEmail.put("text", getText(R.string.service_email_value).toString());
		dataList.add(mapServiceEmail);

		Map<String, String> mapCopyright = new HashMap<String, String>();
		mapCopyright.put("name", getText(R.string.all_rights_reserved).toString());
		mapCopyright.put("text", getText(R.string.company_name).toString());
		dataList.add(mapCopyright);

		return dataList;
	}

	@AfterViews
	public void initListView() {
		// The "name" and "text" keys map in order to tv_item_text and tv_item_text_value in each
		// row layout.
		listAdapter = new SimpleAdapter(
											this,
											dataList,
											R.layout.dzsd_about_info_list_item,
											new String[] { "name", "text" },
											new int[] { R.id.tv_item_text, R.id.tv_item_text_value });
		listView.setAdapter(listAdapter);
	}

	@ItemClick(R.id.list_about)
	void listViewItemClick(int position) {
		// Position 1 (weibo) has no case, so tapping that row does nothing.
		switch (position) {
			case 0: { // 官方主页
				String url = dataList.get(position).get("text");
				Uri uriUrl = Uri.parse("http://" + url); // HTTP协议必填
				Intent itUrl = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(itUrl);
			}
			break;
			case 2: { // 服务邮箱
				// The row's text value is used as the address; ACTION_SENDTO with a mailto: URI
				// limits the chooser to apps that handle mail.
				String email = dataList.get(position).get("text");
				// 根据字串,组件一个Email地址链接
				Uri uriEmail = Uri.parse("mailto:" + email);
				// 创建一个发送的Intent
				Intent itEmail = new Intent(Intent.ACTION_SENDTO, uriEmail);
				// 寻找活动容器
				startActivity(Intent.createChooser(itEmail, getString(R.string.choose_email_client)));
			}
			break;
			// Unlike the other cases, this row opens company_website rather than the text it
			// displays.
			case 3: { // 著作权
				Intent compUrl = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://" + getString(R.string.company_website)));
				startActivity(compUrl);
			}
			break;
		}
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
}
