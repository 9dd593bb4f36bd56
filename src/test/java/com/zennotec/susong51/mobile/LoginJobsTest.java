/*
 * Drives the app's login flows from the launcher, with Robolectric, against the server
 * replacement. Each test reaches the login screen through loginScreen, fills fields with type and
 * presses buttons with click. It then checks the screen started next, toasts and dialogs, the
 * login cache, the session id and the preferences file read by remembered. logInWithQueryCode is
 * the common path to the home screen that most tests build on. AppRun.reset between two starts
 * drops what is held in memory while the preferences stay, which is what the auto-login checks
 * rely on.
 */
package com.zennotec.susong51.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.zennotec.susong51.mobile.activity.GuideDetailAct_;
import com.zennotec.susong51.mobile.activity.HomeAct_;
import com.zennotec.susong51.mobile.activity.MyCaseAct_;
import com.zennotec.susong51.mobile.activity.SettingAct_;
import com.zennotec.susong51.mobile.activity.ajxx.CxmAct_;
import com.zennotec.susong51.mobile.activity.dzsd.DocSignListAct_;
import com.zennotec.susong51.mobile.activity.lxfg.LxfgListAct_;
import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.exception.SSWYNetworkException;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils_;

import appstart.AppRun;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, home and logout, from the app's start (splash, then the login screen) against the server replacement. */
public class LoginJobsTest extends AppTest {

	/**
	 * Phone number typed on the SMS path; the code the server sent to it is read back by this
	 * number.
	 */
	private static final String PHONE = "13800000001";

	/** The launcher's splash screen and the login screen it opens. */
	private static Activity loginScreen() {
		// The splash screen must start the login screen; when the launcher goes anywhere else,
		// such as home, the assert fails here.
		Activity login = AppRun.next(AppRun.launch(Susong51Activity_.class));
		assertEquals(CxmAct_.class, login.getClass());
		return login;
	}

	private static void click(Activity screen, int id) {
		// performClick returns true only when a click listener ran, so a view without a handler
		// fails the test instead of doing nothing.
		assertTrue(screen.findViewById(id).performClick());
	}

	private static Activity logInWithQueryCode(Activity login) {
		type(login, R.id.zhengjh, ZHANG);
		type(login, R.id.chaxm, ZHANG_CODE);
		click(login, R.id.loginsys);
		// The click starts the login; the screen it opens is taken from the login screen and must
		// be home.
		Activity home = nextScreen(login);
		assertEquals(HomeAct_.class, home.getClass());
		return home;
	}

	private SharedPreferences remembered() {
		// Mode 0 is Context.MODE_PRIVATE; the name must match the file the login screen writes, or
		// every read returns its default.
		return context.getSharedPreferences("susong51_forzuigao", 0);
	}

	@Test
	public void queryCodeLoginOpensHome() {
		Activity login = loginScreen();
		Activity home = logInWithQueryCode(login);
		// The login screen finishes itself once home is started.
		assertTrue(login.isFinishing());
		assertTrue(LoginCache_.getInstance_(context).isLogin());
		assertEquals("u1", LoginCache_.getInstance_(context).getUserId());
		// Only the presence of a session id is checked, not its value.
		assertNotNull(NetUtils_.getInstance_(context).getSid());
		String text = AppRun.visibleText(home);
		// Passing the text as the message shows what was on screen when the check fails.
		assertTrue(text, text.contains("我的案件") && text.contains("电子送达"));
	}

	@Test
	public void withoutAutoLoginTheQueryCodeIsNotKept() {
		logInWithQueryCode(loginScreen());
		assertEquals(ZHANG, remembered().getString("userName", null));
		// The default here is "", so the check passes whether passWrd is absent or stored empty.
		assertEquals("", remembered().getString("passWrd", ""));
	}

