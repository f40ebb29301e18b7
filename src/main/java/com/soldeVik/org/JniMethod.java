/*
 * Holds static state shared by the activity, the SDK wrapper and outside callers, and exposes it
 * through static getters and a few actions. The activity fills the device, version, server and SDK
 * fields in its onCreate. The SDK wrapper writes the login results and order number, and the
 * remaining methods read these back or act on the stored activity. act and si must be set before
 * login, payment, openApkFile or exitGame can do their work.
 */
package com.soldeVik.org;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class JniMethod {
	public static Activity act;
	public static int versionCode;
	public static String versionName;
	public static String IMEIString;
	public static String IMSIString;
	public static String phoneModel;
	public static String phoneManufacturer;
	public static String phoneSysVersion;
	public static String pxString;
	/**
	 * Binds to the looper of whichever thread first loads this class; exitGame posts its dialog
	 * there.
	 */
	private static Handler handler = new Handler();

	// 判断是否在线
	public static String memberId = "0";
	public static String token = "0";
	/**
	 * Starts at 0, becomes 1 on a successful login and returns to 0 on a failure;
	 * getIsLoginSuccess overrides it with -1 when no SDK is in use.
	 */
	public static int isLoginSuccess = 0;

	// 支付
	public static SpInterface si = null; // 包装SDK
	/**
	 * Set from the value returned when the payment dialog opens; stays "0" until the first payment
	 * call.
	 */
	public static String orderNo = "0";

	// SP编号 默认D
	public static String spId = "D";

	// 游戏id
	public static String gameId = "mengxia";

	// svrId
	static public String svrId = "0";

	static public String sdcardPath = "";// sd卡路径
	
	public static int isApkInstalled = 0;
	

	public static String getSdcardPath() {
		return sdcardPath;
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static String getSvrId() {
		return svrId;
	}

	public static String getVersionName() {
		return versionName;
	}

	public static String getIMEI() {
		return IMEIString;
	}

	public static String getIMSI() {
		return IMSIString;
	}

	public static String getPhoneModel() {
		return phoneModel;
	}

	public static String getPhoneManufacturer() {
		return phoneManufacturer;
	}

	public static String getPhoneSysVersion() {
		return phoneSysVersion;
	}

	public static String getPhonePx() {
		return pxString;
	}

	public static String getGameId() {
		return gameId;
	}

	public static void login() {
		if (si != null) {
			si.callLoginFunc(act);
		}
	}

	public static String getMID() {
		return memberId;
	}

	public static String getToken() {
		return token;
	}

	public static String getSpId() {
		return spId;
	}

	/**
	 * With spIdentifier 0 (no SDK wrapper), the field is overwritten with -1 before it is
	 * returned, so callers see -1 instead of a login state.
	 */
	public static int getIsLoginSuccess() {
		if (MyApplication.spIdentifier == 0) {
			isLoginSuccess = -1;
		}
		return isLoginSuccess;
	}

	/**
	 * Returns "0" without starting a payment when spIdentifier is 0. Otherwise it starts payment
	 * through si and returns orderNo as that call left it, or the previous order number if si is
	 * null.
	 */
	public static String callSiPaymentMethod(String para, int money) {
		if (MyApplication.spIdentifier == 0) {
			return "0";
		} else {
			Log.v("mengxia", "callSiPaymentMethod " + para + " money: " + money);
			if (si != null) {
				si.callPaymentCheckFunc(act, para, money);
			}
			return orderNo;
		}
	}

	public static boolean openApkFile(String para) {
		boolean ret = true;
		
		Log.e("test", "in openApkFile " + para);
		
		Log.e("test", "apk file path " + para);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);

		File apkFile = new File(para);
		
		// Files under 10000 bytes, including missing ones whose length reads 0, open no installer
		// and set isApkInstalled to -1. Larger files launch the package installer and set it to 1,
		// which means the install screen was shown, not that installation finished.
		if(apkFile.length() < 10000L)
		{
			ret = false;
			isApkInstalled = -1;
		}
		else
		{
			 intent.setDataAndType(Uri.fromFile(apkFile),
			 "application/vnd.android.package-archive");
			 act.startActivity(intent);
			 isApkInstalled = 1;
		}
		return ret;
	}

	/**
	 * Deletes only when the path exists; the result of delete is ignored.
	 */
	public static void deleteFile(String para) {
		File file = new File(para);
		if (file.exists()) { // 判断文件是否存在
			file.delete(); // 删除文件
		}
	}
	
	public static int getIsApkInstalled()
	{
		return isApkInstalled;
	}
	
	public static boolean isFileExist(String para) {
		boolean exists = false;
		
		Log.e("test", "in isFileExist " + para);
		
		File file = new File(para);// 定义File类对象
		Log.e("test", "in isFileExist 2");
		if (file.exists()) {// 判断文件是否存在
			Log.e("test", "in isFileExist 3");
			exists = true;
		} else {
			Log.e("test", "in isFileExist 4");
		}
		return exists;
	}

	/**
	 * Set to false in the activity's onDestroy after the SDK wrapper is destroyed.
	 */
	static public boolean isCrashed = true;// 游戏是否异常退出

	static public void initCrashHandler() {
		Log.e("test", "on initCrashHandler");
	}

	public static void getThreadId() {
		Log.e("test", "c++ thread id : " + Thread.currentThread().getId());
	}

	/**
	 * Replaces the "1" the activity assigns during onCreate.
	 */
	public static void setSvrId(String para) {
		Log.e("test", "para: " + para + "svrIdP:");
		svrId = para;
	}

	public static void onNativeCrashed() {
		Log.d("test", "onnativeCrashed");
	}

	public static void exitGame() {
		Log.e("test", "on exitGame");
		
		// The dialog is built inside a posted Runnable so it is created on the handler's looper
		// thread rather than on the caller's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
			AlertDialog mDialog = new AlertDialog.Builder(act).create();
            mDialog.setTitle("大侠");
            mDialog.setMessage("莫非要就此离去?");

            mDialog.setButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// Confirming hands shutdown to MyApplication's exit; the cancel button only
                	// dismisses the dialog.
                	MyApplication.getInstance().exit();
                }
            });

            mDialog.setButton2("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            mDialog.show();
		}
		});

	}
}
