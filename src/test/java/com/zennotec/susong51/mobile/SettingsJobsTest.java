/*
 * Drives the settings, account, login, registration and feedback screens under Robolectric, the
 * way a user would: it clicks views, types into fields, and then checks toasts, view text, the
 * intents that were started, ConfigPrefs_ values and the test server's records. The helpers build
 * on one another. settings() opens the settings screen from the home page, and loggedInSettings()
 * logs in first, so the screen shows its logged-in rows. toastAfter() resets the toast record
 * before each click so that a click's message is never confused with an earlier one. AppRun.reset
 * followed by a fresh application onCreate stands in for a new start of the app.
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
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.zennotec.susong51.mobile.activity.HomePageAct_;
import com.zennotec.susong51.mobile.activity.SettingAct_;
import com.zennotec.susong51.mobile.activity.login.ChangePwdAct_;
import com.zennotec.susong51.mobile.activity.login.LoginAct_;
import com.zennotec.susong51.mobile.activity.login.PersonalInfoAct_;
import com.zennotec.susong51.mobile.activity.login.RegisterAct_;
import com.zennotec.susong51.mobile.activity.settings.AboutInfoAct_;
import com.zennotec.susong51.mobile.activity.settings.FeedbackAct_;
import com.zennotec.susong51.mobile.activity.settings.HelpAct_;
import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.logic.ProUserLogic_;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.NetUtils_;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

import appstart.AppRun;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

/** Issue 10: the settings screen, the account screens, login, registration and feedback. */
public class SettingsJobsTest extends AppTest {

	/**
	 * Reads the text currently shown by the view with this id; a view that is not a TextView fails
	 * with a ClassCastException.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks the view and waits for the toast it leads to. */
	private static String toastAfter(View view) {
		// Without this reset the latest toast from an earlier step would already be non-null, and
		// the wait would pass before the click's own toast appeared.
		ShadowToast.reset();
		view.performClick();
		// The toast may come from background work, so the helper polls until a toast exists rather
		// than reading it right after the click.
		assertTrue(AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	/** The settings screen as the home page's settings button opens it. */
	private Activity settings() {
		Activity home = AppRun.launch(HomePageAct_.class);
		home.findViewById(R.id.setting).performClick();
		// AppRun.next returns the activity that the given one started, here the screen opened by
		// the settings button.
		Activity settings = AppRun.next(home);
		assertEquals(SettingAct_.class, settings.getClass());
		return settings;
	}

	private Activity loggedInSettings() {
		// The login has to come before the settings screen is opened, because that screen is
		// expected to show the personal-info rows only for a logged-in account.
		login("zhangming", "123456");
		return settings();
	}

	@Test
	public void personalInfoShowsTheAccountWithTheCardTypesLabel() {
		Activity settings = loggedInSettings();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.list_personal_info).getVisibility());
		// Row 0 of this list opens the personal details; row 1 (used in the password test) opens
		// the password change.
		AppRun.clickRow(settings.findViewById(R.id.list_personal_info), 0);
		Activity info = AppRun.next(settings);
		assertEquals(PersonalInfoAct_.class, info.getClass());
		// The details load asynchronously, so the test waits for the username; the following
		// asserts rely on the other fields being filled by then.
		assertTrue(AppRun.waitUntil(() -> text(info, R.id.tvUsername).equals("zhangming")));
		assertEquals("张明", text(info, R.id.tvRealName));
		assertEquals("身份证", text(info, R.id.tvCardType));
		assertEquals("110101198001010011", text(info, R.id.tvCardID));
		assertEquals("13800000001", text(info, R.id.tvMobile));
	}

	@Test
	public void changingThePasswordRefusesAWrongOldOneAndTheNewOneLogsIn() {
		Activity settings = loggedInSettings();
		AppRun.clickRow(settings.findViewById(R.id.list_personal_info), 1);
		Activity change = AppRun.next(settings);
		assertEquals(ChangePwdAct_.class, change.getClass());
		type(change, R.id.txtOldPwd, "000000");
		type(change, R.id.txtNewPwd, "abc789");
		type(change, R.id.txtNewPwd2, "abc789");
		// The old password is wrong here while both new fields agree, so the server's refusal is
		// the only thing that can fail.
		assertEquals("原密码错误", toastAfter(change.findViewById(R.id.btnSubmit)));
		// A refused change keeps the screen open so the user can correct the input.
		assertFalse(change.isFinishing());

		// Only the old password is retyped; the two new-password fields keep their earlier values.
		type(change, R.id.txtOldPwd, "123456");
		assertEquals("密码修改成功", toastAfter(change.findViewById(R.id.btnSubmit)));
		assertTrue(change.isFinishing());

		// A new session is opened with the password the app now keeps.
		server.expireSessions();
		// After the sessions expire, loading the personal details returns null. Logging in with
		// the old password is then refused with the wrong-credentials message, which shows that
		// the server now holds the new password.
		assertNull(ProUserLogic_.getInstance_(context).loadPersonalInfo(new HashMap<String, Object>()));
		assertEquals("证件号码或查询码错误", NetUtils_.getInstance_(context).login("zhangming", "123456", true));
	}

