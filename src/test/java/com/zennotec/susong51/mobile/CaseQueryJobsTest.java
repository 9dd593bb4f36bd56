/*
 * Drives the case-query and filing-appointment screens end to end through the AppRun helpers,
 * against the seeded server that seed(), restart() and login() control. Each test launches a
 * screen and clicks or types into its views. It then checks the started intents, toasts, visible
 * text or list rows. The private helpers at the bottom chain the home page into the query or
 * appointment screen. Appointment tests edit the seed's layy array and pass it to restart before
 * logging in.
 */
package com.zennotec.susong51.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.activity.AjcxAjAct_;
import com.zennotec.susong51.mobile.activity.AjcxQueryAct_;
import com.zennotec.susong51.mobile.activity.GuideDetailAct_;
import com.zennotec.susong51.mobile.activity.HomePageAct_;
import com.zennotec.susong51.mobile.activity.MyCaseAct_;
import com.zennotec.susong51.mobile.activity.SettingAct_;
import com.zennotec.susong51.mobile.activity.check_netcase.CheckNetCaseAct_;
import com.zennotec.susong51.mobile.activity.check_netcase.CheckNetCaseDetailAct_;
import com.zennotec.susong51.mobile.activity.dzsd.DocSignListAct_;
import com.zennotec.susong51.mobile.activity.dzsd.SignNewWritAct_;
import com.zennotec.susong51.mobile.activity.login.LoginAct_;
import com.zennotec.susong51.mobile.logic.SdLogic_;

import appstart.AppRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home page, the case query with its case screen, and the filing appointments. */
public class CaseQueryJobsTest extends AppTest {

	@Test
	public void homeTilesOpenTheirScreensAndTheCaseTilesAskForALoginFirst() {
		Activity home = AppRun.launch(HomePageAct_.class);
		// The four tiles tied to an account all lead to the login screen with isFirst set while
		// nobody is logged in. getNextStartedActivity consumes each intent, so each pass sees only
		// the intent its own click started.
		for (int tile : new int[] { R.id.page_wodeaj, R.id.page_wangshangla, R.id.page_wodews, R.id.login }) {
			Intent started = click(home, tile);
			assertEquals(LoginAct_.class.getName(), started.getComponent().getClassName());
			assertTrue(started.getBooleanExtra("isFirst", false));
		}
		// These four tiles open their screens directly, with or without a login.
		assertEquals(AjcxQueryAct_.class.getName(), click(home, R.id.page_anjiancx).getComponent().getClassName());
		assertEquals(SignNewWritAct_.class.getName(), click(home, R.id.page_wenshuqs).getComponent().getClassName());
		assertEquals(GuideDetailAct_.class.getName(), click(home, R.id.page_susonggj).getComponent().getClassName());
		assertEquals(SettingAct_.class.getName(), click(home, R.id.setting).getComponent().getClassName());

		// The same home activity is reused after login, and the three account tiles that went to
		// the login screen now open their own screens. So those tiles check the login state when
		// clicked, not when the screen was built.
		login("zhangming", "123456");
		assertEquals(MyCaseAct_.class.getName(), click(home, R.id.page_wodeaj).getComponent().getClassName());
		assertEquals(CheckNetCaseAct_.class.getName(), click(home, R.id.page_wangshangla).getComponent().getClassName());
		assertEquals(DocSignListAct_.class.getName(), click(home, R.id.page_wodews).getComponent().getClassName());
	}

	@Test
	public void caseQueryOpensTheCaseWithItsProgressAndRemembersTheInputs() {
		Activity aj = queryCase("ab12cd", "110101198502020022");
		String text = AppRun.visibleText(aj);
		// The text check covers the case title and several progress steps, among them a hearing
		// entry with its full notice text.
		assertTrue(text, text.contains("张明诉李华民间借贷纠纷") && text.contains("案件进入审理阶段") && text.contains("排期开庭")
				&& text.contains("定于2014年4月15日9时在第三法庭公开开庭审理。") && text.contains("案件进入立案阶段"));
		// the refresh that follows the query, before any login, met no complaint
		assertNull(ShadowToast.getTextOfLatestToast());

		// A fresh query screen comes up filled with the code and identity number of the last
		// successful query.
		Activity query = AppRun.launch(AjcxQueryAct_.class);
		assertEquals("ab12cd", ((EditText) query.findViewById(R.id.queryCode)).getText().toString());
		assertEquals("110101198502020022", ((EditText) query.findViewById(R.id.queryZjhm)).getText().toString());
	}

