/*
 * Builds a settings screen from five small lists (account actions, version and update check, cache
 * clearing, help/about, logout) plus login and register buttons. AndroidAnnotations injects the
 * views, beans and preferences; initListView runs once the views are bound, filling the backing
 * lists and attaching adapters. onStart then re-checks the login state, so returning from the
 * login screen switches which parts are shown. Item clicks dispatch by row position, so the order
 * in which initDataList adds entries must match the position checks in the click handlers. Logout
 * clears cached credentials and two preference stores, then opens another activity and finishes
 * the current one.
 */
package com.zennotec.susong51.mobile.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.ajxx.CxmAct_;
import com.zennotec.susong51.mobile.activity.login.ChangePwdAct_;
import com.zennotec.susong51.mobile.activity.login.LoginAct_;
import com.zennotec.susong51.mobile.activity.login.PersonalInfoAct_;
import com.zennotec.susong51.mobile.activity.login.RegisterAct_;
import com.zennotec.susong51.mobile.activity.settings.AboutInfoAct_;
import com.zennotec.susong51.mobile.activity.settings.HelpAct_;
import com.zennotec.susong51.mobile.cache.LoginCache;
import com.zennotec.susong51.mobile.cache.SdCache;
import com.zennotec.susong51.mobile.logic.SdLogic;
import com.zennotec.susong51.mobile.utils.AppVersionUtils;
import com.zennotec.susong51.mobile.utils.BrightnessSettings;
import com.zennotec.susong51.mobile.utils.CacheUtils;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EFragment(R.layout.sys_info)
public class SettingFrag extends Fragment {
	@Bean
	SdCache sdCache;
	@Bean
	SdLogic sdLogic;
	@Pref
	ConfigPrefs_ configPrefs;
	@ViewById(R.id.login_area)
	LinearLayout loginArea = null;
	@ViewById(R.id.btnLogin)
	Button btnLogin = null;
	@ViewById(R.id.btnRegister)
	Button btnRegister = null;
	@Bean
	LoginCache loginCache = null;
	@Bean
	AppVersionUtils versionUtils = null;
	@Bean
	BrightnessSettings brightnessSettings = null;
	@ViewById(R.id.list_personal_info)
	ListView personalInfoListView;
	private ArrayAdapter<String> personalInfoListAdapter = null;
	private List<String> personalInfoDataList = new ArrayList<String>();
	private List<String> fontDataList = new ArrayList<String>();

	@ViewById(R.id.list_version_info)
	ListView versionListView;
	private SimpleAdapter versionListAdapter = null;
	/**
	 * Each map holds the "name" and "value" keys that the SimpleAdapter built in initListView
	 * binds to the two text views of a row.
	 */
	private List<Map<String, String>> versionDataList = new ArrayList<Map<String, String>>();

	@ViewById(R.id.list_clear)
	ListView clearListView;
	private ArrayAdapter<String> clearListAdapter = null;
	private List<String> clearDataList = new ArrayList<String>();

	@ViewById(R.id.list_about)
	ListView aboutListView;
	private ArrayAdapter<String> aboutListAdapter = null;
	private List<String> aboutDataList = new ArrayList<String>();