	@Test
	public void aWrongCodeShowsTheServersMessageAndAnEmptyFieldSendsNothing() {
		Activity login = loginScreen();
		type(login, R.id.zhengjh, ZHANG);
		click(login, R.id.loginsys);
		// An empty code is refused before any request: a toast, and no progress dialog.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull("no login dialog, nothing sent", ShadowDialog.getLatestDialog());

		type(login, R.id.chaxm, "2014-0001-0001-9999");
		click(login, R.id.loginsys);
		// A wrong code does reach the server, so its message appears only after the asynchronous
		// answer; waitUntil polls for it.
		assertTrue(AppRun.waitUntil(() -> "证件号码或查询码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertFalse(LoginCache_.getInstance_(context).isLogin());
	}

	@Test
	public void smsCodeIsSentCountsDownAndLogsIn() {
		Activity login = loginScreen();
		// dxyzm switches the form to the SMS fields zhengjhs, shoujh and yanzm.
		click(login, R.id.dxyzm);
		type(login, R.id.zhengjhs, ZHANG);
		type(login, R.id.shoujh, PHONE);
		click(login, R.id.getSjyzm);
		TextView button = login.findViewById(R.id.getSjyzmTv);
		// Reaching 59 shows the countdown has ticked once, and the button stays unclickable while
		// it runs.
		assertTrue(AppRun.waitUntil(() -> "重新获取59".equals(button.getText().toString())));
		assertFalse(login.findViewById(R.id.getSjyzm).isClickable());

		// Uses whatever code the server recorded for this phone, so no fixed code is needed.
		type(login, R.id.yanzm, server.lastSmsCode(PHONE));
		click(login, R.id.loginsys);
		assertEquals(HomeAct_.class, nextScreen(login).getClass());
		assertEquals("u1", LoginCache_.getInstance_(context).getUserId());
	}

	@Test
	public void aPhoneNotOnRecordGetsTheServersMessageAndTheButtonBack() {
		Activity login = loginScreen();
		click(login, R.id.dxyzm);
		type(login, R.id.zhengjhs, ZHANG);
		type(login, R.id.shoujh, "13900000009");
		click(login, R.id.getSjyzm);
		assertTrue(AppRun.waitUntil(() -> "手机号码与登记的手机号码不一致".equals(ShadowToast.getTextOfLatestToast())));
		// On a refused number the button must be clickable and labelled again, and no code may be
		// recorded.
		assertTrue(login.findViewById(R.id.getSjyzm).isClickable());
		assertEquals("获取验证码", ((TextView) login.findViewById(R.id.getSjyzmTv)).getText().toString());
		assertNull(server.lastSmsCode("13900000009"));
	}

	@Test
	public void withAutoLoginTheNextStartLogsInByItself() throws Exception {
		Activity login = loginScreen();
		click(login, R.id.auto_login);
		logInWithQueryCode(login);
		// With auto_login ticked, the query code is stored under passWrd, unlike the case without
		// it.
		assertEquals(ZHANG_CODE, remembered().getString("passWrd", null));

		AppRun.reset(); // a new process: no session in memory
		assertFalse(LoginCache_.getInstance_(context).isLogin());
		// With no typing, the login screen logs in from the stored values and opens home.
		assertEquals(HomeAct_.class, nextScreen(loginScreen()).getClass());
		assertTrue(LoginCache_.getInstance_(context).isLogin());
		assertEquals("u1", LoginCache_.getInstance_(context).getUserId());
	}

	@Test
	public void aStartWhileStillLoggedInOpensHomeOnceWithoutLoggingInAgain() {
		Activity login = loginScreen();
		click(login, R.id.auto_login);
		logInWithQueryCode(login);
		String sid = NetUtils_.getInstance_(context).getSid();

		// Clears recorded dialogs so the checks below see only the second start.
		ShadowDialog.reset();
		Activity again = loginScreen();
		assertTrue(again.isFinishing());
		assertTrue(AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
		// Home is started exactly once: after it is taken, nothing else is queued, and the
		// unchanged sid shows no new login request.
		assertEquals(HomeAct_.class, AppRun.next(again).getClass());
		assertNull(shadowOf(again).peekNextStartedActivity());
		assertEquals(sid, NetUtils_.getInstance_(context).getSid());
	}

	@Test
	public void homeTilesAndTheSettingsButtonOpenTheirScreens() {
		Activity home = logInWithQueryCode(loginScreen());
		click(home, R.id.tile_ajgl);
		// Each tile is checked against the activity it started before the next tap.
		assertEquals(MyCaseAct_.class, AppRun.next(home).getClass());
		click(home, R.id.tile_wsqs);
		assertEquals(DocSignListAct_.class, AppRun.next(home).getClass());
		click(home, R.id.tile_ssgj);
		assertEquals(GuideDetailAct_.class, AppRun.next(home).getClass());
		click(home, R.id.tile_lxfg);
		assertEquals(LxfgListAct_.class, AppRun.next(home).getClass());
		click(home, R.id.btn_setting);
		assertEquals(SettingAct_.class, AppRun.next(home).getClass());
	}

	@Test
	public void aLoggedOutHomeSendsTheUserToTheLoginScreen() {
		Activity home = AppRun.launch(HomeAct_.class);
		// Without a login, home finishes at once and starts the login screen instead.
		assertTrue(home.isFinishing());
		assertEquals(CxmAct_.class, AppRun.next(home).getClass());
	}

	@Test
	public void logoutTurnsAutoLoginOffDropsThePasswordAndShowsTheLoginScreen() throws Exception {
		Activity login = loginScreen();
		click(login, R.id.auto_login);
		Activity home = logInWithQueryCode(login);
		click(home, R.id.btn_setting);
		Activity settings = AppRun.next(home);
		ListView exit = settings.findViewById(R.id.list_exit);
		assertTrue(AppRun.visibleText(settings).contains("退出登录"));
		// Taps the first row of the exit list, which must bring up the confirmation dialog.
		exit.performItemClick(exit.getAdapter().getView(0, null, exit), 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出登录吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button queued so the logout's effects can be checked.
		AppRun.idle();

		assertTrue(settings.isFinishing());
		assertEquals(CxmAct_.class, AppRun.next(settings).getClass());
		assertFalse(LoginCache_.getInstance_(context).isLogin());
		// Each default is the opposite of the expected value, so a key that was never written
		// fails the check.
		assertFalse(remembered().getBoolean("isAtLogin", true));
		assertEquals("", remembered().getString("passWrd", null));
		ConfigPrefs_ prefs = new ConfigPrefs_(context);
		// ConfigPrefs_ is a second store: logout must turn autoLogin off there and remove the
		// password key, not just empty it.
		assertFalse(prefs.autoLogin().get());
		assertFalse(prefs.password().exists());

		ShadowDialog.reset();
		AppRun.reset(); // the next start stays on the login screen
		Activity next = loginScreen();
		// After the reset, the login screen neither logs in by itself nor moves on.
		assertNull("no login dialog", ShadowDialog.getLatestDialog());
		assertNull(shadowOf(next).peekNextStartedActivity());
	}

	@Test
	public void anExpiredSessionLogsInAgainAndTheScreenStillGetsItsData() {
		Activity home = logInWithQueryCode(loginScreen());
		String sid = NetUtils_.getInstance_(context).getSid();
		// Invalidates the current session on the server; the case list can only fill if the client
		// logs in again, and the new sid confirms it did.
		server.expireSessions();

		click(home, R.id.tile_ajgl);
		Activity cases = AppRun.next(home);
		assertTrue(AppRun.waitUntil(() -> AppRun.visibleText(cases).contains("张明诉李华民间借贷纠纷")));
		assertNotEquals(sid, NetUtils_.getInstance_(context).getSid());
	}

	@Test
	public void answersThatAreNotOkStillLeaveConnectionsForTheNextLogin() {
		NetUtils_ net = NetUtils_.getInstance_(context);
		// A path the server does not serve; get and post must each turn the 404 into
		// SSWYNetworkException with the generic unknown-error text.
		String missing = net.getServerAddress() + "mobile/missing.htm";
		// i = 0 tries get, i = 1 tries post.
		for (int i = 0; i < 2; i++) {
			try {
				if (i == 0)
					net.get(missing);
				else
					net.post(missing, null);
				fail("a 404 is an error");
			} catch (SSWYNetworkException e) {
				assertEquals(context.getString(R.string.error_msg_unknow), e.getMessage());
			}
		}
		// A login after both failed requests must still succeed.
		login(ZHANG, ZHANG_CODE);
	}
}
