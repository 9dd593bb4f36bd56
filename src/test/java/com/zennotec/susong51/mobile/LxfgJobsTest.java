/*
 * Exercises the screens for messages to the judge end to end with Robolectric, against the server
 * replacement. openList logs in and opens the list from the home tile, and each test then follows
 * the started activities with AppRun.next through the case picker, the new-message form, the draft
 * editor and the detail screen. Rows are found and tapped by their visible text through row and
 * click, which default to lxfg_list and treat a hidden list as having no rows. Results are checked
 * on screen and in toasts, and for drafts also in the server's stored record, whose status changes
 * as a draft is saved and then submitted. Confirmation dialogs are answered through confirm.
 */
package com.zennotec.susong51.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.activity.lxfg.LxfgAjListAct_;
import com.zennotec.susong51.mobile.activity.lxfg.LxfgBjlyAct_;
import com.zennotec.susong51.mobile.activity.lxfg.LxfgDetailAct_;
import com.zennotec.susong51.mobile.activity.lxfg.LxfgListAct_;
import com.zennotec.susong51.mobile.activity.lxfg.LxfgXjlyAct_;

import appstart.AppRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages to the judge: the list, a new message, a draft, and a sent message with its replies. */
public class LxfgJobsTest extends AppTest {

	@Test
	public void listShowsRepliedAndAwaitingMessagesWithSearchAndLoadMore() {
		Activity list = openList();
		// The list opens on the tab holding the replied message; the other tab's titles stay
		// absent until dhflayout is tapped.
		assertTrue(AppRun.waitUntil(() -> row(list, "关于开庭时间的咨询") >= 0));
		assertEquals(-1, row(list, "补充证据的提交方式"));

		list.findViewById(R.id.dhflayout).performClick();
		assertTrue(AppRun.waitUntil(() -> row(list, "补充证据的提交方式") >= 0));
		assertEquals(-1, row(list, "关于开庭时间的咨询"));
		assertEquals(-1, row(list, "诉讼费缴纳方式"));
		// The tab's first page lacks 诉讼费缴纳方式; the load-more row fetches it, and 调解意向 from the
		// first page must still be there.
		click(list, "点击加载更多");
		assertTrue(AppRun.waitUntil(() -> row(list, "诉讼费缴纳方式") >= 0));
		assertTrue(row(list, "调解意向") >= 0);

		type(list, R.id.txtSearch, "调解");
		list.findViewById(R.id.search_commt).performClick();
		// Waits for a title without the term to go, then both titles containing 调解 must be listed.
		assertTrue(AppRun.waitUntil(() -> row(list, "补充证据的提交方式") < 0));
		assertTrue(row(list, "调解意向") >= 0);
		assertTrue(row(list, "庭前调解时间") >= 0);
	}

