/*
 * Walks the electronic delivery screens against the seeded server and the phone's storage: the
 * writ list with its unsigned and signed tabs, signing, the file list, the local writ lists,
 * search and the SMS picker. Tests sign either through the screens or directly through SdLogic_,
 * as signWithoutLogin does. They then check the server record's status and confirmTime, the
 * SdCache_ rows and the files under external storage. On the server, status 3 marks an unsigned
 * writ and 4 a signed one. The helpers at the end read rows from the adapters' maps, pick from the
 * quick action menu and start the next screen under its own controller.
 */
package com.zennotec.susong51.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.activity.SmsListAct_;
import com.zennotec.susong51.mobile.activity.ajxx.CxmAct_;
import com.zennotec.susong51.mobile.activity.dzsd.DocSignAct_;
import com.zennotec.susong51.mobile.activity.dzsd.DocSignListAct_;
import com.zennotec.susong51.mobile.activity.dzsd.SearchWritAct_;
import com.zennotec.susong51.mobile.activity.dzsd.SignNewWritAct_;
import com.zennotec.susong51.mobile.activity.dzsd.SignWritAct_;
import com.zennotec.susong51.mobile.activity.dzsd.WritListAct_;
import com.zennotec.susong51.mobile.cache.SdCache_;
import com.zennotec.susong51.mobile.logic.SdLogic_;
import com.zennotec.susong51.mobile.pojo.SdWrit;
import com.zennotec.susong51.mobile.utils.DownloadUtils_;

import appstart.AppRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Electronic delivery: receiving, signing, opening, listing and searching writs. */
public class DeliveryJobsTest extends AppTest {

	/**
	 * Identity numbers of two more seeded parties, used as card numbers when signing without a
	 * login.
	 */
	private static final String LI = "110101198502020022";
	private static final String WANG = "110101199003030033";
	/** The name (the local record's key) of the seeded signed writ w3. */
	private static final String W3 = "张明诉北京某科技有限公司劳动争议纠纷-判决书";

	// ---- 1. DocSignListAct --------------------------------------------------------------------

	@Test
	public void homeTileListsThePartysUnsignedAndSignedWritsAndSearchesTheSigned() throws Exception {
		// The home screen logged in as ZHANG. Its unsigned tab lists only that party's unsigned
		// summons, not another party's complaint copy and not the signed judgment.
		Activity home = home(ZHANG, ZHANG_CODE);
		home.findViewById(R.id.tile_wsqs).performClick();
		Activity list = AppRun.next(home);
		assertTrue(list instanceof DocSignListAct_);
		assertTrue(AppRun.shows(list, "开庭传票"));
		assertFalse(AppRun.visibleText(list).contains("起诉状副本"));
		assertFalse(AppRun.visibleText(list).contains("民事判决书"));

		// The signed tab swaps the content: the judgment shows and the summons goes.
		list.findViewById(R.id.btn_signed).performClick();
		assertTrue(AppRun.shows(list, "民事判决书"));
		assertFalse(AppRun.visibleText(list).contains("开庭传票"));

		// Searching on the signed tab: a cause word of another case finds nothing and shows the
		// empty placeholder, while part of the case number finds the judgment. Switching back and
		// forth restores each state, and a trailing space still finds the judgment.
		search(list, "借贷");
		assertTrue(AppRun.shows(list, "暂无数据"));
		assertFalse(AppRun.visibleText(list).contains("民事判决书"));
		search(list, "04567");
		assertTrue(AppRun.shows(list, "民事判决书"));
		assertFalse(AppRun.visibleText(list).contains("暂无数据"));
		search(list, "借贷");
		assertTrue(AppRun.shows(list, "暂无数据"));
		search(list, "04567 ");
		assertTrue(AppRun.shows(list, "民事判决书"));
	}

