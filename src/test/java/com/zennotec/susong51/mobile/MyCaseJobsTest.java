/*
 * Drives the my-cases screens end to end through AppRun against the server field inherited from
 * AppTest. Each test logs a party in and opens the case list from the home tile, and the deeper
 * tests go on to a case, its sections and its documents. The private helpers are built on one
 * another in that order, openMyCases, openCase, openSection and openDocuments, so each test starts
 * from the screen it needs. Some tests stop the server partway through. They then check that the
 * failure shows a toast and leaves the rows already shown and the storage as they were. Downloaded
 * files are checked by their path under external storage and by their first bytes.
 */
package com.zennotec.susong51.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.zennotec.susong51.mobile.activity.AjDetailAct_;
import com.zennotec.susong51.mobile.activity.AjDetailSecondAct_;
import com.zennotec.susong51.mobile.activity.MyCaseAct_;
import com.zennotec.susong51.mobile.activity.dzsd.SignWritAct_;

import appstart.AppRun;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** My cases: the two lists, a case's summary and sections, and a section's documents and writs. */
public class MyCaseJobsTest extends AppTest {

	// ZHANG is the party of c1 (a plain document and writ w2 awaiting signature) and the closed c2.
	/** Party of 11 ongoing and 11 closed cases; the newest, c101, holds a .doc document. */
	private static final String ZHAO = "110101197504040044";

