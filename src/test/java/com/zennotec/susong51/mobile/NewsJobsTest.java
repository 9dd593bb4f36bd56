/*
 * Exercises the main screen's news tabs (court news, court work, published judgements and guides)
 * against the test server, after openTabs has fetched the courts, subscribed some and relaunched
 * the app. Hidden tabs hold views with the same ids as the shown one, so the helpers find views by
 * walking only the shown part of the view tree. Rows are looked up and counted by their Map items,
 * which leaves headers and footers out and still covers rows below the screen. Some tests replace
 * BackgroundExecutor to capture, hold or reorder fetches, and restore a new cached pool in a
 * finally block. Others repoint the configured server port at a closed or slow socket to force a
 * failure or a late reply.
 */
package com.zennotec.susong51.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zennotec.susong51.mobile.activity.GuideDetailAct_;
import com.zennotec.susong51.mobile.activity.ImageViewerAct2_;
import com.zennotec.susong51.mobile.activity.ImageViewerAct_;
import com.zennotec.susong51.mobile.activity.MainTabAct_;
import com.zennotec.susong51.mobile.activity.tool.ToolDetailAct_;
import com.zennotec.susong51.mobile.cache.FyCache_;
import com.zennotec.susong51.mobile.logic.FyLogic_;
import com.zennotec.susong51.mobile.logic.NewsLogic_;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils_;

import appstart.AppRun;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Issue: court news, court work, published judgements and the guides, from their tabs to the details. */
public class NewsJobsTest extends AppTest {

	// ---- helpers -------------------------------------------------------------------------------

	/**
	 * Fetches the courts and subscribes the given ones as the start page's court list does, then
	 * starts the app afresh (its caches hold only what they load) and opens the tabs.
	 */
	private Activity openTabs(String... courtIds) throws Exception {
		// The court fetch must succeed and the cache must be loaded before subscribing, so the
		// subscriptions are added to the fetched courts.
		assertTrue(FyLogic_.getInstance_(context).fetchFyInfo());
		FyCache_ fyCache = FyCache_.getInstance_(context);
		fyCache.load();
		for (String id : courtIds)
			fyCache.addSubscribeFy(id);
		// Resetting after subscribing makes the relaunched app start with empty caches that load
		// only the stored courts and subscriptions.
		AppRun.reset();
		Activity main = AppRun.launch(MainTabAct_.class);
		// the tabs come once the channels are updated
		assertTrue(AppRun.shows(main, "我的案件"));
		return main;
	}

	/**
	 * Searches the tree depth-first in child order and returns the first shown view that passes
	 * test, or null. isShown is false when the view or any ancestor is not visible, so a hidden
	 * tab's whole subtree is skipped.
	 */
	private static View find(View view, java.util.function.Predicate<View> test) {
		if (!view.isShown())
			return null;
		if (test.test(view))
			return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The shown view with this id (the hidden tabs hold views with the same ids). */
	private static View shown(Activity activity, int id) {
		return find(activity.getWindow().getDecorView(), v -> v.getId() == id);
	}

	/** The list inside the shown pull-to-refresh view with this id. */
	private static AbsListView list(Activity activity, int id) {
		// The id belongs to the pull-to-refresh wrapper. The rows live in the list it wraps, which
		// getRefreshableView returns.
		return (AbsListView) ((PullToRefreshAdapterViewBase<?>) shown(activity, id)).getRefreshableView();
	}

	/** Whether a data row of the list has this title (the list may reach below the screen). */
	private static boolean has(AbsListView list, String title) {
		// getCount and getItemAtPosition read the adapter, so rows that are not laid out on screen
		// are found too.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Only data rows are Maps. Header and footer items fail the instanceof check, and a
			// Map with no title key never matches.
			if (item instanceof Map && title.equals(((Map<?, ?>) item).get("title")))
				return true;
		}
		return false;
	}

	/** Scrolls to the end of the list and clicks the "more" button below it. */
	private static void clickMore(Activity activity, AbsListView list) {
		// Selecting the last item scrolls the list to its end, so the more button below it is on
		// screen before it is clicked.
		list.setSelection(list.getCount() - 1);
		assertTrue(AppRun.shows(activity, "更多"));
		AppRun.clickText(activity, "更多");
	}

