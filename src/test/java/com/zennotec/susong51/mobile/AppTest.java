package com.zennotec.susong51.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.zennotec.susong51.mobile.activity.HomeAct_;
import com.zennotec.susong51.mobile.utils.NetUtils_;

import appstart.AppRun;
import courtstub.CourtServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Base of the app's tests: a fresh server replacement that the app points at, fresh singletons,
 * a device with its storage card in; and the steps that the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** 张明 of the seed data: his ID number and his case query code. */
	protected static final String ZHANG = "110101198001010011";
	protected static final String ZHANG_CODE = "2014-0001-0001-0001";

	protected CourtServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		server = CourtServer.start(0, 0);
		AppRun.pointAt(server);
		context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		AppRun.reset();
	}

	/** The server replacement's seed data, to change before restart(). */
	protected static JSONObject seed() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "server", "seed.json")), StandardCharsets.UTF_8));
	}

	/** Replaces the running server replacement by one on the given data. */
	protected void restart(JSONObject seed) throws Exception {
		Path file = Files.createTempFile("seed", ".json");
		file.toFile().deleteOnExit();
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		server = CourtServer.start(0, 0, file);
		AppRun.pointAt(server);
	}

	/** Logs in as the login screens do: ID number and query code, or username and password. */
	protected void login(String user, String password) {
		assertNull(NetUtils_.getInstance_(context).login(user, password, true));
	}

	/** Logs in, then opens the home screen. */
	protected Activity home(String user, String password) {
		login(user, password);
		return AppRun.launch(HomeAct_.class);
	}

	/** Waits for the screen to start the next one, and starts it. */
	protected static Activity nextScreen(Activity from) {
		assertTrue(AppRun.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
		return AppRun.next(from);
	}

	/** Hands the result the finished screen set back to the screen that started it. */
	protected static void returnResult(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		AppRun.idle();
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
		AppRun.idle();
	}

	/** A list that notes a change made to it off the main thread; it takes the place of a screen's list (see launchWatching). */
	protected static final class MainThreadList<E> extends ArrayList<E> {
		public volatile boolean changedOffMain;

		private void changed() {
			if (Looper.myLooper() != Looper.getMainLooper())
				changedOffMain = true;
		}

		@Override
		public boolean add(E e) {
			changed();
			return super.add(e);
		}

		@Override
		public boolean addAll(Collection<? extends E> c) {
			changed();
			return super.addAll(c);
		}

		@Override
		public E remove(int index) {
			changed();
			return super.remove(index);
		}

		@Override
		public void clear() {
			changed();
			super.clear();
		}
	}

	/** Launches the screen with the list in its field of that name (declared by the screen's class). */
	protected static <T extends Activity> ActivityController<T> launchWatching(Class<T> type, String field, MainThreadList<?> list) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(type);
		Field f = type.getSuperclass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(controller.get(), list);
		controller.setup();
		AppRun.idle();
		return controller;
	}

	/** Installs an app that views the given type (or any page of the scheme, when type is null). */
	protected void installViewer(String type, String scheme) throws Exception {
		ComponentName component = new ComponentName("viewer." + scheme, "viewer." + scheme + ".View");
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		packages.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (type != null)
			filter.addDataType(type);
		filter.addDataScheme(scheme);
		packages.addIntentFilterForActivity(component, filter);
	}

	/** A page of the server replacement, as a browser would fetch it. */
	protected static String fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