	@Test
	public void eachTabShowsTenCasesAndLoadMoreAddsTheNextPageAndTheHistoryKeywordFilters() {
		Activity cases = openMyCases(ZHAO, "zq1001");
		ListView list = (ListView) cases.findViewById(R.id.aj_list);
		// The list fills asynchronously. Its 11 rows are the first page of ten cases plus the
		// load-more footer at index 10.
		assertTrue(AppRun.waitUntil(() -> list.getCount() > 0));
		assertTrue(AppRun.visibleText(cases).contains("赵强诉北京某商贸有限公司买卖合同纠纷\n审理中\n2014-01-12"));
		assertEquals(11, list.getCount());
		assertEquals("点击加载更多\n", AppRun.rowText(list, 10));

		// Tapping the footer fetches the next page, which here holds one case. That case takes
		// index 10 and the footer goes away, so the count stays 11 (11 cases, no footer).
		AppRun.clickRow(list, 10);
		assertTrue(AppRun.waitUntil(() -> AppRun.rowText(list, 10).equals("赵强诉北京某物业服务有限公司物业服务合同纠纷\n审理中\n2014-01-02\n")));
		assertEquals(11, list.getCount());

		// Switching to the history tab reloads the same ListView with the first page of closed
		// cases, again ten cases and a footer.
		AppRun.clickText(cases, "历史案件");
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(cases).contains("已结案\n2013-06-12")));
		assertEquals(11, list.getCount());
		assertEquals("点击加载更多\n", AppRun.rowText(list, 10));
		AppRun.clickRow(list, 10);
		assertTrue(AppRun.waitUntil(() -> AppRun.rowText(list, 10).endsWith("已结案\n2013-06-02\n")));
		assertEquals(11, list.getCount());

		// Searching the history tab replaces the rows with those that match. Rows about loans or
		// sales must be gone.
		search(cases, "物业");
		assertTrue(AppRun.waitUntil(() -> list.getCount() == 4));
		String text = AppRun.visibleText(cases);
		assertFalse(text, text.contains("借款") || text.contains("买卖"));

		// A keyword with no match hides the list entirely and shows the no-data tip instead of an
		// empty list.
		search(cases, "离婚");
		assertTrue(AppRun.waitUntil(() -> cases.findViewById(R.id.nodata_tips).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void loadMoreWithTheServerGoneShowsTheNetworkMessageAndKeepsTheCases() {
		Activity cases = openMyCases(ZHAO, "zq1001");
		ListView list = (ListView) cases.findViewById(R.id.aj_list);
		assertTrue(AppRun.waitUntil(() -> list.getCount() > 0));
		// The server is stopped only after the first page has shown, so only the load-more fetch
		// fails.
		server.stop();
		AppRun.clickRow(list, 10);
		assertTrue(AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(context.getString(R.string.error_msg_local_network), ShadowToast.getTextOfLatestToast());
		// The count drops from 11 to 10 because the footer is removed. The ten cases already
		// loaded stay, and the last of them is still the one dated 2014-01-03.
		assertEquals(10, list.getCount());
		assertTrue(AppRun.rowText(list, 9).endsWith("2014-01-03\n"));
	}

	@Test
	public void tappingACaseShowsItsSummaryAndItsSections() {
		// openCase taps row 0, so this opens ZHANG's newest ongoing case.
		Activity detail = openCase(ZHANG, ZHANG_CODE);
		assertEquals(AjDetailAct_.class, detail.getClass());
		String text = AppRun.visibleText(detail);
		assertTrue(text, text.contains("案件概要\n案号\n(2014)朝民初字第00123号\n案件名称\n张明诉李华民间借贷纠纷"));
		assertTrue(text, text.contains("承办人\n孙正\n案件状态\n审理中"));
		assertTrue(text, text.contains("案件详情\n基本信息\n当事人信息\n审判组织\n案件进展\n案件文书"));
	}

	@Test
	public void aSectionShowsItsBlocks() {
		Activity section = openSection(ZHANG, ZHANG_CODE, "案件进展");
		// Section blocks load after the screen opens, so the test waits for the first block's
		// title before reading the text.
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(section).contains("排期开庭")));
		String text = AppRun.visibleText(section);
		assertTrue(text, text.startsWith("排期开庭\n时间\n2014-03-20 09:00\n"));
		assertTrue(text, text.contains("内容\n定于2014年4月15日9时在第三法庭公开开庭审理。\n送达\n时间\n2014-03-10 14:00\n"));
		assertTrue(text, text.contains("内容\n本院于2014年3月3日受理原告张明诉被告李华民间借贷纠纷一案。\n"));
		assertTrue(text, text.endsWith("返回\n案件进展\n"));
	}

	@Test
	public void aDocumentRowDownloadsTheFileAndOpensItInThePdfViewer() throws Exception {
		Activity section = openDocuments(ZHANG, ZHANG_CODE);
		AppRun.clickText(section, "受理案件通知书");
		// The tap downloads the file first and only then starts the viewer, so viewerStartedBy
		// waits for the started intent.
		Intent view = viewerStartedBy(section);
		assertEquals("application/pdf", view.getType());
		File file = new File(view.getData().getPath());
		// The file is saved under splcgk in external storage and named after the row's title with
		// a .pdf extension.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "splcgk/受理案件通知书.pdf"), file);
		// ISO_8859_1 maps every byte to one char, so the binary file decodes without errors and
		// its header can be compared as text.
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		assertEquals("文件下载成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDocumentThatIsNoPdfOpensInTheWordViewer() throws Exception {
		Activity section = openDocuments(ZHAO, "zq1001");
		AppRun.clickText(section, "举证通知书");
		Intent view = viewerStartedBy(section);
		// The .doc extension selects the Word MIME type where the earlier test's .pdf selected
		// application/pdf.
		assertEquals("application/msword", view.getType());
		File file = new File(view.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "splcgk/举证通知书.doc"), file);
		// The .doc file served here is plain UTF-8 text, so its opening can be read back directly.
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("举证通知书\n赵强："));
	}

	@Test
	public void aFailedDownloadShowsTheMessageAndLeavesNoFileBehind() {
		Activity section = openDocuments(ZHANG, ZHANG_CODE);
		// Stopping the server after the rows are shown makes only the download fail.
		server.stop();
		AppRun.clickText(section, "受理案件通知书");
		assertTrue(AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(context.getString(R.string.error_msg_server_network), ShadowToast.getTextOfLatestToast());
		// A failed download must leave no partial file under the target name, and no viewer may be
		// started.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "splcgk/受理案件通知书.pdf").exists());
		assertNull(shadowOf(section).getNextStartedActivity());
	}

	@Test
	public void aWritAwaitingSignatureOpensSigningAndOnceSignedItsRowOpensTheSignedFile() {
		Activity section = openDocuments(ZHANG, ZHANG_CODE);
		// A writ awaiting signature opens the signing screen instead of downloading.
		AppRun.clickText(section, "开庭传票");
		Activity sign = AppRun.next(section);
		assertEquals(SignWritAct_.class, sign.getClass());
		// The value is typed into the qianmm field before signing.
		type(sign, R.id.qianmm, "x7k9p2");
		sign.findViewById(R.id.btn_sign).performClick();
		// Signing opens one more screen. Leaving it and handing back the results in reverse order
		// returns control to the documents section.
		Activity writList = nextScreen(sign);
		writList.onBackPressed();
		returnResult(writList, sign);
		returnResult(sign, section);

		// On that result the section starts a fresh AjDetailSecondAct_ and finishes itself, so the
		// reloaded rows show the writ as signed.
		Activity signed = AppRun.next(section);
		assertEquals(AjDetailSecondAct_.class, signed.getClass());
		assertTrue(section.isFinishing());
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(signed).contains("开庭传票")));
		AppRun.clickText(signed, "开庭传票");
		Intent view = viewerStartedBy(signed);
		assertEquals("application/pdf", view.getType());
		// A signed writ is stored under splcgk/u1, in a folder named by the case name and the writ
		// name joined by a hyphen.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "splcgk/u1/张明诉李华民间借贷纠纷-开庭传票/开庭传票.pdf"),
				new File(view.getData().getPath()));
		assertTrue(new File(view.getData().getPath()).length() > 0);
	}

	/** Logs in as the login screen does, then opens my cases from the home screen's tile. */
	private Activity openMyCases(String card, String code) {
		Activity home = home(card, code);
		home.findViewById(R.id.tile_ajgl).performClick();
		Activity cases = AppRun.next(home);
		assertEquals(MyCaseAct_.class, cases.getClass());
		return cases;
	}

	/** The newest ongoing case of the party, opened from my cases. */
	private Activity openCase(String card, String code) {
		// A party with no ongoing case would make the wait below fail, because row 0 is tapped
		// unconditionally.
		Activity cases = openMyCases(card, code);
		ListView list = (ListView) cases.findViewById(R.id.aj_list);
		assertTrue(AppRun.waitUntil(() -> list.getCount() > 0));
		AppRun.clickRow(list, 0);
		Activity detail = AppRun.next(cases);
		// The detail screen is ready once the last section label (案件文书) has shown.
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(detail).contains("案件文书")));
		return detail;
	}

	/**
	 * Opens the party's newest ongoing case and then the section labelled name. Every section must
	 * open in AjDetailSecondAct_.
	 */
	private Activity openSection(String card, String code, String name) {
		Activity detail = openCase(card, code);
		AppRun.clickText(detail, name);
		Activity section = AppRun.next(detail);
		assertEquals(AjDetailSecondAct_.class, section.getClass());
		return section;
	}

	private Activity openDocuments(String card, String code) {
		Activity section = openSection(card, code, "案件文书");
		// The documents arrive after the screen opens. Waiting for the text 文书1 ensures the rows
		// exist before a test taps one.
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(section).contains("文书1")));
		return section;
	}

	/**
	 * Waits until activity has started another screen, then takes that intent off the shadow's
	 * queue. Because getNextStartedActivity removes it, a later call sees the next one. The intent
	 * must be an ACTION_VIEW.
	 */
	private static Intent viewerStartedBy(Activity activity) {
		assertTrue(AppRun.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view;
	}

	private static void search(Activity cases, String keyword) {
		// The keyword is typed into the search field before the search button is pressed, so the
		// search reads it.
		type(cases, R.id.txtSearch, keyword);
		cases.findViewById(R.id.search_commt).performClick();
	}
}
