/*
 * Drives the litigation tools the way a user would: log in, tap the home tile, choose a tool by
 * its label in the menu, then check the WebView of the tool screen that opens. Each test starts
 * from toolsMenu, and openTool launches whatever screen the menu asked for, so a fresh tool screen
 * is built on each call. The tests check four things: the page URL on the main server, the cache
 * mode chosen from the stored Last-Modified time, the offline error page, and the "tusc"
 * JavaScript bridge that shows a native date picker.
 */
package com.zennotec.susong51.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.zennotec.susong51.mobile.activity.GuideDetailAct_;
import com.zennotec.susong51.mobile.activity.tool.ToolDetailAct_;
import com.zennotec.susong51.mobile.logic.ToolLogic_;
import com.zennotec.susong51.mobile.utils.NetUtils_;

import appstart.AppRun;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Issue 8: the litigation tools, from the home screen's tile to the page and its date picker. */
public class ToolJobsTest extends AppTest {

	/** Logs in and opens the tools menu with the home screen's tile. */
	private Activity toolsMenu() {
		Activity home = home(ZHANG, ZHANG_CODE);
		home.findViewById(R.id.tile_ssgj).performClick();
		Activity menu = AppRun.next(home);
		assertEquals(GuideDetailAct_.class, menu.getClass());
		return menu;
	}

	/**
	 * clickText climbs from the label to its nearest clickable ancestor. The cast fails at once if
	 * the menu started some other screen.
	 */
	private static ToolDetailAct_ openTool(Activity menu, String name) {
		AppRun.clickText(menu, name);
		return (ToolDetailAct_) AppRun.next(menu);
	}

	private static WebView webView(Activity tool) {
		return (WebView) tool.findViewById(R.id.detail_webview);
	}

	@Test
	public void eachToolOfTheMenuOpensItsPageOnTheMainServer() throws Exception {
		// Each pair holds a menu label and the page path that is appended to the server address.
		// The label must appear both on the tool screen and in the page that is served.
		String[][] tools = { { "诉费计算", "tools/sfjs/sfjs.html" }, { "人身损害赔偿", "tools/rsshpcjs/rsshpc.html" },
				{ "劳动争议计算", "tools/ldjfjs/ldjfjs.html" } };
		Activity menu = toolsMenu();
		for (String[] tool : tools) {
			ToolDetailAct_ detail = openTool(menu, tool[0]);
			assertTrue(AppRun.visibleText(detail).contains(tool[0]));
			String url = shadowOf(webView(detail)).getLastLoadedUrl();
			assertEquals(NetUtils_.getInstance_(context).getServerAddress() + tool[1], url);
			// Fetches the URL from the running server, so the page must exist there as well as be
			// requested.
			assertTrue(fetch(url).contains(tool[0]));
		}
	}

	@Test
	public void aPageIsReloadedWithoutCacheOnlyWhenItsLastModifiedDiffersFromTheStoredOne() throws Exception {
		// The tool list as GuideToolsFrag.refreshTools stores it, with each tool's Last-Modified.
		assertTrue(ToolLogic_.getInstance_(context).updateToolsFromServer());
		// One thread runs queued tasks in order. Once a task queued later has finished, every
		// check queued before it has also run.
		ExecutorService background = Executors.newSingleThreadExecutor();
		BackgroundExecutor.setExecutor(background);
		try {
			Activity menu = toolsMenu();
			// The stored time is the tool list's, not yet the page's own header: the page counts as changed.
			// The single background thread tells when a later check has run.
			WebView first = webView(openTool(menu, "诉费计算"));
			// waitUntil keeps idling the main looper for up to 10 s, because the cache mode is set
			// only after the background check posts back.
			assertTrue(AppRun.waitUntil(() -> first.getSettings().getCacheMode() == WebSettings.LOAD_NO_CACHE));
			assertTrue(shadowOf(first).wasClearViewCalled());

			WebView second = webView(openTool(menu, "诉费计算"));
			// The empty task queues up behind the second screen's check and marks when that check
			// is done.
			Future<?> done = background.submit(() -> { });
			assertTrue(AppRun.waitUntil(done::isDone));
			// Runs the main-thread post that applies the check's result before the asserts read
			// it.
			AppRun.idle();
			assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, second.getSettings().getCacheMode());
			assertFalse(shadowOf(second).wasClearViewCalled());
		} finally {
			// Restores a working executor, so later tests never get this shut-down thread.
			BackgroundExecutor.setExecutor(Executors.newCachedThreadPool());
			background.shutdown();
		}
	}

	@Test
	public void offlineAPageThatCannotLoadShowsTheNetworkNotice() throws Exception {
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		WebView page = webView(openTool(toolsMenu(), "人身损害赔偿"));
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The shadow WebView loads nothing, so the load failure is delivered by calling the client
		// directly.
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", shadowOf(page).getLastLoadedUrl());
		assertEquals("file:///android_asset/404.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream in = context.getAssets().open("404.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("网络"));
		}
	}

	@Test
	public void thePagesDatePickerReachesTheAppAndAnswersThePageWithTheDateOrNothing() throws Exception {
		WebView page = webView(openTool(toolsMenu(), "劳动争议计算"));
		// Reflection is needed because the bridge is only reachable as the object registered under
		// "tusc".
		Object bridge = shadowOf(page).getJavascriptInterface("tusc");
		Method show = bridge.getClass().getMethod("showNativeDatePicker", String.class, String.class, String.class);
		assertTrue(show.isAnnotationPresent(JavascriptInterface.class));
		show.setAccessible(true);

		show.invoke(bridge, "start", "2012-03-05", "yyyy-MM-dd");
		AppRun.idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(2012, picker.getDatePicker().getYear());
		// DatePicker months start at zero, so March in "2012-03-05" reads as 2.
		assertEquals(2, picker.getDatePicker().getMonth());
		assertEquals(5, picker.getDatePicker().getDayOfMonth());
		// Month 6 is July, so the callback carries '2013-07-09' in the page's yyyy-MM-dd pattern.
		picker.updateDate(2013, 6, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		// The answer reaches the page as a javascript: URL, which the shadow records as the last
		// URL loaded.
		assertEquals("javascript:nativeDatePickerCallback('start','2013-07-09')", shadowOf(page).getLastLoadedUrl());

		// With an empty start date the dialog offers a neutral "清除" button, which answers the page
		// with ''.
		show.invoke(bridge, "end", "", "yyyy-MM-dd");
		AppRun.idle();
		DatePickerDialog clear = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals("清除", clear.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		clear.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppRun.idle();
		assertEquals("javascript:nativeDatePickerCallback('end','')", shadowOf(page).getLastLoadedUrl());
	}
}