	@Test
	public void aWritWithoutASendTimeIsListedWithTheOthers() throws Exception {
		JSONObject seed = seed();
		// The added writ p1 has no sendTime and status 3, and it must still appear in the unsigned
		// list.
		seed.getJSONArray("writs").put(new JSONObject().put("id", "p1").put("caseId", "c1").put("to", ZHANG).put("dzqmm", "pg0001")
				.put("name", "无发送时间的文书").put("status", 3)
				.put("files", new JSONArray().put(new JSONObject().put("name", "通知.txt").put("text", "通知"))));
		restart(seed);
		login(ZHANG, ZHANG_CODE);
		Activity list = AppRun.launch(DocSignListAct_.class);
		PullToRefreshListView unsigned = (PullToRefreshListView) list.findViewById(R.id.list_unsigned);
		assertTrue(AppRun.waitUntil(() -> rows(unsigned).contains("通知") && rows(unsigned).contains("开庭传票")));

		// Both writs are signed outside the screens, after which the sign-new screen and the local
		// list each count two.
		signWithoutLogin(ZHANG, "x7k9p2");
		signWithoutLogin(ZHANG, "pg0001");
		Activity signNew = AppRun.launch(SignNewWritAct_.class);
		assertTrue(AppRun.waitUntil(() -> ((ListView) signNew.findViewById(R.id.lv_signed)).getAdapter().getCount() == 2));
		Activity mine = AppRun.launch(DocSignAct_.class);
		assertTrue(AppRun.waitUntil(() -> ((ListView) mine.findViewById(R.id.list_writs)).getAdapter().getCount() == 2));
	}

	@Test
	public void moreLoadsTheNextPageAndPullingDownLoadsTheFirstPageAgain() throws Exception {
		serveTwentyMoreUnsignedWrits();
		login(ZHANG, ZHANG_CODE);
		Activity list = AppRun.launch(DocSignListAct_.class);
		PullToRefreshListView unsigned = (PullToRefreshListView) list.findViewById(R.id.list_unsigned);
		// The twenty extra unsigned writs plus w2 make 21. The first page holds 20 and leaves out
		// the writ sent first, whose text is 通知1.
		assertTrue(AppRun.waitUntil(() -> rows(unsigned).size() == 20));
		assertTrue(rows(unsigned).contains("开庭传票"));
		assertFalse(rows(unsigned).contains("通知1"));

		// 更多 appends the one writ left, making 21 rows.
		AppRun.footer(unsigned.getRefreshableView(), "更多").performClick();
		assertTrue(AppRun.waitUntil(() -> rows(unsigned).size() == 21));
		assertTrue(rows(unsigned).contains("通知1"));

		// w2 is signed on the server. Pulling down then reloads only the first page: 20 rows
		// without the summons, with 通知1 now among them.
		SdLogic_.getInstance_(context).downloadWritZip(ZHANG, "x7k9p2");
		AppRun.pull(unsigned);
		assertTrue(AppRun.waitUntil(() -> rows(unsigned).size() == 20 && !rows(unsigned).contains("开庭传票")));
		assertTrue(rows(unsigned).contains("通知1"));
	}

	@Test
	public void aFullSignedPageAfterAFullUnsignedPageShowsItsOwnMoreButton() throws Exception {
		JSONObject seed = seed();
		JSONArray writs = seed.getJSONArray("writs");
		for (int i = 1; i <= 40; i++) {
			// Writs 1 to 20 are unsigned (status 3) and 21 to 40 signed (status 4). Send days
			// cycle as 1 + i % 28, so i = 1 and i = 29 both get day 2.
			writs.put(new JSONObject().put("id", "p" + i).put("caseId", "c1").put("to", ZHANG).put("dzqmm", String.format("pg%04d", i))
					.put("name", "分页文书" + i).put("sendTime", String.format("2014-01-%02d 09:00:00", 1 + i % 28)).put("status", i <= 20 ? 3 : 4)
					.put("files", new JSONArray().put(new JSONObject().put("name", "通知" + i + ".txt").put("text", "通知" + i))));
		}
		restart(seed);
		login(ZHANG, ZHANG_CODE);
		Activity list = AppRun.launch(DocSignListAct_.class);
		PullToRefreshListView unsigned = (PullToRefreshListView) list.findViewById(R.id.list_unsigned);
		// Counting w2 and w3, each tab has 21 writs, so both show a full page of 20 followed by a
		// 更多 row.
		assertTrue(AppRun.waitUntil(() -> rows(unsigned).size() == 20));
		ListView u = unsigned.getRefreshableView();
		assertEquals("更多", ((TextView) AppRun.row(u, u.getCount() - 1)).getText().toString());

		list.findViewById(R.id.btn_signed).performClick();
		PullToRefreshListView signed = (PullToRefreshListView) list.findViewById(R.id.list_signed);
		assertTrue(AppRun.waitUntil(() -> rows(signed).size() == 20));
		ListView s = signed.getRefreshableView();
		assertEquals("更多", ((TextView) AppRun.row(s, s.getCount() - 1)).getText().toString());
		// the button under the signed list is not one still held by the unsigned list
		assertEquals(-1, u.indexOfChild(AppRun.row(s, s.getCount() - 1)));
		// Pressing the signed list's own footer loads its 21st row.
		AppRun.footer(s, "更多").performClick();
		assertTrue(AppRun.waitUntil(() -> rows(signed).size() == 21));
	}

