package com.zennotec.susong51.mobile;

import android.content.Context;

import appstart.AppRun;
import courtstub.CourtServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the app's tests: a fresh server replacement that the app points at, fresh singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected CourtServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		server = CourtServer.start(0, 0);
		AppRun.pointAt(server);
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		AppRun.reset();
	}
}
