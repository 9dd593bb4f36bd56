package appstart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;

import courtstub.CourtServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric the way a device would: points the server settings at the
 * local server replacement, starts screens as the app asks for them, lets the main looper
 * and the app's background work run, and reads and touches what the screens show.
 */
public final class AppRun {

	private AppRun() {
	}

	/** Points the app's two server settings at the running server replacement on this machine. */
	public static void pointAt(CourtServer server) {
		Context context = RuntimeEnvironment.getApplication();
		new ConfigPrefs_(context).edit().serverHost().put("127.0.0.1").serverPort().put(server.mainPort())
				.dzsdHost().put("127.0.0.1").dzsdPort().put(server.dzsdPort()).apply();
	}

	/**
	 * Drops the app's singleton beans (the static instance_ of each X_ class), which would
	 * otherwise outlive the application that Robolectric makes anew for each test.
	 */
	public static void reset() throws IOException {
		Path classes = Paths.get(System.getProperty("app.build", "target"), "classes");
		try (Stream<Path> files = Files.walk(classes.resolve("com/zennotec"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = classes.relativize(file).toString();
				if (!name.endsWith("_.class"))
					continue;
				try {
					Class<?> type = Class.forName(name.replace('/', '.').replace(".class", ""), false, AppRun.class.getClassLoader());
					for (Field field : type.getDeclaredFields()) {
						if (Modifier.isStatic(field.getModifiers()) && field.getName().equals("instance_")) {
							field.setAccessible(true);
							field.set(null, null);
						}
					}
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Creates, starts and resumes the activity for the intent, then lets it settle. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller.get();
	}

	public static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Starts the activity that the given one asked for last, or returns null when it asked for none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null)
			return null;
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return launch(type, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Follows the chain of screens that start each other by themselves, and returns the last one. */
	public static Activity follow(Activity from) {
		Activity current = from;
		for (int i = 0; i < 10; i++) {
			Activity started = next(current);
			if (started == null)
				break;
			current = started;
		}
		return current;
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper's clock on by the given time, and what comes due meanwhile. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the main looper and background work run until the condition holds; false after 10 s. */
	public static boolean waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** Like waitUntil, letting the main looper's clock run on as well, so that delayed posts come due. */
	public static boolean settle(BooleanSupplier condition) {
		return waitUntil(() -> {
			advance(100);
			return condition.getAsBoolean();
		});
	}

	/** Whether the screen shows the text, letting it settle for up to 10 s until it does. */
	public static boolean shows(Activity activity, String text) {
		return settle(() -> visibleText(activity).contains(text));
	}

	/** The text of every visible TextView (buttons and fields included), one per line. */
	public static String visibleText(Activity activity) {
		return visibleText(activity.getWindow().getDecorView());
	}

	/** The text of every visible TextView in the view, one per line. */
	public static String visibleText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (s != null && s.length() > 0)
				text.append(s).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), text);
		}
	}

	/** Clicks the shown view with exactly this text, or the clickable view that holds it (a row, a tab, a cell). */
	public static void clickText(View root, String text) {
		View view = find(root, text);
		if (view == null)
			throw new AssertionError("nothing shows " + text);
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
	}

	public static void clickText(Activity activity, String text) {
		clickText(activity.getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The list's row at the position as laid out, scrolled into view first when it is out of sight (null when there is none). */
	public static View row(AbsListView list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			idle();
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The visible text of the list's row at the position (see row); "" while it is not laid out. */
	public static String rowText(AbsListView list, int position) {
		View row = row(list, position);
		return row == null ? "" : visibleText(row);
	}

	/** The position of the first row of the list that shows the text, scrolling the list to find it; -1 when none does. */
	public static int rowOf(AbsListView list, String text) {
		for (int p = 0; p < list.getCount(); p++)
			if (rowText(list, p).contains(text))
				return p;
		return -1;
	}

	/** Clicks the list's row at the position as a finger would (see row). */
	public static void clickRow(AbsListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Clicks the first row of the list that shows the text. */
	public static void clickRow(AbsListView list, String text) {
		int position = rowOf(list, text);
		if (position < 0)
			throw new AssertionError("no row shows " + text);
		clickRow(list, position);
	}

	/** The footer of the list that shows the text (a "more" button). */
	public static View footer(ListView list, String text) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		for (int i = adapter.getCount() - adapter.getFootersCount(); i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, list);
			if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
				return view;
		}
		throw new AssertionError("no footer " + text);
	}

	/** A finger pulling the list down from its top and letting go, then a second for the list to spring back. */
	public static void pull(PullToRefreshListView list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 60; y <= 900; y += 60)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 900, 0));
		advance(1000);
	}

	/** Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE)). */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		int width = 480, height = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