	@Test
	public void refreshInTheTitleBarReloadsTheTabThatIsShown() throws Exception {
		Activity list = signedTab();
		PullToRefreshListView signed = (PullToRefreshListView) list.findViewById(R.id.list_signed);
		assertFalse(rows(signed).contains("开庭传票"));
		// w2 is signed on the server after the signed tab has loaded. Pressing 刷新 in the title bar
		// reloads that tab and brings the summons in.
		SdLogic_.getInstance_(context).downloadWritZip(ZHANG, "x7k9p2");
		AppRun.clickText(list, "刷新");
		assertTrue(AppRun.waitUntil(() -> rows(signed).contains("开庭传票")));
	}

	@Test
	public void aLongPressOnASignedWritDeletesItFromTheListAndThePhone() throws Exception {
		Activity list = signedTab();
		File dir = storeTheSignedWrit(list);
		ListView signed = ((PullToRefreshListView) list.findViewById(R.id.list_signed)).getRefreshableView();
		// The listener is called directly, with the row's position as both position and id. The
		// quick action menu it opens is then used to delete.
		int position = AppRun.rowOf(signed, "民事判决书");
		signed.getOnItemLongClickListener().onItemLongClick(signed, AppRun.row(signed, position), position, position);
		quickActionDelete();
		// The row, the cache rows under W3's name and the stored folder must all be gone.
		assertTrue(AppRun.settle(() -> !AppRun.visibleText(list).contains("民事判决书")));
		assertTrue(SdCache_.getInstance_(context).queryWritList(W3).isEmpty());
		assertFalse(dir.exists());
	}

	@Test
	public void theDeleteButtonConfirmedEmptiesTheStoredWritsAndCancelKeepsThem() throws Exception {
		Activity list = signedTab();
		File dir = storeTheSignedWrit(list);
		AppRun.clickText(list, "删除");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要清空送达列表吗？", shadowOf(confirm).getMessage().toString());
		// The negative button keeps the stored writ. The positive one clears the list, toasts
		// success and removes the folder.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.idle();
		assertEquals(1, SdCache_.getInstance_(context).queryWritList(W3).size());

		AppRun.clickText(list, "删除");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(SdCache_.getInstance_(context).queryWritList(W3).isEmpty());
		assertFalse(dir.exists());
	}

	// ---- 2. SignWritAct -------------------------------------------------------------------------