	/** The number of data rows (headers and footers left out). */
	private static int rows(AbsListView list) {
		// For example, a list with a banner header, 20 news rows and a footer has getCount 22, and
		// this returns 20.
		int rows = 0;
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Map)
				rows++;
		return rows;
	}

	// ---- court news ----------------------------------------------------------------------------

	@Test
	public void courtNewsShowsTheBannerAndTheNewsOfTheSubscribedCourtsAndOpensThem() throws Exception {
		Activity main = openTabs("1");
		assertTrue(AppRun.shows(main, "朝阳法院召开审判工作会议"));
		String text = AppRun.visibleText(main);
		for (String tab : new String[] { "法院动态", "法院工作", "文书公开", "诉讼指南", "我的案件" })
			assertTrue(tab, text.contains(tab));
		assertTrue(text, text.contains("朝阳法院开通网上诉讼服务平台"));
		// Only court 1 is subscribed, so a news item of another court must be in no row.
		assertFalse(has(list(main, R.id.list_news), "海淀法院2013年工作报告"));
		// the top news and the first 20 others are kept in the news table
		assertEquals(21, NewsLogic_.getInstance_(context).getNewsList("6").size());

		AppRun.clickRow(list(main, R.id.list_news), "朝阳法院召开审判工作会议");
		Activity detail = nextScreen(main);
		assertEquals(GuideDetailAct_.class, detail.getClass());
		assertTrue(AppRun.shows(detail, "总结审判执行工作"));
		assertTrue(AppRun.visibleText(detail).contains("法院动态"));

		((ViewGroup) shown(main, R.id.viewflow)).getChildAt(0).findViewById(R.id.imgView).performClick();
		Activity top = nextScreen(main);
		assertTrue(AppRun.shows(top, "当事人可通过手机查询案件进展"));
		assertTrue(AppRun.visibleText(top).contains("头条新闻"));
	}

	@Test
	public void tappingTheBannerTitleStripOpensNothing() throws Exception {
		Activity main = openTabs("1");
		assertTrue(AppRun.shows(main, "朝阳法院召开审判工作会议"));
		// the banner header shows the top news' title and holds no row data
		AppRun.clickRow(list(main, R.id.list_news), "朝阳法院开通网上诉讼服务平台");
		// peek leaves the queue intact, and null means the tap on the header started no screen.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void moreAppendsTheOlderNewsUntilThereAreNoMore() throws Exception {
		Activity main = openTabs("1");
		AbsListView news = list(main, R.id.list_news);
		assertTrue(AppRun.settle(() -> has(news, "朝阳法院审判工作简报（第十七期）")));
		// The first page shows 20 news rows. The top news sits in the banner rather than in a row.
		assertEquals(20, rows(news));
		clickMore(main, news);
		assertTrue(AppRun.settle(() -> has(news, "朝阳法院审判工作简报（第二十期）")));
		// The second page adds three older items, 20 + 3 = 23 rows. They are also stored, so the
		// table grows from 21 to 24.
		assertEquals(23, rows(news));
		assertEquals(24, NewsLogic_.getInstance_(context).getNewsList("6").size());
		clickMore(main, news);
		// A third request finds nothing older and shows a toast instead of adding rows.
		assertTrue(AppRun.settle(() -> "没有更多信息了".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void withTheServerDownTheTabsOpenOnTheNewsKeptFromBefore() throws Exception {
		Activity first = openTabs("1");
		assertTrue(AppRun.shows(first, "朝阳法院召开审判工作会议"));
		first.finish();

		// Binding to port 0 takes a free port, and closing the socket leaves nothing listening
		// there, so connections to it are refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// The app is relaunched without AppRun.reset, so it opens on the news stored by the first
		// launch while the fetch to the closed port fails with the local-network toast.
		new ConfigPrefs_(context).edit().serverPort().put(closedPort).apply();
		Activity main = AppRun.launch(MainTabAct_.class);
		assertTrue(AppRun.shows(main, "朝阳法院召开审判工作会议"));
		String offline = context.getString(R.string.error_msg_local_network);
		assertTrue(AppRun.settle(() -> offline.equals(ShadowToast.getTextOfLatestToast())));
	}

	// ---- court work ----------------------------------------------------------------------------

	@Test
	public void courtWorkHasOneButtonPerChannelEachWithItsNews() throws Exception {
		Activity main = openTabs("1");
		assertTrue(AppRun.shows(main, "朝阳法院召开审判工作会议"));
		AppRun.clickText(main, "法院工作");
		// Waiting for the first channel's label ensures the channel buttons have been built.
		assertTrue(AppRun.shows(main, "法院公告"));
		// the first channel is chosen by itself
		assertTrue(AppRun.shows(main, "朝阳法院开通网上诉讼服务平台"));

		AppRun.clickText(main, "审判工作");
		AbsListView news = list(main, R.id.list_news);
		assertTrue(AppRun.settle(() -> has(news, "民间借贷纠纷案件审理情况通报")));
		// Choosing a channel replaces the rows. A court-news item must not remain among the
		// court-work news.
		assertFalse(has(news, "朝阳法院召开审判工作会议"));
		assertEquals(20, rows(news));
		clickMore(main, news);
		assertTrue(AppRun.settle(() -> has(news, "朝阳法院审判工作简报（第二十期）")));

		AppRun.clickRow(news, "民间借贷纠纷案件审理情况通报");
		Activity detail = nextScreen(main);
		assertTrue(AppRun.shows(detail, "平均审理周期为65天"));
		assertTrue(AppRun.visibleText(detail).contains("审判工作"));
	}

	@Test
	public void aLateReplyForTheChannelLeftBehindDoesNotReplaceTheChosenChannelsNews() throws Exception {
		Activity main = openTabs("1");
		AppRun.clickText(main, "法院工作");
		assertTrue(AppRun.shows(main, "朝阳法院开通网上诉讼服务平台"));
		AbsListView news = list(main, R.id.list_news);
		// The first channel switch is held while the app switches back to 法院公告. Its late reply
		// must not overwrite the list of the channel now chosen.
		replyLate(main, () -> AppRun.clickText(main, "审判工作"), () -> AppRun.clickText(main, "法院公告"));
		assertTrue(has(news, "2014年开庭公告（第一期）"));
		assertFalse(has(news, "民间借贷纠纷案件审理情况通报"));
	}

	@Test
	public void aLateMoreForTheChannelLeftBehindAddsNothingToTheChosenChannelsNews() throws Exception {
		Activity main = openTabs("1");
		AppRun.clickText(main, "法院工作");
		assertTrue(AppRun.shows(main, "审判工作"));
		AppRun.clickText(main, "审判工作");
		AbsListView news = list(main, R.id.list_news);
		assertTrue(AppRun.settle(() -> has(news, "民间借贷纠纷案件审理情况通报")));
		replyLate(main, () -> clickMore(main, news), () -> AppRun.clickText(main, "法院公告"));
		assertTrue(has(news, "2014年开庭公告（第一期）"));
		// The late more-page must not be appended, so the list keeps only the announcement
		// channel's one row.
		assertEquals(1, rows(news));
	}

	/**
	 * Does the first step with its fetch held at a port that answers only once the second step's
	 * fetch is done and shown, then lets the first reply through.
	 */
	private void replyLate(Activity main, Runnable first, Runnable second) throws Exception {
		PullToRefreshBase<?> refresh = (PullToRefreshBase<?>) shown(main, R.id.list_news);
		// No refresh may still be running, or its task would not be counted in fetches and the
		// indices below would be wrong.
		assertTrue(AppRun.settle(() -> !refresh.isRefreshing()));
		ExecutorService background = Executors.newCachedThreadPool();
		List<Future<?>> fetches = new ArrayList<Future<?>>();
		// Each background task runs on the pool and its Future is recorded in submission order, so
		// fetches.get(0) is the first step's fetch and fetches.get(1) the second step's.
		BackgroundExecutor.setExecutor(task -> fetches.add(background.submit(task)));
		try (ServerSocket slow = new ServerSocket(0)) {
			// The listener accepts connections but never answers on its own. Pointing the app at
			// it before the first step holds that step's fetch.
			new ConfigPrefs_(context).edit().serverPort().put(slow.getLocalPort()).apply();
			first.run();
			// accept waits at most 10 seconds for the held fetch to connect. If it never comes,
			// accept throws and the test fails instead of hanging.
			slow.setSoTimeout(10000);
			// The connection to the real server is opened now but used only later, to relay the
			// held request.
			try (Socket held = slow.accept(); Socket to = new Socket("127.0.0.1", server.mainPort())) {
				AppRun.pointAt(server);
				// The second step's fetch must be done and its result processed by idle before the
				// first reply is released, which orders the replies the wrong way round.
				second.run();
				assertTrue(AppRun.waitUntil(() -> fetches.size() == 2 && fetches.get(1).isDone()));
				AppRun.idle();
				// The two pipes relay the held request to the server and its reply back, which
				// lets the first fetch finish late.
				pipe(held.getInputStream(), to.getOutputStream());
				pipe(to.getInputStream(), held.getOutputStream());
				assertTrue(AppRun.waitUntil(() -> fetches.get(0).isDone()));
				AppRun.idle();
			}
		} finally {
			// A fresh cached pool replaces the recording one even when an assertion fails, so
			// later tests run their fetches normally.
			BackgroundExecutor.setExecutor(Executors.newCachedThreadPool());
		}
	}

	/** Copies what comes in to the other side, on a thread of its own. */
	private static void pipe(InputStream in, OutputStream out) {
		Thread thread = new Thread(() -> {
			try {
				// transferTo returns at end of stream and throws once either socket is closed by
				// the try-with-resources above.
				in.transferTo(out);
			} catch (IOException e) {
				// the connection is closed
			}
		});
		// As daemon threads, the relays never keep the JVM alive after the tests end.
		thread.setDaemon(true);
		thread.start();
	}

	// ---- news detail ---------------------------------------------------------------------------

	@Test
	public void aNewsPagesLocalStylesheetComesFromTheAssetsAsCss() throws Exception {
		Activity main = openTabs("2");
		AppRun.clickText(main, "法院工作");
		assertTrue(AppRun.shows(main, "审判工作"));
		AppRun.clickText(main, "审判工作");
		AbsListView news = list(main, R.id.list_news);
		assertTrue(AppRun.settle(() -> has(news, "海淀法院2013年工作报告")));
		AppRun.clickRow(news, "海淀法院2013年工作报告");
		Activity detail = nextScreen(main);
		WebView page = (WebView) shown(detail, R.id.news_content);
		String css = NetUtils_.getInstance_(context).getServerAddress() + "fymh/2/local.css";
		// Calling the WebViewClient's interceptor directly with the local.css URL checks what it
		// would serve. It must answer with text/css in UTF-8.
		WebResourceResponse response = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, css);
		assertEquals("text/css", response.getMimeType());
		assertEquals("UTF-8", response.getEncoding());
	}

	@Test
	public void theDetailsMenuSetsFontSizeAndBrightnessAndSharesTheNewsPage() throws Exception {
		Activity main = openTabs("1");
		assertTrue(AppRun.shows(main, "朝阳法院召开审判工作会议"));
		AppRun.clickRow(list(main, R.id.list_news), "朝阳法院召开审判工作会议");
		Activity detail = nextScreen(main);
		assertTrue(AppRun.shows(detail, "总结审判执行工作"));
		TextView content = (TextView) shown(detail, R.id.news_content);
		// The news text starts at the default size, before any font choice is stored.
		assertEquals(detail.getResources().getDimension(R.dimen.main_text_size), content.getTextSize(), 0.01);

		assertTrue(detail.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.miFont, 0));
		AppRun.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
		AppRun.idle();
		assertEquals(detail.getResources().getDimension(R.dimen.main_text_size_huge), content.getTextSize(), 0.01);
		assertEquals(3, (int) new ConfigPrefs_(context).fontSize().get());

		assertTrue(detail.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.miBrightness, 0));
		AppRun.idle();
		AlertDialog brightness = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar seekBar = (SeekBar) find(brightness.getWindow().getDecorView(), v -> v instanceof SeekBar);
		// The window brightness follows the bar as it moves: progress 80 is expected to give
		// 100/255.
		seekBar.setProgress(80);
		assertEquals(100 / 255f, detail.getWindow().getAttributes().screenBrightness, 0.001);
		// The negative button undoes the change and sets the brightness back to full, 255/255.
		brightness.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle();
		assertEquals(255 / 255f, detail.getWindow().getAttributes().screenBrightness, 0.001);

		assertTrue(detail.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.miShare, 0));
		AppRun.idle();
		String shared = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().trim();
		String page = NetUtils_.getInstance_(context).getServerAddress() + "fymh/1/newsDetail.htm?id=102";
		// The shared text is a fixed lead-in, the news title, a space and the page's address on
		// the server, here with id 102.
		assertEquals("推荐一篇文章：朝阳法院召开审判工作会议 " + page, shared);
		// The shared address is fetched to prove that it serves the article.
		assertTrue(fetch(page).contains("总结审判执行工作"));
	}

	@Test
	public void anImageOpensTheViewersAndAFileIsDownloadedAndOpenedWhenDone() throws Exception {
		Activity main = openTabs("1");
		assertTrue(AppRun.shows(main, "朝阳法院开通网上诉讼服务平台"));
		((ViewGroup) shown(main, R.id.viewflow)).getChildAt(0).findViewById(R.id.imgView).performClick();
		Activity detail = nextScreen(main);
		assertTrue(AppRun.shows(detail, "(txt)使用说明"));
		String store = NetUtils_.getInstance_(context).getAttachAddress();

		ViewGroup attachments = (ViewGroup) shown(detail, R.id.news_image_area);
		// The first child of the attachment area is the image. Tapping it opens ImageViewerAct_
		// with the _m image URL.
		attachments.getChildAt(0).performClick();
		Activity viewer = nextScreen(detail);
		assertEquals(ImageViewerAct_.class, viewer.getClass());
		assertEquals(store + "/news/a1011_m.png", viewer.getIntent().getStringExtra("imgUrl"));
		// The download button opens the second viewer with the image URL without _m, and that URL
		// must serve a PNG.
		viewer.findViewById(R.id.tvDownload).performClick();
		Activity original = nextScreen(viewer);
		assertEquals(ImageViewerAct2_.class, original.getClass());
		assertEquals(store + "/news/a1011.png", original.getIntent().getStringExtra("imgOriginUrl"));
		assertTrue(fetch(store + "/news/a1011.png").contains("PNG"));

		// a viewer for text files is installed
		installViewer("text/plain", "file");

		AppRun.clickText(detail, "(txt)使用说明");
		DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowDownloads = shadowOf(downloads);
		// Exactly one request is enqueued. The loop below then scans ids upward from 0 until it
		// finds that request.
		assertEquals(1, shadowDownloads.getRequestCount());
		long id = 0;
		while (shadowDownloads.getRequest(id) == null)
			id++;
		DownloadManager.Request request = shadowDownloads.getRequest(id);
		assertEquals(store + "/news/a1012.txt", shadowOf(request).getUri().toString());

		// the download manager fetches the file and says that it is done
		File file = new File(shadowOf(request).getDestination().getPath());
		Files.write(file.toPath(), fetch(shadowOf(request).getUri().toString()).getBytes(StandardCharsets.UTF_8));
		// The test marks the request successful and broadcasts its id. The app's completion
		// handling then opens the file.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		AppRun.idle();
		// The viewer is started through the application context, so the intent is read from the
		// Application's shadow, not the activity's.
		Intent opened = shadowOf((Application) context).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("text/plain", opened.getType());
		// The viewer is given the very file the request named as its destination.
		assertEquals(file.getPath(), opened.getData().getPath());
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("网上诉讼服务平台使用说明"));
	}

	// ---- published judgements ---------------------------------------------------------------------

	@Test
	public void docPublicListsTheJudgementsOfTheSubscribedCourtPageByPage() throws Exception {
		Activity main = openTabs("1");
		AppRun.clickText(main, "文书公开");
		assertTrue(AppRun.shows(main, "王某与陈某民间借贷纠纷一审民事判决书"));
		AbsListView docs = list(main, R.id.list_news);
		assertFalse(AppRun.visibleText(main).contains("海淀区人民法院"));
		// The first page of judgements holds 20 rows, and the 18th item of the sales series is not
		// yet among them.
		assertTrue(AppRun.settle(() -> rows(docs) == 20));
		assertFalse(has(docs, "某公司与某商店买卖合同纠纷一审民事判决书（18）"));
		clickMore(main, docs);
		assertTrue(AppRun.settle(() -> has(docs, "某公司与某商店买卖合同纠纷一审民事判决书（18）")));
		clickMore(main, docs);
		assertTrue(AppRun.settle(() -> "没有更多文书了".equals(ShadowToast.getTextOfLatestToast())));
		// The second page added one judgement, 20 + 1 = 21 rows. The third request finds none and
		// leaves the count as it was.
		assertEquals(21, rows(docs));
	}

	@Test
	public void docPublicFiltersByCaseKindAndOpensTheJudgement() throws Exception {
		Activity main = openTabs("1");
		AppRun.clickText(main, "文书公开");
		assertTrue(AppRun.shows(main, "王某与陈某民间借贷纠纷一审民事判决书"));

		// The case-kind control opens a dialog. Choosing item 1 and confirming reloads the list
		// with judgements of that kind only.
		shown(main, R.id.spAjlb).performClick();
		AlertDialog kinds = (AlertDialog) ShadowDialog.getLatestDialog();
		kinds.getListView().performItemClick(kinds.getListView().getChildAt(1), 1, 1);
		kinds.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.settle(() -> !AppRun.visibleText(main).contains("王某与陈某民间借贷纠纷一审民事判决书")));
		assertTrue(AppRun.shows(main, "被告人周某盗窃一审刑事判决书"));
		assertEquals(1, rows(list(main, R.id.list_news)));

		AppRun.clickRow(list(main, R.id.list_news), "被告人周某盗窃一审刑事判决书");
		Activity detail = nextScreen(main);
		assertEquals(GuideDetailAct_.class, detail.getClass());
		// Idle lets the screen finish loading before its title and its WebView's URL are read.
		AppRun.idle();
		assertTrue(AppRun.visibleText(detail).contains("文书公开"));
		String url = NetUtils_.getInstance_(context).getServerAddress() + "cpws/paperView.htm?id=p2";
		// The judgement opens in a WebView pointed at the server's paper view for id p2.
		assertEquals(url, shadowOf((WebView) shown(detail, R.id.wvContent)).getLastLoadedUrl());
		assertTrue(fetch(url).contains("判处有期徒刑六个月"));
	}

	@Test
	public void withNoSubscribedCourtThereAreNoJudgementsToSearch() throws Exception {
		// With no court subscribed, the judgements tab finds nothing and shows both a toast and
		// the empty tip.
		Activity main = openTabs();
		AppRun.clickText(main, "文书公开");
		assertTrue(AppRun.settle(() -> "没有找到相关文书".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(AppRun.visibleText(main).contains("暂无文书"));
	}

	// ---- guides ----------------------------------------------------------------------------------

	private Activity openGuideCell(String cell) throws Exception {
		Activity main = openTabs("1");
		AppRun.clickText(main, "诉讼指南");
		assertTrue(AppRun.shows(main, "诉讼费用"));
		// The guide tab's cells sit in a grid list. Each cell tested here opens GuideDetailAct_.
		AppRun.clickRow(list(main, R.id.gvChannels), cell);
		Activity guide = nextScreen(main);
		assertEquals(GuideDetailAct_.class, guide.getClass());
		return guide;
	}

	@Test
	public void courtGuideShowsTheSubscribedCourtsChannelsTheirGuidesAndAGuide() throws Exception {
		Activity guide = openGuideCell("法院指南");
		assertTrue(AppRun.shows(guide, "交通指南"));
		String text = AppRun.visibleText(guide);
		assertTrue(text, text.contains("北京市朝阳区人民法院") && text.contains("法院简介") && text.contains("法院指南"));
		assertFalse(text, text.contains("海淀区"));

		AppRun.clickRow((AbsListView) shown(guide, R.id.gvChannelList), "交通指南");
		// Tapping a channel swaps the channel grid for the list of its guides.
		assertTrue(AppRun.settle(() -> shown(guide, R.id.lvGuides) != null));
		assertTrue(AppRun.shows(guide, "交通指南"));
		AppRun.clickRow(list(guide, R.id.lvGuides), "交通指南");
		assertTrue(AppRun.shows(guide, "乘坐公交车至朝阳公园南门站下车"));

		// Each back press steps one level back, from the guide to its list and then to the
		// channels with the court block. The activity itself is not closed.
		guide.onBackPressed();
		assertTrue(AppRun.settle(() -> shown(guide, R.id.lvGuides) != null));
		guide.onBackPressed();
		assertTrue(AppRun.shows(guide, "北京市朝阳区人民法院"));
	}

	@Test
	public void aCourtSubscribedAfterTheCourtGuideOpenedGetsItsBlockAtTheRefresh() throws Exception {
		Activity guide = openGuideCell("法院指南");
		// subscribed once the blocks are built, before the refresh that follows the opening
		FyCache_.getInstance_(context).addSubscribeFy("2");
		List<Runnable> held = new ArrayList<Runnable>();
		// Collecting the tasks instead of running them captures the refresh's fetch, which then
		// includes court 2.
		BackgroundExecutor.setExecutor(held::add);
		try {
			assertTrue(AppRun.settle(() -> !held.isEmpty()));
		} finally {
			BackgroundExecutor.setExecutor(Executors.newCachedThreadPool());
		}
		// the fetch ends off the main thread once the screen is laid out, as on a device
		View container = shown(guide, R.id.container);
		// The held fetches run only after the screen has finished laying out.
		assertTrue(AppRun.settle(() -> !container.isLayoutRequested()));
		ExecutorService background = Executors.newSingleThreadExecutor();
		// Each held fetch runs in turn on one background thread, and get waits for each to end
		// before the next starts.
		for (Runnable fetch : held)
			background.submit(fetch).get();
		background.shutdown();
		// After the refresh, the new court's block is shown beside the first court's, which stays.
		assertTrue(AppRun.shows(guide, "北京市海淀区人民法院"));
		assertTrue(AppRun.visibleText(guide).contains("北京市朝阳区人民法院"));
		PullToRefreshBase<?> refresh = (PullToRefreshBase<?>) shown(guide, R.id.refreshView);
		// The refresh indicator must end once the held fetch has completed.
		assertTrue(AppRun.settle(() -> !refresh.isRefreshing()));
	}

	@Test
	public void aGuideChannelListsItsGuidesByGroupAndOpensOne() throws Exception {
		Activity guide = openGuideCell("诉讼指南");
		assertTrue(AppRun.shows(guide, "如何申请强制执行"));
		String text = AppRun.visibleText(guide);
		assertTrue(text, text.contains("民事诉讼") && text.contains("执行") && text.contains("举证期限与举证责任"));
		AppRun.clickRow(list(guide, R.id.lvGuides), "如何申请强制执行");
		assertTrue(AppRun.shows(guide, "申请执行的期间为二年"));
	}

	@Test
	public void theToolsCellShowsTheServersToolsAndOpensOne() throws Exception {
		Activity tools = openGuideCell("诉讼工具");
		// The tool names come from the server's tool list.
		assertTrue(AppRun.shows(tools, "劳动争议计算"));
		assertTrue(AppRun.visibleText(tools).contains("人身损害赔偿"));
		AppRun.clickRow((AbsListView) shown(tools, R.id.tool_gridview), "人身损害赔偿");
		Activity tool = nextScreen(tools);
		assertEquals(ToolDetailAct_.class, tool.getClass());
		// A tool opens ToolDetailAct_ with the tool page's full address on the server as its url
		// extra.
		assertEquals(NetUtils_.getInstance_(context).getServerAddress() + "tools/rsshpcjs/rsshpc.html",
				tool.getIntent().getStringExtra("url"));
	}
}