	@Test
	public void queryCodeMustHave6Or16CharactersAndAWrongOneGetsTheServersMessage() {
		Activity query = AppRun.launch(AjcxQueryAct_.class);
		type(query, R.id.queryZjhm, ZHANG);
		// Without its dashes this code has 15 characters, neither 6 nor 16, so the screen rejects
		// it with its own format message.
		type(query, R.id.queryCode, "2014-0001-0001-000");
		query.findViewById(R.id.queryBtn).performClick();
		assertTrue(AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(query.getString(R.string.ajcx_querycode_format_error), ShadowToast.getTextOfLatestToast());

		// Reset so the wait below succeeds only on a toast from this second click.
		ShadowToast.reset();
		// Dropping the dashes leaves 16 digits, so this code passes the format check and goes to
		// the server. The server's not-found message is shown as it comes, and no case screen is
		// started.
		type(query, R.id.queryCode, "2014-0001-0001-0002");
		query.findViewById(R.id.queryBtn).performClick();
		assertTrue(AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("证件号码或查询码错误，未找到案件", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(query).getNextStartedActivity());

		// 16 characters without dashes are accepted and remembered in the dashed form
		type(query, R.id.queryCode, "2014000100010001");
		query.findViewById(R.id.queryBtn).performClick();
		// The peek leaves the intent queued. The relaunched query screen then shows the code
		// regrouped as 4-4-4-4 with dashes.
		assertTrue(AppRun.waitUntil(() -> shadowOf(query).peekNextStartedActivity() != null));
		Activity again = AppRun.launch(AjcxQueryAct_.class);
		assertEquals("2014-0001-0001-0001", ((EditText) again.findViewById(R.id.queryCode)).getText().toString());
	}

	@Test
	public void caseDetailsListPartiesAndJudgesAndAPhoneNumberOffersCallAndSms() {
		Activity aj = queryCase(ZHANG_CODE, ZHANG);
		// btn_ajxq switches the case screen to its details. The check then looks for the case
		// number, the cause, a defendant and the judge and clerk.
		aj.findViewById(R.id.btn_ajxq).performClick();
		AppRun.idle();
		String text = AppRun.visibleText(aj);
		assertTrue(text, text.contains("(2014)朝民初字第00123号") && text.contains("民间借贷纠纷") && text.contains("孙正")
				&& text.contains("被告") && text.contains("李华") && text.contains("书记员") && text.contains("周敏"));

		// A landline number in the details opens a popup offering a call or an SMS. Choosing the
		// call starts ACTION_CALL with a tel: URI of the number exactly as shown, dashes kept, and
		// closes the popup.
		AppRun.clickText(aj, "010-65000001");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		AppRun.clickText(popup.getContentView(), "打电话");
		Intent call = shadowOf(aj).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-65000001", call.getDataString());
		assertFalse(popup.isShowing());

		// A mobile number gets the same popup, and choosing SMS starts ACTION_SENDTO with an
		// smsto: URI.
		AppRun.clickText(aj, "13800000002");
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppRun.clickText(popup.getContentView(), "发短信");
		Intent sms = shadowOf(aj).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
	}

	@Test
	public void openingAQueriedCaseAgainShowsWhatChangedSince() {
		login("zhangming", "123456");
		Activity first = queryCase(ZHANG_CODE, ZHANG);
		// The first query's progress has no writ-signing (文书签收) step yet.
		assertFalse(AppRun.visibleText(first).contains("文书签收"));

		// the party signs a writ of the case, which the court adds to its progress
		assertEquals("success", SdLogic_.getInstance_(context).downloadWritZip(ZHANG, "x7k9p2").getResult());

		// opened again as the case list opens it: the cached case is refreshed
		Intent intent = new Intent(context, AjcxAjAct_.class).putExtra("ajId", "c1").putExtra("ajmc", "张明诉李华民间借贷纠纷");
		// The wait covers the refresh from the server, after which the new step and the party's
		// sign-off line appear.
		Activity aj = AppRun.launch(AjcxAjAct_.class, intent);
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(aj).contains("文书签收")));
		assertTrue(AppRun.visibleText(aj).contains("张明签收了"));
	}

