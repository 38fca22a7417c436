/*
 * Makes sure something accepts connections on local port 80, starting stubs.StandInServer as a
 * child java process if nothing does. It then builds the launcher activity and keeps building each
 * activity the app starts, until three seconds pass with no new start. The last one built is the
 * screen that is printed and drawn. Only `screen` and the `quiet` timestamp carry state through
 * the loop.
 */
package kr.co.rennovel.knuv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the manifest's launcher activity under Robolectric with the stand-in server
 * (stubs/) running as a process, follows the screens it opens until the first one the user acts on
 * is up, prints that screen's visible texts and saves it as target/start.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Process server = null;
		if (!listening()) {
			// The child gets this JVM's classpath and jdk.net.hosts.file setting, so it resolves
			// host names the same way; its output goes to this test's console.
			server = new ProcessBuilder("java", "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
					"-cp", System.getProperty("java.class.path"), "stubs.StandInServer").inheritIO().start();
			// Polls every 100 ms, up to 100 times (about 10 s), until port 80 accepts a
			// connection; the test goes on either way.
			for (int i = 0; i < 100 && !listening(); i++) Thread.sleep(100);
		}
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(cls, launch).setup().get();
			// `quiet` restarts whenever an activity is started, so the loop ends 3 s after the
			// last start.
			long quiet = System.currentTimeMillis();
			while (System.currentTimeMillis() - quiet < 3000) {
				// Each pass runs 100 ms of queued main-looper work, then sleeps 50 ms of real time
				// so background threads can post their results.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null) {
					Class<? extends Activity> nc = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					screen = Robolectric.buildActivity(nc, next).setup().get();
					quiet = System.currentTimeMillis();
				}
				Thread.sleep(50);
			}
			System.out.println("Screen: " + screen.getClass().getName());
			View root = screen.getWindow().getDecorView();
			printTexts(root);
			// The size comes from the qualifiers: 360dp by 640dp at mdpi gives a 360 by 640 pixel
			// bitmap.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Saved " + png.getAbsolutePath());
		} finally {
			// Only a server this run started is stopped; one that was already listening is left
			// running.
			if (server != null) server.destroy();
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void printTexts(View v) {
		// A view that is not VISIBLE is skipped along with all of its children.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field prints its hint instead, so blank inputs still show what they ask
			// for.
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) System.out.println("  " + s);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
		}
	}
}