	@Test
	public void tappingAnUnsignedWritSignsItWithTheIdNumberAndCodeAndOpensItsFiles() throws Exception {
		login(ZHANG, ZHANG_CODE);
		Activity list = AppRun.launch(DocSignListAct_.class);
		PullToRefreshListView unsigned = (PullToRefreshListView) list.findViewById(R.id.list_unsigned);
		assertTrue(AppRun.waitUntil(() -> rows(unsigned).contains("开庭传票")));
		// Tapping an unsigned row opens the sign screen, which shows the party's identity number.
		AppRun.clickRow(unsigned.getRefreshableView(), "开庭传票");
		Activity sign = AppRun.next(list);
		assertTrue(sign instanceof SignWritAct_);
		assertTrue(AppRun.shows(sign, ZHANG));

		// The right code signs w2. The file list shows the writ, its case number and the clerk,
		// and one non-empty file is saved under splcgk/u1 in external storage. The server marks w2
		// signed with a confirm time.
		type(sign, R.id.qianmm, "x7k9p2");
		sign.findViewById(R.id.btn_sign).performClick();
		Activity writs = nextScreen(sign);
		assertTrue(writs instanceof WritListAct_);
		assertTrue(AppRun.shows(writs, "开庭传票"));
		assertTrue(AppRun.shows(writs, "(2014)朝民初字第00123号"));
		assertTrue(AppRun.shows(writs, "周敏"));

		List<SdWrit> saved = SdCache_.getInstance_(context).queryWritList("张明诉李华民间借贷纠纷-开庭传票");
		assertEquals(1, saved.size());
		File file = new File(saved.get(0).getPath());
		assertTrue(file.length() > 0);
		assertTrue(file.getPath().startsWith(new File(Environment.getExternalStorageDirectory(), "splcgk/u1").getPath()));
		assertEquals(4, server.record("writs", "w2").getInt("status"));
		assertTrue(server.record("writs", "w2").has("confirmTime"));

		// Going back from the file list and then the sign screen hands each result down through
		// returnResult. The sign screen finishes, and the list reloads with no unsigned writ left.
		writs.onBackPressed();
		returnResult(writs, sign);
		assertTrue(sign.isFinishing());
		returnResult(sign, list);
		assertTrue(AppRun.shows(list, "暂无数据"));
		assertFalse(rows(unsigned).contains("开庭传票"));
	}

	@Test
	public void aWrongCodeShowsTheServersMessageAndAMalformedOneItsOwnWithoutSending() throws Exception {
		login(ZHANG, ZHANG_CODE);
		Activity sign = AppRun.launch(SignWritAct_.class, new Intent(context, SignWritAct_.class).putExtra("sdId", "w2"));

		// Three inputs fail the local format check: five characters, a dashed 16-digit code, and a
		// code with a space. The toast is reset before each one so the wait needs that click's own
		// message.
		for (String malformed : new String[] { "x7k9p", "1014-1001-2002-3003", "x7k 9p2" }) {
			ShadowToast.reset();
			type(sign, R.id.qianmm, malformed);
			sign.findViewById(R.id.btn_sign).performClick();
			assertTrue(malformed, AppRun.waitUntil(() -> "电子签名码格式错误".equals(ShadowToast.getTextOfLatestToast())));
		}
		// Six well-formed characters reach the server, which answers with its wrong-code message.
		type(sign, R.id.qianmm, "aaaaaa");
		sign.findViewById(R.id.btn_sign).performClick();
		assertTrue(AppRun.waitUntil(() -> "电子签名码错误".equals(ShadowToast.getTextOfLatestToast())));

		// None of the failed attempts opens a screen, changes w2's status or stores anything.
		assertNull(shadowOf(sign).peekNextStartedActivity());
		assertEquals(3, server.record("writs", "w2").getInt("status"));
		assertTrue(SdCache_.getInstance_(context).getSdList().isEmpty());
	}

	// ---- 3. WritListAct -------------------------------------------------------------------------

