/* Stand-in for the Downjoy sign-in and payment SDK: no server and no screens of its own.
 * No account is signed in and every payment is unpaid until a test's own call (signIn, payNext) says otherwise. */
package com.downjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Downjoy {
	private static Downjoy instance;
	private static int orders;
	private Bundle account;
	private boolean payNext;

	public static Downjoy getInstance(Context context, String merchantId, String appId, String serverSeqNum, String appKey) {
		instance = new Downjoy();
		return instance;
	}

	public static Downjoy getInstance() {
		return instance;
	}

	public void signIn(String mid, String token, String gender) {
		account = new Bundle();
		account.putString("dj_mid", mid);
		account.putString("dj_token", token);
		account.putString("dj_gender", gender);
	}

	public void payNext() {
		payNext = true;
	}

	public void showDownjoyIconAfterLogined(boolean show) {
	}

	public void resume(Activity act) {
	}

	public void pause() {
	}

	public void destroy() {
	}

	public void openLoginDialog(Activity act, CallbackListener listener) {
		if (account != null) {
			listener.onLoginSuccess(account);
		} else {
			listener.onLoginError(new DownjoyError(1001, "no account signed in"));
		}
	}

	public void getInfo(Context context, CallbackListener listener) {
		if (account != null) {
			listener.onInfoSuccess(account);
		} else {
			listener.onError(new Error("no account signed in"));
		}
	}

	public String openPaymentDialog(Activity act, float money, String productName, String extInfo, CallbackListener listener) {
		String orderNo = "DJ" + System.currentTimeMillis() + "-" + (++orders);
		if (payNext) {
			payNext = false;
			listener.onPaymentSuccess(orderNo);
		} else {
			listener.onPaymentError(new DownjoyError(2001, "unpaid"), orderNo);
		}
		return orderNo;
	}
}