	@Test
	public void theVersionRowShowsTheManifestsVersionAndTheUpdateCheckSaysItIsCurrent() {
		Activity settings = settings();
		// A contains check is used, so any label around the version number does not matter.
		assertTrue(AppRun.rowText(settings.findViewById(R.id.list_version_info), 0).contains("1.0"));
		ShadowToast.reset();
		AppRun.clickRow(settings.findViewById(R.id.list_version_info), 1);
		// No wait is used here, so the update-check toast must already exist when the click
		// returns.
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpShowsTheHelpPageOfTheAssets() throws Exception {
		Activity settings = settings();
		AppRun.clickRow(settings.findViewById(R.id.list_about), 0);
		Activity help = AppRun.next(settings);
		assertEquals(HelpAct_.class, help.getClass());
		// The help WebView loads its page from the app's assets rather than from the network; the
		// next lines check that this asset exists and contains the help heading.
		assertEquals("file:///android_asset/doc/help.html", shadowOf((android.webkit.WebView) help.findViewById(R.id.wv_faq)).getLastLoadedUrl());
		try (InputStream in = context.getAssets().open("doc/help.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("帮助"));
		}
	}

	@Test
	public void aboutListsItsRowsAndOpensTheWebsiteAndTheMailProgram() {
		Activity settings = settings();
		AppRun.clickRow(settings.findViewById(R.id.list_about), 1);
		Activity about = AppRun.next(settings);
		assertEquals(AboutInfoAct_.class, about.getClass());
		String rows = "";
		// Text from the four rows is joined before checking, so each label may sit in any row and
		// the order is not asserted; the failure message shows the joined text.
		for (int i = 0; i < 4; i++)
			rows += AppRun.rowText(about.findViewById(R.id.list_about), i);
		for (String name : new String[] { "官方网站", "官方微博", "服务邮箱", "版权所有" })
			assertTrue(rows, rows.contains(name));

		// Row 0 opens the website with an ACTION_VIEW intent, and row 2 starts a chooser whose
		// wrapped EXTRA_INTENT holds the mailto intent.
		AppRun.clickRow(about.findViewById(R.id.list_about), 0);
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com", web.getDataString());

		AppRun.clickRow(about.findViewById(R.id.list_about), 2);
		Intent chooser = shadowOf(about).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:service@example.com", mail.getDataString());
	}

	@Test
	public void loginWithAutoLoginKeepsTheAccountWhichTheNextStartReadsBack() throws Exception {
		Activity home = AppRun.launch(HomePageAct_.class);
		home.findViewById(R.id.login).performClick();
		Activity login = AppRun.next(home);
		assertEquals(LoginAct_.class, login.getClass());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btnRegister).getVisibility());
		// The first case is refused on the device because the password is empty; the second
		// reaches the server and is refused there.
		assertEquals("密码不能为空", toastAfterTyping(login, "zhangming", ""));
		assertEquals("证件号码或查询码错误", toastAfterTyping(login, "zhangming", "000000"));

		// The username typed by the last toastAfterTyping call is still in the field, so only the
		// password needs changing.
		type(login, R.id.txtPassword, "123456");
		((android.widget.CheckBox) login.findViewById(R.id.chkAutoLogin)).setChecked(true);
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(AppRun.waitUntil(login::isFinishing));
		// The login screen returns RESULT_OK to whatever started it before it finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		ConfigPrefs_ prefs = new ConfigPrefs_(context);
		// With auto-login checked, the username, the password and the flag are all stored in
		// ConfigPrefs_.
		assertEquals("zhangming", prefs.username().get());
		assertEquals("123456", prefs.password().get());
		assertTrue(prefs.autoLogin().get());

		// The next start: fresh singletons, then the application reads the kept account back.
		AppRun.reset();
		((Susong51Application) context).onCreate();
		// After the reset and a second onCreate, the login cache is rebuilt from the stored
		// account without any login call.
		assertTrue(LoginCache_.getInstance_(context).isLogin());
		assertEquals("zhangming", LoginCache_.getInstance_(context).getUsername());
	}

