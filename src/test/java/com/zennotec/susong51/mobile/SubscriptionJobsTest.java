/*
 * Tests court subscription on the start page and the subscribe screen, the message centre, and the
 * my-case tab inside the news host, all against the seeded test server. The helpers read the state
 * that the screens expose. icon() gives a row icon's drawable resource, labelled() finds a shown
 * view by its text or description, badge() reads the first shown unread badge, and rows() counts
 * data rows without headers or footers. Tests that need different server data change seed() and
 * call restart; AppRun.reset stands in for a restart of the app that keeps the stored
 * subscriptions. Activities controlled through an ActivityController are paused and resumed by
 * hand so that a return to them reloads their lists.
 */
package com.zennotec.susong51.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.zennotec.susong51.mobile.activity.AjcxAjAct_;
import com.zennotec.susong51.mobile.activity.HomeAct_;
import com.zennotec.susong51.mobile.activity.MainTabAct_;
import com.zennotec.susong51.mobile.activity.StartPageAct_;
import com.zennotec.susong51.mobile.activity.SubscribeAct_;
import com.zennotec.susong51.mobile.activity.msg.MsgCenterAct_;
import com.zennotec.susong51.mobile.activity.msg.MsgDetailAct_;

import appstart.AppRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Court subscription (start page, subscribe screen), the synced case list and the message centre. */
public class SubscriptionJobsTest extends AppTest {

	// ---- helpers --------------------------------------------------------------------------

	/** The picture resource the row's icon shows. */
	static int icon(PullToRefreshListView list, String text, int iconId) {
		// The row is found by the index of the row showing the text, and the icon is read as the
		// resource id its drawable was created from.
		ListView lv = list.getRefreshableView();
		ImageView image = (ImageView) AppRun.row(lv, AppRun.rowOf(lv, text)).findViewById(iconId);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** The shown view that has this text or label (an action-bar item, a tab). */
	static View labelled(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// A label can match several views, some of them hidden (such as copies of menu items), so
		// only the first shown match is used.
		activity.getWindow().getDecorView().findViewsWithText(found, label,
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v.isShown())
				return v;
		throw new AssertionError("nothing shown labelled " + label);
	}

	/** The text of the shown unread-count badge, or null. */
	static String badge(View view) {
		// A search depth-first down the view tree; a hidden badge counts as no badge, so an unread
		// count of zero reads as null.
		if (view instanceof BadgeView)
			return view.isShown() ? ((BadgeView) view).getText().toString() : null;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = badge(((ViewGroup) view).getChildAt(i));
				if (text != null)
					return text;
			}
		return null;
	}

