/*
 * Hosts the game's Cocos2d-x activity and prepares shared state before the game runs. onCreate
 * stores a false isCrash preference and clears the log buffer. It then fills JniMethod with
 * version, device and screen values, picks the SDK wrapper, starts CrashService, and initialises
 * the wrapper and analytics. The lifecycle methods forward resume, pause and destroy to the
 * wrapper. distinguishSp must run before spId is copied to CrashService and before si.spInit, or
 * both would see the old values.
 */
package com.soldeVik.org;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dataeye.DCAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MengXia_Dangle extends Cocos2dxActivity {
	private int mProductNum = PRODUCT_NUM;
	private String mPaycode;
	private static final int PRODUCT_NUM = 1;

	private static Handler handler = new Handler();

	static {
		// Loads the native game library once, when the class is first initialised, before any
		// activity code runs.
		System.loadLibrary("cocos2dcpp");
	}

	/**
	 * Maps MyApplication.spIdentifier to a wrapper: 1 selects DangLeSDK with spId D, while 0 and
	 * every other value leave si null, which turns SDK calls into no-ops.
	 */
	public void distinguishSp() {
		switch (MyApplication.spIdentifier) {
		case 0: {
			JniMethod.si = null;
			break;
		}
		case 1: {
			JniMethod.si = new DangLeSDK();
			JniMethod.spId = "D";
			break;
		}

		default:
			JniMethod.si = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyApplication.getInstance().addActivity(this);
		
		// Written under the isCrash key in a private preferences file; commit writes it
		// synchronously before the method continues.
		SharedPreferences sp = getSharedPreferences("isCrash", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isCrash", false);
		editor.commit();

		ArrayList<String> clearLog = new ArrayList<String>();
		clearLog.add("logcat");
		clearLog.add("-c");

		ProcessBuilder pb = new ProcessBuilder(clearLog);
		try {
			Process clearLogProcess = pb.start();
			// Waiting for logcat -c to finish leaves the buffer empty before the game logs
			// anything, so CrashService's later dump covers only this run.
			clearLogProcess.waitFor();
			clearLogProcess.destroy();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		JniMethod.act = this;
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			JniMethod.versionCode = pi.versionCode;
			JniMethod.versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		JniMethod.IMEIString = telephonyManager.getDeviceId();
		JniMethod.IMSIString = telephonyManager.getSubscriberId();
		JniMethod.phoneModel = android.os.Build.MODEL;
		JniMethod.phoneManufacturer = android.os.Build.MANUFACTURER;
		JniMethod.phoneSysVersion = android.os.Build.VERSION.RELEASE;

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Width then height in pixels as the display currently reports them, for example 1280*720
		// on a landscape 1280x720 screen.
		JniMethod.pxString = dm.widthPixels + "*" + dm.heightPixels;

		// 游戏id
		JniMethod.gameId = "mengxia";

		JniMethod.svrId = "1";

		// 包装SDK管理
		distinguishSp();

		// Copied after distinguishSp so that crash reports carry the spId chosen for this build.
		CrashService.spId = JniMethod.spId;

		// 检查sd卡
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		// If no card is mounted, sdcardPath keeps its previous value, which is empty by default.
		if (sdCardExist) {
			JniMethod.sdcardPath = Environment.getExternalStorageDirectory()
					.toString();
		}

		// 后台程序
		Log.e("test", "startService");
		Intent intent = new Intent(this, CrashService.class);
		// Started on every onCreate; the service polls for this app's process and reports once
		// that process disappears.
		this.startService(intent);
		Log.e("test", "startService end");
		
		// 包装SDK初始化
		if (JniMethod.si != null) {
			JniMethod.si.spInit(this);
		}

		DCAgent.setDebugMode(true); 
		DCAgent.setReportMode(2);  
		DCAgent.setVersion(JniMethod.versionName);

	}

	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// mengxia should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (JniMethod.si != null) {
			JniMethod.si.spOnResume(this);
		}

		DCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (JniMethod.si != null) {
			JniMethod.si.spOnPause(this);
		}

		DCAgent.onPause(this);
	}

	public void onDestroy() { // 在onDestroy时进行回收操作
		Log.d("test", "onDestroy");
		super.onDestroy();

		if (JniMethod.si != null) {
			JniMethod.si.spOnDestroy(this);
		}

		// Set after the wrapper is destroyed, marking a normal shutdown.
		JniMethod.isCrashed = false;
	}
}