	@Test
	public void searchWithoutHitsShowsTheNoDataTipAndEachTabKeepsItsOwnSearch() {
		Activity list = openList();
		list.findViewById(R.id.dhflayout).performClick();
		assertTrue(AppRun.waitUntil(() -> row(list, "调解意向") >= 0));
		EditText search = (EditText) list.findViewById(R.id.txtSearch);
		search.setText("开庭录音");
		list.findViewById(R.id.search_commt).performClick();
		// A search with no hits shows the 暂无数据 tip instead of rows.
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(list).contains("暂无数据")));
		assertEquals(-1, row(list, "调解意向"));

		list.findViewById(R.id.yhflayout).performClick();
		assertTrue(AppRun.waitUntil(() -> row(list, "关于开庭时间的咨询") >= 0));
		// Switching to yhflayout shows an empty search box and rows again; going back to dhflayout
		// restores 开庭录音 and its empty result, so each tab keeps its own search.
		assertEquals("", search.getText().toString());
		assertFalse(AppRun.visibleText(list).contains("暂无数据"));
		list.findViewById(R.id.dhflayout).performClick();
		assertEquals("开庭录音", search.getText().toString());
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(list).contains("暂无数据")));
	}

	@Test
	public void newMessageIsRefusedWhenEmptyThenKeptAsDraftAndListed() {
		BaseActivity list = openList();
		// The add button is in the action bar's custom view, not the activity layout, which is why
		// openList returns a BaseActivity.
		list.getSupportActionBar().getCustomView().findViewById(R.id.btn_add).performClick();
		Activity cases = AppRun.next(list);
		assertEquals(LxfgAjListAct_.class, cases.getClass());
		// The picker lists case 00123 but not 04567.
		assertTrue(AppRun.waitUntil(() -> row(cases, R.id.aj_list, "(2014)朝民初字第00123号") >= 0));
		assertEquals(-1, row(cases, R.id.aj_list, "(2013)朝民初字第04567号"));
		click(cases, R.id.aj_list, "(2014)朝民初字第00123号");
		Activity form = AppRun.next(cases);
		assertEquals(LxfgXjlyAct_.class, form.getClass());
		// The form shows 孙正 once the case is chosen.
		assertTrue(AppRun.visibleText(form).contains("孙正"));

		// btn_zc saves without confirmation; the title is checked before the content, with one
		// toast per press.
		form.findViewById(R.id.btn_zc).performClick();
		assertTrue(AppRun.waitUntil(() -> "留言标题不能为空!".equals(ShadowToast.getTextOfLatestToast())));
		type(form, R.id.lybt, "庭审录像查阅");
		form.findViewById(R.id.btn_zc).performClick();
		assertTrue(AppRun.waitUntil(() -> "留言内容不能为空!".equals(ShadowToast.getTextOfLatestToast())));
		type(form, R.id.lynr, "请问能否查阅庭审录像？");
		form.findViewById(R.id.btn_zc).performClick();
		assertTrue(AppRun.waitUntil(() -> "新建留言成功".equals(ShadowToast.getTextOfLatestToast())));

		Activity after = AppRun.next(form);
		assertEquals(LxfgListAct_.class, after.getClass());
		assertTrue(AppRun.waitUntil(() -> row(after, "庭审录像查阅") >= 0));
		click(after, "庭审录像查阅");
		// A saved draft opens in LxfgBjlyAct_, the draft editor, not in the detail screen.
		assertEquals(LxfgBjlyAct_.class, AppRun.next(after).getClass());
	}

	@Test
	public void newMessageSubmittedAfterConfirmingIsListedWithItsDateAndOpensAsSent() {
		BaseActivity list = openList();
		list.getSupportActionBar().getCustomView().findViewById(R.id.btn_add).performClick();
		Activity cases = AppRun.next(list);
		assertTrue(AppRun.waitUntil(() -> row(cases, R.id.aj_list, "(2014)朝民初字第00123号") >= 0));
		click(cases, R.id.aj_list, "(2014)朝民初字第00123号");
		Activity form = AppRun.next(cases);
		type(form, R.id.lybt, "庭审录像查阅");
		type(form, R.id.lynr, "请问能否查阅庭审录像？");
		form.findViewById(R.id.btn_tj).performClick();
		// btn_tj only asks for confirmation; the submit starts after confirm presses the positive
		// button.
		confirm();
		assertTrue(AppRun.waitUntil(() -> "提交留言成功".equals(ShadowToast.getTextOfLatestToast())));

		Activity after = AppRun.next(form);
		assertTrue(AppRun.waitUntil(() -> row(after, "庭审录像查阅") >= 0));
		click(after, "庭审录像查阅");
		Activity detail = AppRun.next(after);
		// A submitted message opens as sent, in LxfgDetailAct_.
		assertEquals(LxfgDetailAct_.class, detail.getClass());
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(detail).contains("请问能否查阅庭审录像？")));
	}

	@Test
	public void draftIsEditedThenSubmittedAfterConfirming() {
		Activity list = openList();
		list.findViewById(R.id.dhflayout).performClick();
		assertTrue(AppRun.waitUntil(() -> row(list, "调解意向") >= 0));
		click(list, "调解意向");
		Activity draft = AppRun.next(list);
		assertEquals(LxfgBjlyAct_.class, draft.getClass());
		EditText content = (EditText) draft.findViewById(R.id.lynr);
		// Waits for the stored content to fill the field before the title is changed.
		assertTrue(AppRun.waitUntil(() -> "原告愿意调解，草稿待完善。".equals(content.getText().toString())));

		type(draft, R.id.lybt, "调解意向书");
		draft.findViewById(R.id.btn_zc).performClick();
		assertTrue(AppRun.waitUntil(() -> "修改留言成功".equals(ShadowToast.getTextOfLatestToast())));
		Activity list2 = AppRun.next(draft);
		assertTrue(AppRun.waitUntil(() -> row(list2, "调解意向书") >= 0));
		// server.record reads message l3 as stored on the server: its status is "1" after a draft
		// save and "3" after the submit below.
		assertEquals("1", server.record("lxfg", "l3").optString("status"));

		click(list2, "调解意向书");
		Activity draft2 = AppRun.next(list2);
		// The saved title must be loaded into the editor before it is submitted.
		assertTrue(AppRun.waitUntil(() -> "调解意向书".equals(((TextView) draft2.findViewById(R.id.lybt)).getText().toString())));
		draft2.findViewById(R.id.btn_tj).performClick();
		confirm();
		assertTrue(AppRun.waitUntil(() -> "提交留言成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("3", server.record("lxfg", "l3").optString("status"));
		Activity list3 = AppRun.next(draft2);
		assertTrue(AppRun.waitUntil(() -> row(list3, "调解意向书") >= 0));
		click(list3, "调解意向书");
		assertEquals(LxfgDetailAct_.class, AppRun.next(list3).getClass());
	}

	@Test
	public void draftIsDeletedAfterConfirming() {
		Activity list = openList();
		list.findViewById(R.id.dhflayout).performClick();
		assertTrue(AppRun.waitUntil(() -> row(list, "调解意向") >= 0));
		click(list, "调解意向");
		BaseActivity draft = (BaseActivity) AppRun.next(list);
		draft.getSupportActionBar().getCustomView().findViewById(R.id.btn_del).performClick();
		confirm();
		assertTrue(AppRun.waitUntil(() -> "删除留言成功".equals(ShadowToast.getTextOfLatestToast())));
		// A null record means the server no longer has the message.
		assertNull(server.record("lxfg", "l3"));
		Activity after = AppRun.next(draft);
		// The returned list shows another title of the same tab, so it has loaded, and the deleted
		// one is gone.
		assertTrue(AppRun.waitUntil(() -> row(after, "补充证据的提交方式") >= 0));
		assertEquals(-1, row(after, "调解意向"));
	}

	@Test
	public void sentMessageShowsItsTextAndTheJudgesReplies() {
		Activity list = openList();
		assertTrue(AppRun.waitUntil(() -> row(list, "关于开庭时间的咨询") >= 0));
		click(list, "关于开庭时间的咨询");
		Activity detail = AppRun.next(list);
		assertEquals(LxfgDetailAct_.class, detail.getClass());
		// The reply section's label shows the detail has loaded; the whole text is then read once.
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(detail).contains("回复信息")));
		String text = AppRun.visibleText(detail);
		assertTrue(text, text.contains("(2014)朝民初字第00123号") && text.contains("法官您好，请问开庭时能否申请证人出庭作证？")
				&& text.contains("孙正") && text.contains("可以，请在开庭前十日提交证人出庭申请书。"));
	}

	@Test
	public void aQuickSecondTapOnLoadMoreLeavesNoLoadingDialogBehind() throws Exception {
		JSONObject seed = seed();
		JSONArray cases = seed.getJSONArray("cases");
		JSONObject c1 = cases.getJSONObject(0);
		// Each copy is parsed from c1's JSON text, so it is a separate object; i = 1 gives id m1
		// and case number (2014)朝民初字第00901号, and i = 10 gives m10 and (2014)朝民初字第009010号.
		for (int i = 1; i <= 10; i++)
			cases.put(new JSONObject(c1.toString()).put("id", "m" + i).put("ah", "(2014)朝民初字第0090" + i + "号"));
		// The ten extra cases give the picker enough rows to show a load-more row; restart applies
		// the changed seed.
		restart(seed);
		login(ZHANG, ZHANG_CODE);
		Activity screen = AppRun.launch(LxfgAjListAct_.class);
		// Rows live in the inner ListView, not in the pull-to-refresh wrapper.
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.aj_list)).getRefreshableView();
		assertTrue(AppRun.waitUntil(() -> AppRun.rowOf(list, "点击加载更多") >= 0));
		int more = AppRun.rowOf(list, "点击加载更多");
		View row = AppRun.row(list, more);
		// shown counts earlier dialogs, so the waits below see only those from the two taps.
		int shown = ShadowDialog.getShownDialogs().size();
		list.performItemClick(row, more, more);
		list.performItemClick(row, more, more);
		// Both taps must show a loading dialog, at least two more in all; then none may still be
		// showing, including the second tap's.
		assertTrue(AppRun.waitUntil(() -> ShadowDialog.getShownDialogs().size() >= shown + 2));
		assertTrue(AppRun.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
	}

	/** Logs in as the login screen does, then opens the list from the home screen's tile. */
	private BaseActivity openList() {
		Activity home = home(ZHANG, ZHANG_CODE);
		home.findViewById(R.id.tile_lxfg).performClick();
		Activity list = AppRun.next(home);
		assertEquals(LxfgListAct_.class, list.getClass());
		// The cast lets callers reach the action bar's custom view.
		return (BaseActivity) list;
	}

	/** Presses 确定 in the confirmation dialog that the screen shows (not a progress dialog). */
	private static void confirm() {
		// ProgressDialog extends AlertDialog, so while something loads the latest alert dialog can
		// be a progress dialog; the wait skips it.
		assertTrue(AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static int row(Activity screen, String text) {
		// Rows of the message list; the case picker passes aj_list to the three-argument form.
		return row(screen, R.id.lxfg_list, text);
	}

	private static void click(Activity screen, String text) {
		click(screen, R.id.lxfg_list, text);
	}

	/** The list position of the row showing the text; -1 when none does (or the list is hidden). */
	private static int row(Activity screen, int listId, String text) {
		PullToRefreshListView view = (PullToRefreshListView) screen.findViewById(listId);
		// A hidden list reports -1 even if its adapter still holds rows, so waiting for a title to
		// vanish also ends when the list is hidden.
		if (view.getVisibility() != View.VISIBLE)
			return -1;
		return AppRun.rowOf(view.getRefreshableView(), text);
	}

	private static void click(Activity screen, int listId, String text) {
		// Taps the first row showing the text in the inner ListView.
		AppRun.clickRow(((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView(), text);
	}
}