	@Test
	public void aWritFileOpensInItsViewerOrTheOfficeViewerIsOfferedFromTheServer() throws Exception {
		// LI's writ w1 is signed outside the screens, so the local list shows its complaint copy.
		signWithoutLogin(LI, "2014-1001-2002-3003");
		Activity mine = AppRun.launch(DocSignAct_.class);
		assertTrue(AppRun.shows(mine, "起诉状副本"));
		AppRun.clickRow((ListView) mine.findViewById(R.id.list_writs), "起诉状副本");
		Activity writs = AppRun.next(mine);
		assertTrue(writs instanceof WritListAct_);
		ListView files = (ListView) writs.findViewById(R.id.list_writs);

		// checkActivities(true) makes Robolectric fail a startActivity call that no installed
		// activity resolves. A viewer has to be installed before each intent can go through.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		installViewer("application/pdf", "file");
		// The PDF opens with ACTION_VIEW, the application/pdf type and a file URI pointing at the
		// stored, non-empty PDF.
		AppRun.clickRow(files, "应诉通知书");
		Intent pdf = shadowOf(writs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("application/pdf", pdf.getType());
		assertEquals("应诉通知书.pdf", new File(pdf.getData().getPath()).getName());
		assertTrue(new File(pdf.getData().getPath()).length() > 0);

		// No viewer handles the Word file, so a dialog offers one. An http viewer is installed
		// before accepting, and ACTION_VIEW then points at the office viewer package on the
		// delivery server's port.
		AppRun.clickRow(files, "举证通知书");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("未找到可以打开Word文件的阅读器"));
		installViewer(null, "http");
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		Intent download = shadowOf(writs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		String url = download.getDataString();
		assertEquals("http://127.0.0.1:" + server.dzsdPort() + "/splcgk-dzsd/dzsd/app/moffice.apk", url);
		// The URL is fetched through DownloadUtils_ to show that the server returns at least one
		// byte there.
		try (InputStream apk = DownloadUtils_.getInstance_(context).downloadFile(url)) {
			assertTrue(apk.read() >= 0);
		}
	}

	// ---- 4. A signed writ whose files are gone ----------------------------------------------------

	@Test
	public void aSignedWritWhoseFilesAreGoneIsFetchedAgainAndOpens() throws Exception {
		login(ZHANG, ZHANG_CODE);
		Activity list = AppRun.launch(DocSignListAct_.class);
		list.findViewById(R.id.btn_signed).performClick();
		PullToRefreshListView signed = (PullToRefreshListView) list.findViewById(R.id.list_signed);
		assertTrue(AppRun.waitUntil(() -> rows(signed).contains("民事判决书")));

		// Each of the two rounds opens the signed judgment, checks its one non-empty file, goes
		// back and deletes the file. The second round therefore has to fetch the writ again.
		for (int round = 0; round < 2; round++) {
			AppRun.clickRow(signed.getRefreshableView(), "民事判决书");
			Activity writs = nextScreen(list);
			assertTrue(writs instanceof WritListAct_);
			assertTrue(AppRun.shows(writs, "(2013)朝民初字第04567号"));
			ListView files = (ListView) writs.findViewById(R.id.list_writs);
			assertEquals(1, files.getAdapter().getCount());
			File file = new File(path(files, 0));
			assertTrue(file.length() > 0);
			writs.onBackPressed();
			assertTrue(file.delete());
		}
		// Fetching the signed writ records its confirmTime on the server.
		assertTrue(server.record("writs", "w3").has("confirmTime"));
	}

	@Test
	public void aSignedWritThatTheCardCannotTakeIsNotReportedAsReceived() throws Exception {
		login(ZHANG, ZHANG_CODE);
		File folder = new File(Environment.getExternalStorageDirectory(), "splcgk/u1");
		folder.getParentFile().mkdirs();
		// A plain file occupies the user folder's path, so the folder cannot be created.
		// downLoadWritZip then reports error, and the server records no confirmTime.
		assertTrue(folder.createNewFile());
		assertEquals("error", SdLogic_.getInstance_(context).downLoadWritZip("w3").getResult());
		assertFalse(server.record("writs", "w3").has("confirmTime"));
	}

	// ---- 5. SignNewWritAct and DocSignAct --------------------------------------------------------

	@Test
	public void theLoginScreensLinkSignsWithoutLoginShowsTheLastThreeAndShowAllListsThemAll() throws Exception {
		// Four writs are signed in all: three here and LI's through the sign-new screen.
		signWithoutLogin(ZHANG, "x7k9p2");
		signWithoutLogin(ZHANG, "2013-0505-0606-0707");
		signWithoutLogin(WANG, "2014-0888-1111-2222");
		Activity cxm = AppRun.launch(CxmAct_.class);
		cxm.findViewById(R.id.qmm_wsqs).performClick();
		ActivityController<SignNewWritAct_> controller = next(cxm, SignNewWritAct_.class);
		Activity signNew = controller.get();

		type(signNew, R.id.et_card_number, LI);
		type(signNew, R.id.et_e_signature_code, "2014-1001-2002-3003");
		signNew.findViewById(R.id.btn_sign).performClick();
		Activity writs = nextScreen(signNew);
		assertTrue(writs instanceof WritListAct_);
		assertTrue(AppRun.shows(writs, "起诉状副本"));
		assertEquals(4, server.record("writs", "w1").getInt("status"));

		writs.onBackPressed();
		// Pause and resume make the sign-new screen refill its list. It then shows three of the
		// four signed writs, LI's file names joined with 、, and the judgment is not among them.
		controller.pause().resume();
		assertTrue(AppRun.shows(signNew, "应诉通知书、起诉状副本、举证通知书"));
		assertEquals(3, ((ListView) signNew.findViewById(R.id.lv_signed)).getAdapter().getCount());
		assertFalse(AppRun.visibleText(signNew).contains("民事判决书"));

		signNew.findViewById(R.id.btn_showall).performClick();
		Activity mine = AppRun.next(signNew);
		assertTrue(mine instanceof DocSignAct_);
		ListView all = (ListView) mine.findViewById(R.id.list_writs);
		// Show-all opens the local list, which counts all four and includes the judgment.
		assertTrue(AppRun.waitUntil(() -> all.getAdapter().getCount() == 4));
		assertTrue(AppRun.rowOf(all, "民事判决书") >= 0);
	}

	@Test
	public void theLocalListFiltersByCaseNumberOrCauseAndALongPressDeletesAWrit() throws Exception {
		signWithoutLogin(ZHANG, "x7k9p2");
		signWithoutLogin(ZHANG, "2013-0505-0606-0707");
		signWithoutLogin(WANG, "2014-0888-1111-2222");
		Activity mine = AppRun.launch(DocSignAct_.class);
		ListView list = (ListView) mine.findViewById(R.id.list_writs);
		assertTrue(AppRun.waitUntil(() -> list.getAdapter().getCount() == 3));

		// 海民 matches only WANG's case number and 劳动 only the judgment's cause. An empty keyword
		// lists all three again.
		type(mine, R.id.txtSearch, "海民");
		mine.findViewById(R.id.search_commt).performClick();
		assertTrue(AppRun.settle(() -> list.getAdapter().getCount() == 1 && AppRun.visibleText(mine).contains("(2014)海民初字第00888号")));
		type(mine, R.id.txtSearch, "劳动");
		mine.findViewById(R.id.search_commt).performClick();
		assertTrue(AppRun.settle(() -> list.getAdapter().getCount() == 1 && AppRun.visibleText(mine).contains("民事判决书")));
		type(mine, R.id.txtSearch, "");
		mine.findViewById(R.id.search_commt).performClick();
		assertTrue(AppRun.waitUntil(() -> list.getAdapter().getCount() == 3));

		// The folder is looked up before the delete, because its path comes from the cache rows
		// that are removed with the writ.
		File dir = new File(SdCache_.getInstance_(context).queryWritList(W3).get(0).getPath()).getParentFile();
		int position = AppRun.rowOf(list, "民事判决书");
		list.getOnItemLongClickListener().onItemLongClick(list, AppRun.row(list, position), position, position);
		quickActionDelete();
		assertTrue(AppRun.settle(() -> !AppRun.visibleText(mine).contains("民事判决书")));
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(SdCache_.getInstance_(context).queryWritList(W3).isEmpty());
		assertFalse(dir.exists());
	}

	@Test
	public void theLocalListsAreRefilledOnTheMainThread() throws Exception {
		signWithoutLogin(ZHANG, "x7k9p2");
		// launchWatching receives the field name dataList and the watching list. For both local
		// lists, changedOffMain must still be false once the rows show.
		MainThreadList<Object> latest = new MainThreadList<Object>();
		Activity signNew = launchWatching(SignNewWritAct_.class, "dataList", latest).get();
		assertTrue(AppRun.waitUntil(() -> ((ListView) signNew.findViewById(R.id.lv_signed)).getAdapter().getCount() == 1));
		assertFalse(latest.changedOffMain);

		MainThreadList<Object> all = new MainThreadList<Object>();
		Activity mine = launchWatching(DocSignAct_.class, "dataList", all).get();
		assertTrue(AppRun.waitUntil(() -> ((ListView) mine.findViewById(R.id.list_writs)).getAdapter().getCount() == 1));
		assertFalse(all.changedOffMain);
	}

	// ---- 6. SearchWritAct -------------------------------------------------------------------------

	@Test
	public void searchFindsLocalWritsAndKeepsTheWordInTheHistory() throws Exception {
		signWithoutLogin(ZHANG, "x7k9p2");
		signWithoutLogin(WANG, "2014-0888-1111-2222");
		Activity signNew = AppRun.launch(SignNewWritAct_.class);
		signNew.findViewById(R.id.btn_search).performClick();
		ActivityController<SearchWritAct_> first = next(signNew, SearchWritAct_.class);
		Activity search = first.get();
		// The search list counts 1 before any search, 2 after 传票 has been searched, and 1 again
		// after clearing.
		assertEquals(1, ((ListView) search.findViewById(R.id.list_search)).getAdapter().getCount());

		// Typing alone filters the results: the summons shows and WANG's case does not. Opening
		// the summons from the results goes to the file list.
		type(search, R.id.et_search, "传票");
		ListView results = (ListView) search.findViewById(R.id.list_search);
		assertTrue(AppRun.shows(search, "开庭传票"));
		assertFalse(AppRun.visibleText(search).contains("(2014)海民初字第00888号"));
		AppRun.clickRow(results, "开庭传票");
		assertTrue(AppRun.next(search) instanceof WritListAct_);
		// The first search screen is stopped, and a second one opened from the local list shows
		// the saved word.
		first.pause().stop();

		Activity mine = AppRun.launch(DocSignAct_.class);
		mine.findViewById(R.id.btn_search).performClick();
		Activity again = next(mine, SearchWritAct_.class).get();
		ListView history = (ListView) again.findViewById(R.id.list_search);
		assertTrue(AppRun.shows(again, "传票"));
		assertEquals(2, history.getAdapter().getCount());
		// Tapping a history word fills the field and shows its results again.
		AppRun.clickRow(history, "传票");
		assertEquals("传票", ((EditText) again.findViewById(R.id.et_search)).getText().toString());
		assertTrue(AppRun.shows(again, "开庭传票"));

		again.findViewById(R.id.img_clear).performClick();
		AppRun.clickRow(history, "清空搜索历史");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals(1, history.getAdapter().getCount());
		assertTrue(AppRun.settle(() -> !AppRun.visibleText(again).contains("传票")));
	}

	// ---- 7. SmsListAct ---------------------------------------------------------------------------

	/** Stand-in for the phone's SMS inbox (content://sms/inbox): rows of address, body and date. */
	public static class SmsInbox extends ContentProvider {

		/**
		 * Each row holds an address, a body and a date in milliseconds. Only the first row's body
		 * carries a signature code.
		 */
		static final Object[][] ROWS = {
				{ "10690000000", "【电子送达】您有一份法院文书待签收，电子签名码：x7k9p2，请及时签收。", 1395280200000L },
				{ "13900000000", "您的验证码为k3m8q1，请勿泄露。", 1395290000000L } };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The cursor's columns are the caller's projection. Any other path or selection gets
			// it back empty.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (!"/inbox".equals(uri.getPath()) || !"address = ?".equals(selection)) {
				return cursor;
			}
			for (Object[] row : ROWS) {
				// Only rows whose address equals the first argument are added, body then date.
				// MatrixCursor.addRow rejects a row whose length differs from the column count, so
				// the projection must name two columns.
				if (row[0].equals(args[0])) {
					cursor.addRow(new Object[] { row[1], row[2] });
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void theSmsButtonPicksTheSignatureCodeFromTheCourtsMessage() throws Exception {
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		Activity signNew = AppRun.launch(SignNewWritAct_.class);
		signNew.findViewById(R.id.btn_sms).performClick();
		Activity sms = AppRun.next(signNew);
		assertTrue(sms instanceof SmsListAct_);
		// Only the court's message with the code is listed. Tapping it returns the code to the
		// sign-new screen, which then signs with ZHANG's card.
		assertTrue(AppRun.shows(sms, "电子签名码：x7k9p2"));
		assertFalse(AppRun.visibleText(sms).contains("k3m8q1"));

		sms.findViewById(R.id.vgClick).performClick();
		returnResult(sms, signNew);
		assertEquals("x7k9p2", ((EditText) signNew.findViewById(R.id.et_e_signature_code)).getText().toString());

		type(signNew, R.id.et_card_number, ZHANG);
		signNew.findViewById(R.id.btn_sign).performClick();
		assertTrue(nextScreen(signNew) instanceof WritListAct_);
	}

	// ---- helpers ---------------------------------------------------------------------------------

	/** Signs a writ with the app's delivery logic, as SignNewWritAct does before anyone logs in. */
	private void signWithoutLogin(String card, String code) {
		SdLogic_ sdLogic = SdLogic_.getInstance_(context);
		// downloadWritZip asks the server with the card and code, and saveWritZip unpacks and
		// stores its answer. A false save fails the test.
		assertTrue(sdLogic.saveWritZip(sdLogic.downloadWritZip(card, code)));
	}

	/** The delivery list as the home tile opens it for 张明, on its signed tab. */
	private Activity signedTab() {
		Activity home = home(ZHANG, ZHANG_CODE);
		home.findViewById(R.id.tile_wsqs).performClick();
		Activity list = AppRun.next(home);
		list.findViewById(R.id.btn_signed).performClick();
		PullToRefreshListView signed = (PullToRefreshListView) list.findViewById(R.id.list_signed);
		// The wait ends once the judgment row has loaded into the signed tab.
		assertTrue(AppRun.waitUntil(() -> rows(signed).contains("民事判决书")));
		return list;
	}

	/** Opens the signed writ from the list, which stores it on the phone, and comes back; returns its folder. */
	private File storeTheSignedWrit(Activity list) {
		AppRun.clickRow(((PullToRefreshListView) list.findViewById(R.id.list_signed)).getRefreshableView(), "民事判决书");
		// Opening the writ stores its files, and back returns at once. The folder is the parent of
		// the single stored file path.
		nextScreen(list).onBackPressed();
		List<SdWrit> stored = SdCache_.getInstance_(context).queryWritList(W3);
		assertEquals(1, stored.size());
		return new File(stored.get(0).getPath()).getParentFile();
	}

	/** Picks 删除 in the quick action menu that a long press opened. */
	private static void quickActionDelete() {
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The first child of the menu's tracks view is the delete entry, and its title is checked
		// before the click.
		View delete = ((ViewGroup) menu.getContentView().findViewById(com.example.quickaction.R.id.tracks)).getChildAt(0);
		assertEquals("删除", ((TextView) delete.findViewById(com.example.quickaction.R.id.tv_title)).getText().toString());
		delete.performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	/** Restarts the server replacement with twenty more unsigned writs for 张明, sent before w2. */
	private void serveTwentyMoreUnsignedWrits() throws Exception {
		JSONObject seed = seed();
		JSONArray writs = seed.getJSONArray("writs");
		for (int i = 1; i <= 20; i++) {
			// Each extra writ is unsigned (status 3), has its own code from pg0001 to pg0020 and
			// carries one text file named after i.
			writs.put(new JSONObject().put("id", "p" + i).put("caseId", "c1").put("to", ZHANG).put("dzqmm", String.format("pg%04d", i))
					.put("name", "分页文书" + i).put("sendTime", String.format("2014-01-%02d 09:00:00", i)).put("status", 3)
					.put("files", new JSONArray().put(new JSONObject().put("name", "通知" + i + ".txt").put("text", "通知" + i))));
		}
		restart(seed);
	}

	/** Presses the signed tab's query button (it has no id) after typing the keyword. */
	private static void search(Activity list, String keyword) {
		type(list, R.id.txtSearch, keyword);
		((ViewGroup) list.findViewById(R.id.search_layout)).getChildAt(1).performClick();
	}

	/** The writ names of the rows of a pull-to-refresh list. */
	private static List<String> rows(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		// Unwraps the header adapter when there is one, and yields an empty list while no adapter
		// is set, so it can be polled before the first load.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is a map, and its writs entry holds the name shown in the row.
			names.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get("writs")));
		}
		return names;
	}

	private static String path(ListView files, int position) {
		// The path entry of the row's map, where the stored file lies.
		return String.valueOf(((Map<?, ?>) files.getAdapter().getItem(position)).get("path"));
	}

	/** Starts, as its own controller, the screen the activity asked for last. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the last started intent targets the expected screen. The screen is then
		// built with setup() and the main looper idled before the controller is returned.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		AppRun.idle();
		return controller;
	}
}
