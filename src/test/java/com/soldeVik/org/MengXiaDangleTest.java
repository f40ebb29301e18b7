/*
 * Robolectric tests for the MengXia_Dangle launcher activity and the JniMethod calls it serves.
 * Each test launches the activity through the package's launch intent with a faked IMEI and IMSI
 * and mounted external storage. Setup then fills JniMethod's static device facts and creates the
 * Downjoy instance, which the tests drive through signIn and payNext. JniMethod fields and
 * MyApplication.spIdentifier are static and outlive a test, so tests that change them rely on
 * restoreSdk.
 */
package com.soldeVik.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.downjoy.Downjoy;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MengXiaDangleTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityController<MengXia_Dangle> controller;
	private MengXia_Dangle act;

	@Before
	public void launch() {
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("861234567890123");
		shadowOf(tm).setSubscriberId("460001234567890");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup() runs create, start and resume, so the activity is fully shown when a test
		// begins.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.soldeVik.org");
		controller = Robolectric.buildActivity(MengXia_Dangle.class, launcher).setup();
		act = controller.get();
	}

	@After
	public void restoreSdk() {
		// Some tests set spIdentifier to 0; resetting it to 1 keeps the SDK for the next test.
		MyApplication.spIdentifier = 1;
	}

	@Test
	public void launchFillsDeviceFactsAndStartsCrashService() {
		assertTrue(act.getApplication() instanceof MyApplication);
		assertEquals(1, JniMethod.getVersionCode());
		assertEquals("1.0", JniMethod.getVersionName());
		assertEquals("861234567890123", JniMethod.getIMEI());
		assertEquals("460001234567890", JniMethod.getIMSI());
		assertEquals(Build.MODEL, JniMethod.getPhoneModel());
		assertEquals(Build.MANUFACTURER, JniMethod.getPhoneManufacturer());
		assertEquals(Build.VERSION.RELEASE, JniMethod.getPhoneSysVersion());
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		// The format is widthPixels*heightPixels; for example, 480 and 800 give '480*800'.
		assertEquals(dm.widthPixels + "*" + dm.heightPixels, JniMethod.getPhonePx());
		assertEquals("mengxia", JniMethod.getGameId());
		assertEquals("1", JniMethod.getSvrId());
		assertEquals("D", JniMethod.getSpId());
		assertTrue(JniMethod.si instanceof DangLeSDK);
		assertEquals(Environment.getExternalStorageDirectory().toString(), JniMethod.getSdcardPath());
		// Launching the activity must also have started CrashService.
		Intent service = shadowOf(act).getNextStartedService();
		assertEquals(CrashService.class.getName(), service.getComponent().getClassName());
		ViewGroup content = act.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void lifecycleReachesSdkAndAnalytics() {
		// Clears earlier entries so that only this pause and resume are checked.
		ShadowLog.clear();
		controller.pause().resume();
		assertTrue(logged("onPause") && logged("onResume"));
		// Set before destroy to check that destroy resets it and drops the SDK handle.
		JniMethod.isCrashed = true;
		controller.pause().stop().destroy();
		assertNull(((DangLeSDK) JniMethod.si).dj);
		assertFalse(JniMethod.isCrashed);
	}

	@Test
	public void loginWithSignedInAccount() {
		// Without this call the Downjoy instance has no account and login fails; the gender '女' is
		// expected to reach analytics as setGender 2.
		Downjoy.getInstance().signIn("10086", "tk-1", "女");
		JniMethod.login();
		assertEquals("10086", JniMethod.getMID());
		assertEquals("tk-1", JniMethod.getToken());
		assertEquals(1, JniMethod.getIsLoginSuccess());
		assertTrue(logged("setGender 2"));
	}

	@Test
	public void loginFailsWithoutAccountOrSdk() {
		// Preset to 1 so the test sees login overwrite it with 0 when no account is signed in.
		JniMethod.isLoginSuccess = 1;
		JniMethod.login();
		assertEquals(0, JniMethod.getIsLoginSuccess());
		MyApplication.spIdentifier = 0;
		// With no SDK the answer is -1, whatever the last login gave.
		assertEquals(-1, JniMethod.getIsLoginSuccess());
	}

	@Test
	public void paymentReturnsOrderAndShowsResult() {
		// Payment is unpaid until payNext, so this reports error 2001 'unpaid' yet still returns
		// an order number.
		String unpaid = JniMethod.callSiPaymentMethod("role=1", 6);
		assertTrue(alertMessage().startsWith("onPaymentError:2001|unpaid"));
		Downjoy.getInstance().payNext();
		String paid = JniMethod.callSiPaymentMethod("role=1", 6);
		// The instance numbers each order, so the two order numbers differ.
		assertNotEquals(unpaid, paid);
		assertEquals("payment success ! \n orderNo:" + paid, alertMessage());
		MyApplication.spIdentifier = 0;
		// With spIdentifier 0 the call returns '0' instead of an order number.
		assertEquals("0", JniMethod.callSiPaymentMethod("role=1", 6));
	}

	@Test
	public void exitGameAsksBeforeFinishing() {
		exitAndClick(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(act.isFinishing());
		exitAndClick(AlertDialog.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());
	}

	@Test
	public void openApkFileInstallsOnlyWholeApk() throws Exception {
		File apk = tmp.newFile("game.apk");
		// 10000 bytes is accepted and 9999 rejected, which pins the size limit that openApkFile
		// checks.
		Files.write(apk.toPath(), new byte[10000]);
		assertTrue(JniMethod.openApkFile(apk.getPath()));
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(apk), view.getData());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(1, JniMethod.getIsApkInstalled());
		Files.write(apk.toPath(), new byte[9999]);
		assertFalse(JniMethod.openApkFile(apk.getPath()));
		assertEquals(-1, JniMethod.getIsApkInstalled());
		// A rejected file must not start the installer.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void fileExistsUntilDeleted() throws Exception {
		String path = tmp.newFile("patch.zip").getPath();
		assertTrue(JniMethod.isFileExist(path));
		JniMethod.deleteFile(path);
		assertFalse(JniMethod.isFileExist(path));
	}

	private void exitAndClick(int button) {
		JniMethod.exitGame();
		// Idles the main looper so the dialog that exitGame posts is shown, then idles again so
		// the click's effect has run.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static boolean logged(String message) {
		// DataEye is the tag the analytics calls log under; the match is by prefix because the
		// messages append their argument.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DataEye")) {
			if (item.msg.startsWith(message)) {
				return true;
			}
		}
		return false;
	}
}