	@Test
	public void filingAppointmentsListOpensOneWithItsDetails() {
		login("zhangming", "123456");
		Activity home = AppRun.launch(HomePageAct_.class);
		PullToRefreshListView list = openAppointments(home);
		// Two seeded appointments for the logged-in party, one per court.
		assertEquals(List.of("当事人：张明", "当事人：张明"), column(list, R.id.party));
		assertEquals(List.of("预约法院：北京市海淀区人民法院", "预约法院：北京市朝阳区人民法院"), column(list, R.id.order_court));

		// Index 1 is the second data row. The detail screen loads its full record, so the test
		// waits for the claim text before reading the court, status, facts, contact line and
		// attached file.
		AppRun.clickRow(list.getRefreshableView(), 1);
		Activity detail = AppRun.next((Activity) list.getContext());
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(detail).contains("判令被告返还押金人民币五千元。")));
		String text = AppRun.visibleText(detail);
		assertTrue(text, text.contains("北京市海淀区人民法院") && text.contains("待审核") && text.contains("租赁合同到期后被告未退还押金。")
				&& text.contains("刘强,13900000009") && text.contains("起诉状.doc"));
	}

	@Test
	public void anAppointmentWithoutAThirdPartyShowsItsDetailsAlsoAfterTheScreenIsRecreated() throws Exception {
		// The seed is edited in place: appointment y2 gets an empty thirdList, and restart then
		// serves the edited copy.
		JSONObject seed = seed();
		JSONArray layy = seed.getJSONArray("layy");
		for (int i = 0; i < layy.length(); i++)
			if ("y2".equals(layy.getJSONObject(i).getString("id")))
				layy.getJSONObject(i).put("thirdList", new JSONArray());
		restart(seed);
		login("zhangming", "123456");
		PullToRefreshListView list = openAppointments(AppRun.launch(HomePageAct_.class));
		AppRun.clickRow(list.getRefreshableView(), 1);
		// The intent is taken here instead of letting AppRun.next start it. That gives the detail
		// screen its own ActivityController, whose recreate() can rebuild it.
		Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		ActivityController<CheckNetCaseDetailAct_> detail = Robolectric.buildActivity(CheckNetCaseDetailAct_.class, intent).setup();
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(detail.get()).contains("刘强,13900000009")));
		assertTrue(AppRun.visibleText(detail.get()).contains("起诉状.doc"));

		// Recreating destroys and rebuilds the screen. The detail must load again from the same
		// intent and still show the contact line and the facts.
		detail.recreate();
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(detail.get()).contains("刘强,13900000009")));
		assertTrue(AppRun.visibleText(detail.get()).contains("租赁合同到期后被告未退还押金。"));
	}

	@Test
	public void refreshShowsEachAppointmentOnceAndMoreContinuesAfterTheLastRow() throws Exception {
		// Twelve generated appointments in month 4 replace the seeded ones, and the first page
		// shows ten of them, names 1 to 10.
		restart(seed().put("layy", appointments("a", "申请人", 12, 4)));
		login("zhangming", "123456");
		Activity home = AppRun.launch(HomePageAct_.class);
		assertEquals(names("申请人", 10), column(openAppointments(home), R.id.party));

		// opened again: the rows kept from the last time and the refresh show each row once
		PullToRefreshListView list = openAppointments(home);
		// The second opening reuses the home activity. After its refresh the list must not show
		// the rows it kept from the first opening twice.
		assertEquals(names("申请人", 10), column(list, R.id.party));

		// "more" goes on after the last row, also past two rows changed at the same time
		AppRun.footer(list.getRefreshableView(), "更多").performClick();
		// Rows 11 and 12 follow without repeating row 10, although row 10 and row 11 carry the
		// same update time.
		assertTrue(AppRun.waitUntil(() -> !list.isRefreshing()));
		assertEquals(names("申请人", 12), column(list, R.id.party));
	}

	@Test
	public void refreshAfterMoreThan20ChangesDropsTheRowsKeptBefore() throws Exception {
		// Kept so the same twelve can be appended after the newer batch.
		JSONArray before = appointments("a", "申请人", 12, 4);
		restart(seed().put("layy", before));
		login("zhangming", "123456");
		Activity home = AppRun.launch(HomePageAct_.class);
		assertEquals(names("申请人", 10), column(openAppointments(home), R.id.party));

		// meanwhile 21 newer appointments: the list holds the 20 newest, with no gap to the older ones
		JSONArray after = appointments("b", "新申请人", 21, 5);
		// The old twelve go after the 21 newer month-5 ones, making 33 in all, newest first.
		for (int i = 0; i < before.length(); i++)
			after.put(before.get(i));
		restart(seed().put("layy", after));
		// Only the 20 newest show, names 1 to 20 of the new batch. The 21st new one and the twelve
		// kept rows are not listed.
		assertEquals(names("新申请人", 20), column(openAppointments(home), R.id.party));
	}

	// ---- steps --------------------------------------------------------------------------------

	/** Clicks the view and returns the intent of the screen it started. */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// The returned intent is removed from the shadow's queue, and null comes back if the click
		// started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** From the home page: 案件查询, the code and ID number, 查询; returns the case screen once its progress shows. */
	private static Activity queryCase(String code, String zjhm) {
		Activity home = AppRun.launch(HomePageAct_.class);
		home.findViewById(R.id.page_anjiancx).performClick();
		Activity query = AppRun.next(home);
		type(query, R.id.queryCode, code);
		type(query, R.id.queryZjhm, zjhm);
		query.findViewById(R.id.queryBtn).performClick();
		// The query screen finishes itself after starting the case screen, so back from the case
		// screen does not return to it.
		Activity aj = nextScreen(query);
		assertTrue(query.isFinishing());
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(aj).contains("案件进入")));
		return aj;
	}

	/** From the home page: 网上立案; returns the list once its refresh from the server has ended. */
	private static PullToRefreshListView openAppointments(Activity home) {
		home.findViewById(R.id.page_wangshangla).performClick();
		Activity activity = AppRun.next(home);
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.netcase_list);
		// the list asks the server 200 ms after it opens
		AppRun.advance(200);
		// Returns only after the pull-to-refresh has stopped, so callers read the rows the server
		// sent.
		assertTrue(AppRun.waitUntil(() -> !list.isRefreshing()));
		return list;
	}

	/** The text of one view in each row of the list, as the rows are drawn. */
	private static List<String> column(PullToRefreshListView list, int id) {
		ListView rows = list.getRefreshableView();
		// The ListView wraps its rows in a HeaderViewListAdapter for its header and footer views.
		// Reading only the wrapped adapter keeps a footer such as 更多 out of the count.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) rows.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++)
			texts.add(((TextView) adapter.getWrappedAdapter().getView(i, null, rows).findViewById(id)).getText().toString());
		return texts;
	}

	private static List<String> names(String name, int count) {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= count; i++)
			names.add("当事人：" + name + i);
		return names;
	}

	/**
	 * count appointments of zhangming, newest first a day apart in the given month of 2014, named
	 * name1, name2...; the 10th and 11th changed at the same time (id order then puts the 10th first).
	 */
	private static JSONArray appointments(String idPrefix, String name, int count, int month) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 1; i <= count; i++) {
			// Days count down from 27: i = 1 gives 27 and i = 10 gives 18. From i = 11 one is
			// subtracted first, so i = 11 also gives 18 and i = 12 gives 17.
			int day = 28 - (i <= 10 ? i : i - 1);
			// Ids count down too, from a99 for i = 1 to a90 and a89 for the 10th and 11th. Within
			// the tie, the 10th has the larger id.
			list.put(new JSONObject().put("id", idPrefix + (100 - i)).put("user", "u1").put("courtId", "1")
					.put("dsrName", name + i).put("statusName", "待审核")
					.put("update", String.format("2014-%02d-%02d 10:00:00", month, day)));
		}
		return list;
	}
}
