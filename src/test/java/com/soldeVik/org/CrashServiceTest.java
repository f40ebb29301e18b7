/*
 * Robolectric tests for how CrashService uploads crash logs. Each test starts a local
 * CrashReceiver HTTP server, points postReceiverUrl at it, and fakes the device id and the stored
 * player level. runUntilGameIsGone writes a logcat text file, creates the service and fakes the
 * running process list: first with the game's main process alive, then with only the ':crash'
 * process left. The service must keep polling while the game runs and stop itself once it is gone.
 * It uploads a report only when DEBUG lines were logged.
 */
package com.soldeVik.org;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import crashreports.CrashReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CrashServiceTest {
	@Rule
	public TemporaryFolder received = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer receiver;

	@Before
	public void startReceiver() throws Exception {
		// Bound to a free port, so the URL is built from the port actually chosen.
		receiver = CrashReceiver.start(received.getRoot());
		CrashService.postReceiverUrl = "http://127.0.0.1:" + receiver.getAddress().getPort() + "/file_receiver.php";
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
		// Stored player level, which the report must show as 'playerLevel: 27'.
		Files.write(app.getFileStreamPath("playerLevelRecord").toPath(), "27".getBytes(UTF_8));
	}

	@After
	public void stopReceiver() {
		receiver.stop(1);
	}

	@Test
	public void reportsDebugLogOnceGameIsGone() throws Exception {
		// The E/Other line checks that only DEBUG-tagged lines, in their order, reach the report.
		runUntilGameIsGone("I/DEBUG   ( 1234): signal 11 (SIGSEGV), fault addr 00000000\n"
				+ "E/Other   ( 1234): not part of the report\n"
				+ "F/DEBUG   ( 1234): #00 pc 0001a2b4 libcocos2dcpp.so\n");
		// the service logs the receiver's answer once the upload is done
		for (long end = System.currentTimeMillis() + 10000; !answered() && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		File[] files = received.getRoot().listFiles();
		assertEquals(1, files.length);
		String report = new String(Files.readAllBytes(files[0].toPath()), UTF_8);
		assertTrue(report.startsWith("I/DEBUG   ( 1234): signal 11 (SIGSEGV), fault addr 00000000\n"
				+ "F/DEBUG   ( 1234): #00 pc 0001a2b4 libcocos2dcpp.so\n"));
		assertFalse(report.contains("Other"));
		// spId is 'D' because spIdentifier keeps its default of 1.
		for (String fact : new String[] { "spId: D", "versionCode: 1", "versionName: 1.0", "playerLevel: 27", "imei: 861234567890123" }) {
			assertTrue(fact, report.contains(fact + "\n"));
		}
	}

	@Test
	public void noReportWithoutDebugLines() throws Exception {
		runUntilGameIsGone("E/Other   ( 1234): not part of the report\n");
		assertEquals(0, reports());
	}

	private void runUntilGameIsGone(String log) throws Exception {
		// LOGCAT_BUFFER must be set for the test run; if it is missing, new File(null) throws
		// NullPointerException.
		Files.write(new File(System.getenv("LOGCAT_BUFFER")).toPath(), log.getBytes(UTF_8));
		CrashService service = Robolectric.buildService(CrashService.class).create().get();
		setProcesses("com.soldeVik.org", "com.soldeVik.org:crash");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// A pending main-looper task shows that the service has scheduled its next check.
		assertFalse(ShadowLooper.shadowMainLooper().getNextScheduledTaskTime().isZero());
		assertFalse("service stopped while the game runs", shadowOf(service).isStoppedBySelf());
		assertEquals(0, reports());
		// Only the ':crash' process remains, which counts as the game being gone.
		setProcesses("com.soldeVik.org:crash");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	private static boolean answered() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CrashService.TAG)) {
			if (item.msg.startsWith("Response: saved")) {
				return true;
			}
		}
		return false;
	}

	private int reports() {
		// Counts the crashReport files still in the app's files directory.
		return app.getFilesDir().list((dir, name) -> name.startsWith("crashReport")).length;
	}

	private void setProcesses(String... names) {
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (String name : names) {
			RunningAppProcessInfo info = new RunningAppProcessInfo();
			info.processName = name;
			processes.add(info);
		}
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(processes);
	}
}
