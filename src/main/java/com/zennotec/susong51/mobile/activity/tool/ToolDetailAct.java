/*
 * Shows a tool's web page, given by the "url" extra, in a cached WebView under an action bar
 * titled with the "name" extra. Meanwhile checkExpired sends an HTTP HEAD request to the same URL
 * on a background thread. When the response's Last-Modified header differs from the value
 * toolLogic holds for that tool name, it stores the new value and reloads the page with caching
 * off. Scripts in the page can call showNativeDatePicker on the "tusc" bridge, which opens a
 * native date dialog and answers through the page's nativeDatePickerCallback function. The back
 * key first steps back through the WebView history before leaving.
 */
package com.zennotec.susong51.mobile.activity.tool;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.logic.ToolLogic;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.view.ClearDatePickerDialog;
import com.zennotec.susong51.mobile.view.CustomWebChromeClient;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 小工具 办理进度
 * 
 */
@EActivity(R.layout.tool_detail)
public class ToolDetailAct extends BaseActivity {
	@Extra
	String title;

	@ViewById(R.id.detail_webview)
	WebView webview = null;

	// Activity 参数
	@Extra("name")
	String toolName = null;
	@Extra("url")
	String toolUrl = null;

	@Bean
	NetworkStateUtils networkStateUtils = null;
	@Bean
	ToolLogic toolLogic = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void initActionBar() {
		ActionBar actionBar = this.getCustomActionBar();
		setTitle(actionBar, toolName);
		showButtonBack(actionBar);
	}

	@Override
	public void onBackPressed() {
		btnBackClick();
	}

	/**
	 * Back walks the WebView history while there is any; only on the first page does the key fall
	 * through to the superclass handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@AfterViews
	void initWebView() {
		// 透明背景
		webview.setBackgroundColor(Color.TRANSPARENT);
		WebSettings wSet = webview.getSettings();
		// 设置WebView使用缓存
		wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 设置WebView支持JavaScript脚本
		wSet.setJavaScriptEnabled(true);

		// 检查Expired并执行
		checkExpired(toolName, toolUrl);

		// 将WebView与Java代理对象绑定
		webview.addJavascriptInterface(new ProxyBridge(), "tusc");

		// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序
		webview.setWebViewClient(new WebViewClient() {
			// Loading the URL in the same view and returning true keeps link navigation inside
			// this WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 访问当前的WebView
				view.loadUrl(url);
				return true;
			}

			// Any load error replaces the page with the bundled 404.html.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.stopLoading();
				view.clearView();
				view.loadUrl("file:///android_asset/404.html");
			}
		});

		webview.setWebChromeClient(new CustomWebChromeClient());
		webview.loadUrl(toolUrl);
	}

	@Background
	void checkExpired(String name, String url) {
		// When offline, nothing is checked and the cached page stays.
		if (networkStateUtils.isOnline()) {
			boolean result = false;
			try {
				String lastModified = toolLogic.getLastModifiedByName(name);
				HttpHead httpHead = new HttpHead(url);
				HttpClient httpClient = new DefaultHttpClient();
				// 设置超时时间
				httpClient.getParams().setIntParameter("http.socket.timeout", 1000);
				HttpResponse response = httpClient.execute(httpHead);
				Header lastModifiedHeader = response.getFirstHeader("Last-Modified");
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					if (lastModifiedHeader != null) {
						// 获得Last-Modified的Value
						String newLastModified = lastModifiedHeader.getValue();
						// Example: stored "A" and header "B" count as an update. If nothing was
						// stored yet, equals(null) is false, so the first successful check also
						// stores the value and reloads.
						if (!newLastModified.equals(lastModified)) { // 有更新
							toolLogic.updateLastModifiedByName(name, newLastModified);
							result = true;
						}
					}
				}
			} catch (Exception e) {
				// DO NOTHING
			}
			if (result) { // 有更新，则刷新页面，避免使用本地缓存
				reloadWebView(url);
			}
		}
	}

	@UiThread
	void reloadWebView(String url) {
		// Switches to LOAD_NO_CACHE for the rest of this activity, so this reload and later
		// navigations bypass the stale cache.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.stopLoading();
		webview.clearView();
		webview.loadUrl(url);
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

	private static String jsStringContent(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_'
					|| c == ' ' || c == '.' || c == ':') {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	class ProxyBridge {
		private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

		String date = null;
		String json_date = null;
		ClearDatePickerDialog pickerDialog = null;
		/**
		 * Created when ProxyBridge is built in initWebView on the UI thread, so posted runnables
		 * run there; the bridge methods themselves are called by the WebView off the UI thread.
		 */
		Handler handler = new Handler();

		@JavascriptInterface
		public void showNativeDatePicker(final String id, final String value, final String dateFmt) {
			handler.post(new Runnable() {
				public void run() {
					String pattern = DEFAULT_DATE_FORMAT;
					// A blank dateFmt keeps yyyy-MM-dd; the same format parses the prefilled value
					// and formats the chosen date.
					if (StringUtils.isBlank(dateFmt)) {
						
					} else {
						pattern = dateFmt;
					}
					SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());

					// 得到日历
					Calendar cd = Calendar.getInstance();
					if (StringUtils.isNotBlank(value)) {
						try {
							// If value does not match the pattern, parsing throws and the picker
							// opens on today's date.
							Date oldDate = df.parse(value);
							cd.setTime(oldDate);
						} catch (ParseException e) {
							// 预填值与日期格式不符时，按当前日期打开
						}

					}

					// 当前日期
					int oldYear = cd.get(Calendar.YEAR);
					// Calendar months are 0-based, and the dialog takes and returns months in the
					// same form.
					int oldMonth = cd.get(Calendar.MONTH);
					int oldDay = cd.get(Calendar.DAY_OF_MONTH);

					final DateFormat format = df;
					// 直接创建一个DatePickerDialog对话框实例，并将它显示出来
					pickerDialog = new ClearDatePickerDialog( ToolDetailAct.this, new ClearDatePickerDialog.OnDateSetListener() {
						// 绑定监听器
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							date = String.valueOf(year) + "-" + String.valueOf(monthOfYear) + "-"
									+ String.valueOf(dayOfMonth);
							Calendar newDate = Calendar.getInstance();
							newDate.set(Calendar.YEAR, year);
							newDate.set(Calendar.MONTH, monthOfYear);
							newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							// The picked date is formatted with the caller's pattern and passed
							// back as nativeDatePickerCallback(id, result), with both arguments
							// escaped.
							String result = format.format(newDate.getTime());
							webview.loadUrl("javascript:nativeDatePickerCallback('" + jsStringContent(id) + "','"
									+ jsStringContent(result) + "')");
						}
					}, oldYear, oldMonth, oldDay, true, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The extra button sends an empty value for the same id, which lets
							// the page clear the field.
							webview.loadUrl("javascript:nativeDatePickerCallback('" + jsStringContent(id) + "','" + "')");
						}
						
					}
					);

					// 显示
					pickerDialog.show();
				}
			});
		}
		
	}
}