	@ViewById(R.id.list_exit)
	ListView exitListView;
	private ArrayAdapter<String> exitListAdapter = null;
	private List<String> exitDataList = new ArrayList<String>();

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start rather than once, so visibility follows the current login state
		// after the user returns from the login, register or logout flows.
		this.checkLogin();
	}

	/**
	 * Logged-in users see the account and logout lists with the login area hidden; signed-out
	 * users see only the login area. The cache-clearing list is unaffected here.
	 */
	private void checkLogin() {
		if (this.loginCache.isLogin()) {
			loginArea.setVisibility(View.GONE);
			this.personalInfoListView.setVisibility(View.VISIBLE);
			this.exitListView.setVisibility(View.VISIBLE);
		} else {
			this.loginArea.setVisibility(View.VISIBLE);
			this.personalInfoListView.setVisibility(View.GONE);
			this.exitListView.setVisibility(View.GONE);
		}
	}

	@AfterViews
	public void initListView() {
		// Fills the backing lists first so each adapter reports its full row count as soon as it
		// is attached.
		this.initDataList();
		FragmentActivity curAct = this.getActivity();
		this.personalInfoListAdapter = new ArrayAdapter<String>(curAct,
				R.layout.sys_info_list_item_arrow, R.id.tv_item_info,
				this.personalInfoDataList);
		this.personalInfoListView.setAdapter(this.personalInfoListAdapter);

		this.versionListAdapter = new SimpleAdapter(curAct,
				this.versionDataList, R.layout.sys_info_list_item_value,
				new String[] { "name", "value" }, new int[] {
						R.id.tv_item_info, R.id.tv_item_value });
		this.versionListView.setAdapter(this.versionListAdapter);

		this.clearListAdapter = new ArrayAdapter<String>(curAct,
				R.layout.sys_info_list_item, R.id.tv_item_info,
				this.clearDataList);
		this.clearListView.setAdapter(this.clearListAdapter);
		// Hidden right after being wired; its adapter and click handler remain attached.
		this.clearListView.setVisibility(View.GONE);

		this.aboutListAdapter = new ArrayAdapter<String>(curAct,
				R.layout.sys_info_list_item_arrow, R.id.tv_item_info,
				this.aboutDataList);
		this.aboutListView.setAdapter(this.aboutListAdapter);

		this.exitListAdapter = new ArrayAdapter<String>(curAct,
				R.layout.sys_info_list_item, R.id.tv_item_info,
				this.exitDataList);
		this.exitListView.setAdapter(this.exitListAdapter);
	}

	private void initDataList() {
		this.personalInfoDataList.clear();
		this.personalInfoDataList.add(getString(R.string.personal_account));
		this.personalInfoDataList.add(getString(R.string.change_pwd));

		this.fontDataList.clear();
		this.fontDataList.add(this.getString(R.string.news_brightness_setting));

		this.versionDataList.clear();
		Map<String, String> versionItem = new HashMap<String, String>();
		versionItem.put("name", this.getString(R.string.version_name));
		versionItem.put("value", this.versionUtils.getCurrVerName());
		this.versionDataList.add(versionItem);
		Map<String, String> checkUpdateItem = new HashMap<String, String>();
		checkUpdateItem.put("name", this.getString(R.string.check_update));
		// The empty value leaves the second column blank. This row sits at position 1, which
		// versionListItmeClick treats as the update check.
		checkUpdateItem.put("value", "");
		this.versionDataList.add(checkUpdateItem);

		this.clearDataList.clear();
		this.clearDataList.add(this.getString(R.string.clear_sys_cache));

		this.aboutDataList.clear();
		this.aboutDataList.add(this.getString(R.string.help));
		this.aboutDataList.add(this.getString(R.string.about_sys));

		this.exitDataList.clear();
		this.exitDataList.add(this.getString(R.string.logout));
	}

	@Click(R.id.btnLogin)
	void btnLoginClick() {
		FragmentActivity curAct = this.getActivity();
		Intent intent = new Intent(curAct, LoginAct_.class);
		// Both the login and register buttons pass isFirst=true to the activity they start.
		intent.putExtra("isFirst", true);
		curAct.startActivity(intent);
		// Android applies the slide animation only when this call comes right after startActivity.
		curAct.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_left_out);
	}

	@Click(R.id.btnRegister)
	void btnRegisterClick() {
		FragmentActivity curAct = this.getActivity();
		Intent intent = new Intent(curAct, RegisterAct_.class);
		intent.putExtra("isFirst", true);
		curAct.startActivity(intent);
		curAct.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_left_out);
	}

	@ItemClick(R.id.list_personal_info)
	public void personalInfoItmeClick(int position) {
		FragmentActivity curAct = this.getActivity();
		// Positions follow personalInfoDataList: 0 is the personal account screen and 1 is change
		// password.
		if (position == 0) {
			curAct.startActivity(new Intent(curAct, PersonalInfoAct_.class));
			curAct.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		} else if (position == 1) {
			curAct.startActivity(new Intent(curAct, ChangePwdAct_.class));
			curAct.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
	}

	@ItemClick(R.id.list_version_info)
	public void versionListItmeClick(int position) {
		// Only row 1 reacts to clicks. Row 0 only displays the current version name.
		if (position == 1) {
			// The agent is configured through static settings before forceUpdate starts the check.
			// Full packages are used instead of deltas, the listener is registered so it receives
			// the result, auto-popup is turned off so the listener decides what to show, and the
			// Wi-Fi-only limit is lifted so the check runs on any network.
			UmengUpdateAgent.setDeltaUpdate(false);
			final FragmentActivity activity = this.getActivity();
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					// Statuses 0 and 2 show the update dialog. Status 1 shows a toast saying the
					// app is already the latest version, and 3 shows the network error message.
					// Any other code shows nothing.
					switch (updateStatus) {
					case 0:
						UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
						break;
					case 1:
						Toast.makeText(activity, "已经是最新版本", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2:
						UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
						break;
					case 3:
						Toast.makeText(activity, R.string.error_msg_local_network,
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			UmengUpdateAgent.setUpdateAutoPopup(false);

			UmengUpdateAgent.setUpdateOnlyWifi(false);

			UmengUpdateAgent.forceUpdate(activity);
		}
	}

	@ItemClick(R.id.list_clear)
	public void clearListItmeClick(int position) {
		if (position == 0) {
			this.showClearCacheDialog();
		}
	}

	@ItemClick(R.id.list_about)
	public void aboutListItmeClick(int position) {
		// Positions follow aboutDataList: 0 opens help and 1 opens the about screen.
		if (position == 0) {
			Intent intent = new Intent(getActivity(), HelpAct_.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}else if(position == 1){
			Intent intent = new Intent(getActivity(), AboutInfoAct_.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}
	@ItemClick(R.id.list_exit)
	public void exitListItmeClick(int position) {
		if (position == 0) {
			this.showLogoutDialog();
		}
	}
	
	/**
	 * Confirming calls CacheUtils.clearCache and picks the success or failure toast from its
	 * boolean result. The cancel button has a null listener, so it only dismisses the dialog.
	 */
	private void showClearCacheDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				this.getActivity());
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setTitle(R.string.clear_cache);
		dialogBuilder.setMessage(R.string.clear_cache_prompt);
		dialogBuilder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(CacheUtils.clearCache()) {
							Toast.makeText(SettingFrag.this.getActivity(), R.string.clear_success, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SettingFrag.this.getActivity(), R.string.clear_fail, Toast.LENGTH_SHORT).show();
						}
					}
				});

		dialogBuilder.setNegativeButton(R.string.cancel, null);

		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	private void showLogoutDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				this.getActivity());
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setTitle(R.string.logout);
		dialogBuilder.setMessage(R.string.logout_prompt);
		dialogBuilder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the in-memory login first, then the stored credentials, and only
						// then leaves the screen.
						SettingFrag.this.loginCache.clear();
						// Keeps autoLogin at false if the user had turned it off, and otherwise
						// resets it. For example, a stored true is removed, and an absent key
						// reads as true, so the removal does nothing. A stored false is written
						// back as false.
						if(SettingFrag.this.configPrefs.autoLogin().getOr(true)) {
							SettingFrag.this.configPrefs.autoLogin().remove();
						}else {
							SettingFrag.this.configPrefs.autoLogin().put(false);
						}
						SettingFrag.this.configPrefs.password().remove();
						// Resets a second preference file as well: the login flag goes to false
						// and both the user name and password fields become empty strings. commit
						// writes the change synchronously before the next activity starts.
						SettingFrag.this.getActivity().getSharedPreferences("susong51_forzuigao", Context.MODE_PRIVATE).edit().putBoolean("isAtLogin", false).putString("userName", "").putString("passWrd", "").commit();
					    Intent i = new Intent(SettingFrag.this.getActivity(),CxmAct_.class);
					    SettingFrag.this.startActivity(i);
					    // Finishing the host activity removes the logged-in screen from the back
					    // stack, so pressing back from CxmAct_ does not return to it.
					    SettingFrag.this.getActivity().finish();
					}
				});
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
}
