/*
 * Checks the launch path: the splash screen starts the login screen and finishes itself, and the
 * login screen shows both login tabs.
 */
package com.zennotec.susong51.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zennotec.susong51.mobile.activity.ajxx.CxmAct_;

import appstart.AppRun;

import org.junit.Test;

/** The launcher opens the login screen by itself. */
public class AppStartTest extends AppTest {

	@Test
	public void splashOpensTheLoginScreenWithItsTwoTabs() {
		Activity splash = AppRun.launch(Susong51Activity_.class);
		Activity login = AppRun.next(splash);
		// The next screen is the generated CxmAct_ subclass, so the check compares against that
		// exact class.
		assertEquals(CxmAct_.class, login.getClass());
		assertTrue(splash.isFinishing());
		String text = AppRun.visibleText(login);
		assertTrue(text, text.contains("案件查询码") && text.contains("短信验证码"));
	}
}