	static int rows(ListView lv) {
		// The adapter count includes the list's header and footer views; for example, a count of
		// 22 with one header and one footer gives 20 data rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	// ---- court subscription -----------------------------------------------------------------

	@Test
	public void startPageListsTheCourtsOnPullSubscribesByTapCountsThemAndGoesHome() {
		StartPageAct_ start = AppRun.launch(StartPageAct_.class);
		// No court is selected before the list is pulled for the first time.
		assertTrue(AppRun.shows(start, "已选择 0 家"));
		PullToRefreshListView list = (PullToRefreshListView) start.findViewById(R.id.list_court);
		AppRun.pull(list);
		assertTrue(AppRun.shows(start, "北京市海淀区人民法院"));
		assertTrue(AppRun.shows(start, "北京市朝阳区人民法院") && AppRun.shows(start, "北京市西城区人民法院"));

		// Each tap toggles a court, and both the count label and the row's icon follow the new
		// state.
		AppRun.clickRow(list.getRefreshableView(), "北京市海淀区人民法院");
		AppRun.clickRow(list.getRefreshableView(), "北京市朝阳区人民法院");
		assertTrue(AppRun.shows(start, "已选择 2 家"));
		assertEquals(R.drawable.icon_check, icon(list, "北京市朝阳区人民法院", R.id.itemOperIcon));
		AppRun.clickRow(list.getRefreshableView(), "北京市朝阳区人民法院");
		assertTrue(AppRun.shows(start, "已选择 1 家"));
		assertEquals(R.drawable.icon_add, icon(list, "北京市朝阳区人民法院", R.id.itemOperIcon));
		assertEquals(R.drawable.icon_check, icon(list, "北京市海淀区人民法院", R.id.itemOperIcon));

		start.findViewById(R.id.btnNextStep).performClick();
		assertEquals(HomeAct_.class, AppRun.next(start).getClass());
	}

	@Test
	public void courtsWhoseCodesBothEndInTwoZerosAreListedInTheirCodesOrder() throws Exception {
		JSONObject seed = seed();
		// Both of the first two seeded courts get codes ending in two zeros, and the assert below
		// expects them ordered by those codes.
		seed.getJSONArray("courts").getJSONObject(0).put("fjm", "B100");
		seed.getJSONArray("courts").getJSONObject(1).put("fjm", "B200");
		restart(seed);
		StartPageAct_ start = AppRun.launch(StartPageAct_.class);
		PullToRefreshListView list = (PullToRefreshListView) start.findViewById(R.id.list_court);
		AppRun.pull(list);
		assertTrue(AppRun.shows(start, "北京市西城区人民法院"));
		ListView lv = list.getRefreshableView();
		assertTrue(AppRun.rowOf(lv, "北京市朝阳区人民法院") < AppRun.rowOf(lv, "北京市海淀区人民法院"));
	}

	@Test
	public void aRefreshRebuildsTheCourtRowsOnTheMainThread() throws Exception {
		MainThreadList<Object> startRows = new MainThreadList<Object>();
		// The watching list stands in for the screen's dataList, and its changedOffMain flag is
		// expected to stay false after each refresh.
		StartPageAct_ start = launchWatching(StartPageAct_.class, "dataList", startRows).get();
		AppRun.pull((PullToRefreshListView) start.findViewById(R.id.list_court));
		assertTrue(AppRun.shows(start, "北京市海淀区人民法院"));
		assertFalse(startRows.changedOffMain);

		JSONObject seed = seed();
		// A changed name and ktsj on the first court give the refresh something new, so the
		// subscribe screen reports RESULT_OK.
		seed.getJSONArray("courts").getJSONObject(0).put("name", "北京市朝阳区人民法院（新址）").put("ktsj", "2014-01-01 08:00:00");
		restart(seed);
		MainThreadList<Object> subscribeRows = new MainThreadList<Object>();
		SubscribeAct_ subscribe = launchWatching(SubscribeAct_.class, "dataList", subscribeRows).get();
		labelled(subscribe, "刷新").performClick();
		assertTrue(AppRun.shows(subscribe, "（新址）"));
		assertEquals(Activity.RESULT_OK, shadowOf(subscribe).getResultCode());
		assertFalse(subscribeRows.changedOffMain);
	}

	@Test
	public void afterARestartTheSubscribeScreenShowsTheStoredCourtsAndReportsAChange() throws Exception {
		StartPageAct_ start = AppRun.launch(StartPageAct_.class);
		PullToRefreshListView startList = (PullToRefreshListView) start.findViewById(R.id.list_court);
		AppRun.pull(startList);
		assertTrue(AppRun.shows(start, "北京市海淀区人民法院"));
		AppRun.clickRow(startList.getRefreshableView(), "北京市海淀区人民法院");
		AppRun.clickRow(startList.getRefreshableView(), "北京市朝阳区人民法院");

		// After the reset, the subscribe screen rebuilds its check marks from the stored
		// selection, not from the start page's memory.
		AppRun.reset();
		SubscribeAct_ subscribe = AppRun.launch(SubscribeAct_.class);
		PullToRefreshListView list = (PullToRefreshListView) subscribe.findViewById(R.id.list_court);
		assertEquals(R.drawable.icon_check, icon(list, "北京市海淀区人民法院", R.id.itemOperIcon));
		assertEquals(R.drawable.icon_check, icon(list, "北京市朝阳区人民法院", R.id.itemOperIcon));
		assertEquals(R.drawable.icon_add, icon(list, "北京市西城区人民法院", R.id.itemOperIcon));
		// a refresh that brings no court changes nothing
		labelled(subscribe, "刷新").performClick();
		assertTrue(AppRun.waitUntil(() -> !list.isRefreshing()));
		// A refresh that brings no change leaves the result as RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(subscribe).getResultCode());

		AppRun.clickRow(list.getRefreshableView(), "北京市西城区人民法院");
		assertEquals(R.drawable.icon_check, icon(list, "北京市西城区人民法院", R.id.itemOperIcon));
		assertEquals(Activity.RESULT_OK, shadowOf(subscribe).getResultCode());
		// A tap that changes the selection sets RESULT_OK with the isChange extra set to true.
		assertTrue(shadowOf(subscribe).getResultIntent().getBooleanExtra("isChange", false));
		AppRun.reset();
		// A fresh start page counts three courts, so the tap was stored and not only shown.
		assertTrue(AppRun.shows(AppRun.launch(StartPageAct_.class), "已选择 3 家"));

		// The earlier subscribe instance is still usable, and pressing back finishes it.
		subscribe.onBackPressed();
		assertTrue(subscribe.isFinishing());
	}

	@Test
	public void aCourtChangedOnTheServerKeepsItsSubscription() throws Exception {
		SubscribeAct_ subscribe = AppRun.launch(SubscribeAct_.class);
		PullToRefreshListView list = (PullToRefreshListView) subscribe.findViewById(R.id.list_court);
		labelled(subscribe, "刷新").performClick();
		assertTrue(AppRun.shows(subscribe, "北京市朝阳区人民法院"));
		assertEquals(Activity.RESULT_OK, shadowOf(subscribe).getResultCode());
		AppRun.clickRow(list.getRefreshableView(), "北京市朝阳区人民法院");

		JSONObject seed = seed();
		JSONArray courts = seed.getJSONArray("courts");
		// The court is found by its id, so the subscription made above is matched by id rather
		// than by its old name.
		for (int i = 0; i < courts.length(); i++)
			if ("1".equals(courts.getJSONObject(i).getString("id")))
				courts.getJSONObject(i).put("name", "北京市朝阳区人民法院（新址）").put("ktsj", "2014-01-01 08:00:00");
		restart(seed);

		AppRun.pull(list);
		assertTrue(AppRun.shows(subscribe, "（新址）"));
		// The renamed court still shows the check icon, so the stored subscription follows the id
		// across a change on the server.
		assertEquals(R.drawable.icon_check, icon(list, "（新址）", R.id.itemOperIcon));
		assertTrue(AppRun.shows(AppRun.launch(StartPageAct_.class), "已选择 1 家"));
	}

	// ---- message centre ---------------------------------------------------------------------

	@Test
	public void messageCentreListsTheMessagesAndTheDetailMarksOneReadAndForwardsIt() {
		login(ZHANG, ZHANG_CODE);
		// The controller is kept so that the centre can be paused while the detail is open and
		// resumed when the user comes back.
		ActivityController<MsgCenterAct_> controller = Robolectric.buildActivity(MsgCenterAct_.class).setup();
		MsgCenterAct_ centre = controller.get();
		assertTrue(AppRun.shows(centre, "开庭提醒"));
		// a message without a title is listed by its content
		assertTrue(AppRun.shows(centre, "立案通知") && AppRun.shows(centre, "您有一份新的文书待签收。"));
		PullToRefreshListView list = (PullToRefreshListView) centre.findViewById(R.id.list_msg);
		assertEquals(R.drawable.icon_msg_unread, icon(list, "开庭提醒", R.id.img_item_icon));
		assertEquals(R.drawable.icon_msg_read, icon(list, "立案通知", R.id.img_item_icon));

		AppRun.clickRow(list.getRefreshableView(), "开庭提醒");
		controller.pause();
		Activity detail = AppRun.next(centre);
		assertEquals(MsgDetailAct_.class, detail.getClass());
		assertTrue(AppRun.shows(detail, "2014年4月15日9时开庭") && AppRun.shows(detail, "北京市朝阳区人民法院") && AppRun.shows(detail, "2014-03-20 09:10"));
		// Opening the detail sets the message's status on the server to 2.
		assertTrue(AppRun.waitUntil(() -> server.record("messages", "2").optInt("status") == 2));

		detail.findViewById(R.id.btn_send_sms).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The SMS body joins the title, court, time and case number with spaces, and the e-mail
		// text below puts them on lines separated by CRLF.
		assertTrue(sms.getStringExtra("sms_body").contains("开庭提醒 北京市朝阳区人民法院 2014-03-20 09:10 (2014)朝民初字"));
		detail.findViewById(R.id.btn_send_email).performClick();
		Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("开庭提醒", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\r\n2014-03-20 09:10\r\n"));

		detail.onBackPressed();
		controller.resume();
		// The resume reloads the list, and idling lets that work finish before the icon is
		// checked.
		AppRun.idle();
		assertEquals(R.drawable.icon_msg_read, icon(list, "开庭提醒", R.id.img_item_icon));
	}

	@Test
	public void messageCentrePagesByTwentyWithMoreAndTellsWhenThereAreNoMessages() throws Exception {
		JSONObject seed = seed();
		JSONArray messages = new JSONArray();
		// Twenty-three messages belong to the logged-in user; the one for another user must never
		// appear, so the paging ends at 23.
		for (int id = 1; id <= 23; id++)
			messages.put(new JSONObject().put("id", id).put("user", "u1").put("title", "通知" + id).put("content", "内容" + id)
					.put("createTime", "2014-03-03 09:10:00").put("creator", "北京市朝阳区人民法院").put("status", 1));
		messages.put(new JSONObject().put("id", 30).put("user", "u9").put("title", "别人的").put("content", "x")
				.put("createTime", "2014-03-03 09:10:00").put("status", 1));
		seed.put("messages", messages);
		restart(seed);
		login(ZHANG, ZHANG_CODE);

		MsgCenterAct_ centre = AppRun.launch(MsgCenterAct_.class);
		ListView lv = ((PullToRefreshListView) centre.findViewById(R.id.list_msg)).getRefreshableView();
		assertTrue(AppRun.shows(centre, "通知23"));
		// The first load shows 20 rows, and "更多" fetches the remaining 3.
		assertEquals(20, rows(lv));
		View more = AppRun.footer(lv, "更多");
		more.performClick();
		assertTrue(AppRun.waitUntil(() -> rows(lv) == 23));
		more.performClick();
		// A further tap once every message is loaded gives a no-more toast instead of new rows.
		assertTrue(AppRun.waitUntil(() -> "没有更多消息了".equals(ShadowToast.getTextOfLatestToast())));

		// with no messages, the list gives way to the empty note
		seed.put("messages", new JSONArray());
		restart(seed);
		// A different account logs in against the empty data, so the centre shows the empty note.
		login("110101198502020022", "ab12cd");
		MsgCenterAct_ empty = AppRun.launch(MsgCenterAct_.class);
		assertTrue(AppRun.shows(empty, "暂无消息"));
	}

	// ---- my cases in the news host ----------------------------------------------------------

	/** Opens the news host and selects its "我的案件" tab; the tab's first refresh is due 200 ms later. */
	private ActivityController<MainTabAct_> myCaseTab() {
		ActivityController<MainTabAct_> controller = Robolectric.buildActivity(MainTabAct_.class).setup();
		MainTabAct_ host = controller.get();
		assertTrue(AppRun.shows(host, "我的案件"));
		View tab = labelled(host, "我的案件");
		// The label sits inside the tab view, so the walk climbs the parent views until it reaches
		// the TabView, and the click lands on the tab itself.
		while (!tab.getClass().getName().endsWith("TabView"))
			tab = (View) tab.getParent();
		tab.performClick();
		// The clock is moved forward 200 ms, so the tab's delayed first refresh runs.
		AppRun.advance(200);
		return controller;
	}

	@Test
	public void myCaseTabListsTheCasesAndItsMessageIconShowsTheUnreadCountAndOpensTheCentre() {
		login(ZHANG, ZHANG_CODE);
		ActivityController<MainTabAct_> controller = myCaseTab();
		MainTabAct_ host = controller.get();
		assertTrue(AppRun.shows(host, "张明诉北京某科技有限公司劳动争议纠纷"));
		assertTrue(AppRun.shows(host, "张明诉李华民间借贷纠纷") && AppRun.shows(host, "已排期开庭"));
		// The unread count is fetched asynchronously; the seeded account starts with two unread
		// messages.
		assertTrue(AppRun.waitUntil(() -> "2".equals(badge(host.getWindow().getDecorView()))));

		AppRun.clickRow(((PullToRefreshListView) host.findViewById(R.id.list_aj)).getRefreshableView(), "张明诉李华民间借贷纠纷");
		Activity aj = AppRun.next(host);
		assertEquals(AjcxAjAct_.class, aj.getClass());
		// A case row opens the case screen, passing the case's id as the ajId extra.
		assertEquals("c1", aj.getIntent().getStringExtra("ajId"));

		labelled(host, "消息中心").performClick();
		controller.pause();
		Activity centre = AppRun.next(host);
		assertEquals(MsgCenterAct_.class, centre.getClass());
		PullToRefreshListView list = (PullToRefreshListView) centre.findViewById(R.id.list_msg);
		assertTrue(AppRun.shows(centre, "开庭提醒"));
		AppRun.clickRow(list.getRefreshableView(), "开庭提醒");
		AppRun.next(centre);
		assertTrue(AppRun.waitUntil(() -> server.record("messages", "2").optInt("status") == 2));

		// back on the tab, the count follows
		controller.resume();
		// Reading one message on the server lowers the badge from 2 to 1 once the tab resumes.
		assertTrue(AppRun.waitUntil(() -> "1".equals(badge(host.getWindow().getDecorView()))));
	}

	@Test
	public void myCaseTabPagesTenCasesAtATimeWithMore() {
		login("110101197504040044", "zq1001");
		MainTabAct_ host = myCaseTab().get();
		ListView lv = ((PullToRefreshListView) host.findViewById(R.id.list_aj)).getRefreshableView();
		// This account has 22 cases, so pages of ten give 10, then 20, then 22, and the fourth tap
		// only shows a toast.
		assertTrue(AppRun.waitUntil(() -> rows(lv) == 10));
		View more = AppRun.footer(lv, "更多");
		more.performClick();
		assertTrue(AppRun.waitUntil(() -> rows(lv) == 20));
		more.performClick();
		assertTrue(AppRun.waitUntil(() -> rows(lv) == 22));
		more.performClick();
		assertTrue(AppRun.waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast())));
		// The tap that finds no more cases leaves the list at 22 rows.
		assertEquals(22, rows(lv));
	}

	@Test
	public void myCaseTabWithoutLoginAsksToLogInFirst() {
		MainTabAct_ host = myCaseTab().get();
		// Idling lets the tab's first refresh finish before the buttons are tapped.
		AppRun.idle();
		labelled(host, "消息中心").performClick();
		assertTrue(AppRun.waitUntil(() -> "请先登录再查看消息".equals(ShadowToast.getTextOfLatestToast())));
		// Without a login the message-centre button only shows a toast and starts no activity.
		assertNull(shadowOf(host).getNextStartedActivity());
		labelled(host, "刷新").performClick();
		assertTrue(AppRun.waitUntil(() -> "请先登录再刷新我的案件".equals(ShadowToast.getTextOfLatestToast())));
	}
}