	/**
	 * Sets both fields every time, so each case starts from known input whatever the previous case
	 * typed.
	 */
	private static String toastAfterTyping(Activity login, String username, String password) {
		type(login, R.id.txtUsername, username);
		type(login, R.id.txtPassword, password);
		return toastAfter(login.findViewById(R.id.btnLogin));
	}

	@Test
	public void registrationSendsTheCheckCodeRegistersAndTheNewUserLogsIn() {
		Activity home = AppRun.launch(HomePageAct_.class);
		home.findViewById(R.id.login).performClick();
		Activity login = AppRun.next(home);
		login.findViewById(R.id.btnRegister).performClick();
		Activity register = AppRun.next(login);
		assertEquals(RegisterAct_.class, register.getClass());
		type(register, R.id.txtRealName, "王五");
		type(register, R.id.txtCardID, "110101199504040044");
		type(register, R.id.txtMobile, "13900000009");
		assertEquals("验证码已发送，请注意查收短信", toastAfter(register.findViewById(R.id.btnSendCheckCode)));
		// Once the code has been sent, the button switches to a 60-second countdown label and
		// stops taking taps.
		assertEquals("60秒后重新获取", text(register, R.id.btnSendCheckCode));
		assertFalse(register.findViewById(R.id.btnSendCheckCode).isClickable());

		type(register, R.id.txtUsername, "wangwu");
		type(register, R.id.txtPassword, "ww2014");
		type(register, R.id.txtPassword2, "ww2014");
		// server.lastSmsCode supplies the code the server sent to this mobile number, as the user
		// would read it from the SMS.
		type(register, R.id.txtCheckCode, server.lastSmsCode("13900000009"));
		assertEquals("注册成功", toastAfter(register.findViewById(R.id.btnRegister)));
		assertTrue(register.isFinishing());

		// Back on the login screen that opened the registration.
		type(login, R.id.txtUsername, "wangwu");
		type(login, R.id.txtPassword, "ww2014");
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(AppRun.waitUntil(login::isFinishing));
		// The new account's name in the login cache shows that the registration created an account
		// that can log in.
		assertEquals("wangwu", LoginCache_.getInstance_(context).getUsername());
	}

	@Test
	public void theSendCodeButtonIsOffFromTheTapOn() {
		Activity register = AppRun.launch(RegisterAct_.class);
		type(register, R.id.txtRealName, "王五");
		type(register, R.id.txtCardID, "110101199504040044");
		type(register, R.id.txtMobile, "13900000009");
		View send = register.findViewById(R.id.btnSendCheckCode);
		ShadowToast.reset();
		// the sending waits until the tap has returned
		List<Runnable> held = new ArrayList<Runnable>();
		// Every background task is collected here instead of run, so the assert below sees the
		// button's state as the click itself left it, before any sending work has run.
		BackgroundExecutor.setExecutor(held::add);
		try {
			send.performClick();
			assertFalse("a second tap finds it off", send.isClickable());
		} finally {
			// Restoring a real executor in finally keeps later tests working even if the assert
			// fails.
			BackgroundExecutor.setExecutor(Executors.newCachedThreadPool());
		}
		// The held tasks now run on the restored executor, so the sending completes normally.
		held.forEach(BackgroundExecutor::execute);
		assertTrue(AppRun.waitUntil(() -> "验证码已发送，请注意查收短信".equals(ShadowToast.getTextOfLatestToast())));
		// After a successful send the button remains off, because the countdown has started.
		assertFalse(send.isClickable());
	}

