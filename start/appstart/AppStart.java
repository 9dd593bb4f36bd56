package appstart;

import android.app.Activity;

import com.zennotec.susong51.mobile.Susong51Activity_;

import courtstub.CourtServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under Robolectric: starts the server replacement, points the app at it,
 * launches the launcher activity, follows the screens it opens by itself, then saves a
 * screenshot of the screen it reached (target/start.png) and prints that screen's text.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		CourtServer server = CourtServer.start(0, 0);
		try {
			AppRun.pointAt(server);
			Activity screen = AppRun.follow(AppRun.launch(Susong51Activity_.class));
			File png = new File(System.getProperty("app.build", "target"), "start.png");
			AppRun.screenshot(screen, png);
			System.out.println("Screen: " + screen.getClass().getName() + "  (screenshot: " + png + ")");
			System.out.println(AppRun.visibleText(screen));
		} finally {
			server.stop();
		}
	}
}
