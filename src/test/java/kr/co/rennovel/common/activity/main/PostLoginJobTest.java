/*
 * Checks the work done after login. For a university with a resource pack, the app stores the pack
 * encrypted and reuses it while it is unchanged; a university without one falls back to the
 * assets. Login also passes through a waiting-room queue, which can block it when the gate is
 * closed. The helpers enter and get call the wait server through plain URLs, and overlayText reads
 * every TextView in the windows the app has added. Further tests check that a cut archive and a
 * missing file fail with IOException, and that QuaviFenClient polls at once when ttl is 0 and
 * leaves through the host and port the reply names.
 */
package kr.co.rennovel.common.activity.main;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.AppConfig;
import app.AttrIds;
import app.util.AesCrypto;
import app.util.ZipUtils;
import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.common.view.HeaderView;
import quavifen.HttpHelper;
import quavifen.QuaviFenCallback;
import quavifen.QuaviFenClient;
import store.ImageStore;
import stubs.StandInServer;

public class PostLoginJobTest extends AppTestBase {

	@Test
	public void packUniversityGetsItsResourcesOthersKeepTheAssets() throws Exception {
		// Dasan has a pack. Its config is kept only as config_enc.xml under files/resource, images
		// load from FILES, and searchJSP takes the pack's value.
		login(startToLogin(), "Dasan", "30250001", "pass1234");
		MainActivity menu = next(MainActivity.class);
		File res = new File(menu.getFilesDir(), "resource");
		assertTrue(new File(res, "config_enc.xml").exists());
		assertFalse(new File(res, "config.xml").exists());
		assertEquals(ImageStore.SourceType.FILES, AppConfig.imageStore.sourceType);
		assertEquals("YYYY", AppConfig.configStore.getText("searchJSP"));
		assertNotNull("the pack's images show", ((HeaderView) menu.findViewById(AttrIds.attrHeader)).getHeaderSetting().getDrawable());

		// A marker file is added to the resource directory, and the test checks it is still there
		// after a second Dasan login.
		File mark = new File(res, "mark");
		assertTrue(mark.createNewFile());
		login(startToLogin(), "Dasan", "30250001", "pass1234");
		next(MainActivity.class);
		assertTrue("the unchanged pack is not fetched again", mark.exists());
		assertEquals("YYYY", AppConfig.configStore.getText("searchJSP"));

		// Hanbit has no pack, so the image source goes back to ASSET and searchJSP takes the asset
		// value again.
		login(startToLogin(), "Hanbit", "20250001", "pass1234");
		next(MainActivity.class);
		assertEquals(ImageStore.SourceType.ASSET, AppConfig.imageStore.sourceType);
		assertEquals("NNNN", AppConfig.configStore.getText("searchJSP"));
	}

	@Test
	public void loginWaitsInTheQueueAndIsBlockedWhenTheGateIsClosed() throws Exception {
		// Two other users enter the room first. The first user's key is kept so that user can be
		// let out later.
		String first = enter();
		enter();
		LoginActivity login = startToLogin();
		login(login, "Hanbit", "20250001", "pass1234");
		// Waits until the overlay shows the queue count. Sending opcode 5004 with the first key
		// lets that user leave, after which the login reaches the menu.
		waitFor("the waiting overlay", () -> overlayText().contains("1(명)"));
		get("opcode=5004&key=" + first);
		next(MainActivity.class);

		// With the gate closed, login shows the block message. No activity starts after OK is
		// pressed.
		StandInServer.closeGate(UNIV1, true);
		login(startToLogin(), "Hanbit", "20250001", "pass1234");
		press(dialogWith(AppConfig.messageStore.getText("alert_msg_quavifen_block")), BUTTON_POSITIVE);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Another user enters the wait room and is admitted; returns the key. */
	private static String enter() throws Exception {
		// The reply must begin with "200:". The key is everything after the first "key=", so it
		// must be the last field: for example, "200:key=ABC" gives "ABC".
		String reply = get("opcode=5101&sid=service_1&aid=other");
		assertTrue(reply, reply.startsWith("200:"));
		return reply.substring(reply.indexOf("key=") + 4);
	}

	private static String get(String query) throws Exception {
		// Appends the query to the wait server's URL and reads the whole body as UTF-8.
		// try-with-resources closes the stream.
		try (InputStream in = new URL("http://wait.stub.example/ts.wseq?" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String overlayText() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		StringBuilder b = new StringBuilder();
		// Reads the window manager's views through its Robolectric shadow, writing one line per
		// TextView, so the overlay can be matched whatever its layout.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
		// Walks depth-first. A view's own text comes before its children's text.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
	}

	@Test
	public void cutPackArchiveAndMissingPackFileAreReportedAsFailures() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Writes a zip with one 20000-byte entry of random bytes. Seed 1 gives the same bytes on
		// every run, and random data barely compresses, so keeping only half the archive cuts
		// inside the entry data.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("config.xml"));
			byte[] data = new byte[20000];
			new Random(1).nextBytes(data);
			out.write(data);
		}
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cut");
		InputStream cut = new ByteArrayInputStream(Arrays.copyOf(zip.toByteArray(), zip.size() / 2));
		assertThrows(IOException.class, () -> ZipUtils.unzip(cut, dir.getPath()));

		// images.xml is never written into dir, so encryptFile is expected to throw IOException
		// for the missing input.
		assertThrows(IOException.class, () -> AesCrypto.encryptFile(new File(dir, "images.xml"), new File(dir, "images_enc.xml"), UNIV1));
	}

	@Test
	public void theWaitRoomPollsAtOnceOnAZeroTtlAndLeavesThroughTheServerItNames() {
		// CopyOnWriteArrayList lets fetch add URLs from whatever thread the client uses while the
		// test thread reads the list.
		List<String> urls = new CopyOnWriteArrayList<>();
		QuaviFenClient client = new QuaviFenClient(startToLogin(), "http://wait.stub.example", 2, true);
		// The replacement HttpHelper records each URL. It answers the entry request (opcode 5101)
		// with 201 and ttl=0, answers every other request with 200, and every reply names
		// room2.stub.example on port 8080.
		client.httpClient = new HttpHelper() {
			@Override
			public String fetch(String url) {
				urls.add(url);
				return (url.contains("opcode=5101") ? "201:key=K1&nwait=3&ttl=0" : "200:key=K1") + "&ip=room2.stub.example&port=8080";
			}
		};
		boolean[] admitted = new boolean[1];
		client.start(new QuaviFenCallback() {
			public void onSuccess(HashMap param, boolean enableQuavifen) { admitted[0] = true; }
			public void onStatus(String status) { }
			public void onFailure(String status) { }
		});
		// Three URLs are expected: the entry, an immediate poll because ttl is 0, and the leave.
		// The third must use the host and port from the reply.
		waitFor("admission", () -> admitted[0] && urls.size() == 3);
		assertEquals("http://room2.stub.example:8080/ts.wseq?opcode=5004&key=K1", urls.get(2));
	}
}