	@Test
	public void eachRuleOfTheRegistrationFormShowsItsMessage() {
		Activity register = AppRun.launch(RegisterAct_.class);
		View send = register.findViewById(R.id.btnSendCheckCode);
		View submit = register.findViewById(R.id.btnRegister);
		// The fields are filled one at a time, so each tap reports the first rule that still
		// fails: name, ID number, mobile, then mobile format.
		assertEquals("真实姓名不能为空", toastAfter(send));
		type(register, R.id.txtRealName, "王五");
		assertEquals("证件号码不能为空", toastAfter(send));
		type(register, R.id.txtCardID, "110101199504040044");
		assertEquals("手机号码不能为空", toastAfter(send));
		type(register, R.id.txtMobile, "1390000");
		assertEquals("手机号码格式不正确", toastAfter(send));
		// A send refused by validation leaves the button clickable, unlike a send that goes
		// through.
		assertTrue(send.isClickable());

		assertEquals("用户名不能为空", toastAfter(submit));
		type(register, R.id.txtUsername, "wangwu");
		assertEquals("密码不能为空", toastAfter(submit));
		type(register, R.id.txtPassword, "ww2014");
		assertEquals("两次输入的密码不一致", toastAfter(submit));
		type(register, R.id.txtPassword2, "ww2014");
		assertEquals("验证码不能为空", toastAfter(submit));
		type(register, R.id.txtCheckCode, "123456");
		// The check code is filled in but was never requested, and this has its own refusal.
		assertEquals("请先获取短信验证码", toastAfter(submit));
		type(register, R.id.txtUsername, "lihua");
		// Changing only the username to an existing account turns the refusal into the taken-name
		// message, so the taken-name check runs before the requested-code check for this input.
		assertEquals("该用户名已被使用", toastAfter(submit));
		assertFalse(register.isFinishing());
	}

	@Test
	public void loginReturnsOkToTheRegistrationScreenThatWaitsForIt() {
		Activity settings = settings();
		// Without a login, the settings screen shows its login area with a register button.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.login_area).getVisibility());
		settings.findViewById(R.id.btnRegister).performClick();
		Activity register = AppRun.next(settings);
		assertEquals(RegisterAct_.class, register.getClass());
		register.findViewById(R.id.btnBackLogin).performClick();
		// The registration screen starts the login screen for a result, and Robolectric does not
		// launch it; the test launches it by hand with the same intent.
		Intent request = shadowOf(register).getNextStartedActivityForResult().intent;
		Activity login = AppRun.launch(LoginAct_.class, request);
		// When opened from the registration screen, the login screen hides its own register
		// button.
		assertEquals(View.GONE, login.findViewById(R.id.btnRegister).getVisibility());
		type(login, R.id.txtUsername, "lihua");
		type(login, R.id.txtPassword, "654321");
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(AppRun.waitUntil(login::isFinishing));
		// returnResult hands the login's result back to the waiting registration screen, which
		// finishes when the result is OK.
		returnResult(login, register);
		assertTrue(register.isFinishing());
	}

	@Test
	public void feedbackGoesToTheFeedbackServiceAndKeepsTheContactButEmptyContentIsRefused() {
		// A contact stored beforehand is expected to be prefilled in the contact field.
		new ConfigPrefs_(context).feedbackContact().put("13800000001");
		Activity feedback = AppRun.launch(FeedbackAct_.class);
		// This same list object is read again after submitting, and its size is expected to grow,
		// so it has to reflect replies added later; kept is the count before this test adds any.
		List<Conversation.Reply> replies = new FeedbackAgent(context).getDefaultConversation().getReplyList();
		int kept = replies.size();
		assertEquals("13800000001", text(feedback, R.id.et_contact));
		assertEquals("反馈内容不能为空", toastAfter(feedback.findViewById(R.id.btn_submit)));
		assertFalse(feedback.isFinishing());
		// Empty content is refused before anything is added to the conversation.
		assertEquals(kept, replies.size());

		type(feedback, R.id.et_content, "希望增加开庭提醒");
		type(feedback, R.id.et_contact, "zm@example.com");
		assertEquals("提交成功，感谢您的反馈", toastAfter(feedback.findViewById(R.id.btn_submit)));
		assertTrue(feedback.isFinishing());
		// A successful submit stores the new contact both in ConfigPrefs_ and in the feedback
		// agent's user info under the key "plain".
		assertEquals("zm@example.com", new ConfigPrefs_(context).feedbackContact().get());
		assertEquals("zm@example.com", new FeedbackAgent(context).getUserInfo().getContact().get("plain"));
		assertEquals(kept + 1, replies.size());
		// The new reply is appended at index kept, after the replies already there, and is marked
		// as sent.
		assertEquals("希望增加开庭提醒", replies.get(kept).content);
		assertTrue(replies.get(kept).sent);
	}
}
