package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kr.co.rennovel.AppTestBase;
import stubs.StandInServer;

public class CrashReportJobTest extends AppTestBase {

	@Test
	public void uncaughtExceptionIsPostedToTheUniversityLogAddress() throws Exception {
		loginToMenu();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(String.valueOf(handler), handler instanceof CrashReporter);
		Thread t = new Thread(() -> { throw new IllegalStateException("boom in a worker"); }, "worker");
		// Clearing the thread's own handler sends the exception to the default one checked above.
		t.setUncaughtExceptionHandler(null);
		t.start();
		t.join();
		assertEquals("sent before the handler hands on to the default one, which ends the process", 1, StandInServer.crashReports().size());
		waitFor("the crash report", () -> !StandInServer.crashReports().isEmpty());
		Map<String, String> r = StandInServer.crashReports().get(0);
		assertEquals("AND", r.get("OS"));
		assertEquals("kr.co.rennovel.knuv", r.get("PACKAGE"));
		assertEquals("1.0", r.get("VERSION"));
		assertTrue(r.get("MESSAGE"), r.get("MESSAGE").contains("FATAL EXCEPTION: worker")
				&& r.get("MESSAGE").contains("IllegalStateException: boom in a worker"));
	}
}
