/*
 * Implements SpInterface on top of the Downjoy SDK. spInit creates the SDK instance, the login and
 * payment methods open its dialogs, and the lifecycle hooks pass through while dj is non-null.
 * Results reach the rest of the app through JniMethod's static fields: login fills memberId, token
 * and isLoginSuccess, and payment fills orderNo. spInit should run first, since payment, profile
 * lookup and the hooks skip their work while dj is null.
 */
package com.soldeVik.org;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dataeye.DCAccount;
import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.downjoy.util.Util;

public class DangLeSDK implements SpInterface {

	public Downjoy dj;

	/**
	 * Returns false whatever the SDK does; the activity ignores this value.
	 */
	public boolean spInit(Activity act) {
		dj = Downjoy.getInstance(act, "YOUR_MERCHANT_ID", "YOUR_APP_ID",
				"1", "YOUR_APP_KEY");
		dj.showDownjoyIconAfterLogined(true);

		return false;
		
	}

	public void callLoginFunc(Activity act) {

		// 指定登录回调侦听器
		CallbackListener listener = new CallbackListener() {
			private static final long serialVersionUID = 1L;

			// The member id and token from the bundle become what JniMethod.getMID and getToken
			// return, isLoginSuccess becomes 1, and the user's profile is then requested.
			public void onLoginSuccess(Bundle bundle) { // 当登录成功后执行
				Log.e("test", "dangle onLoginSuccess");
				JniMethod.memberId = bundle.getString("dj_mid");
				JniMethod.token = bundle.getString("dj_token");
				JniMethod.isLoginSuccess = 1;
				
				getUserData(act);

			}

			public void onLoginError(DownjoyError error) { // 当登录出错后执行
				Log.e("test", "dangle onLoginError " + error.getMErrorMessage());
				// Both error callbacks set isLoginSuccess to 0, so after any failed attempt the
				// polled value reads as not logged in.
				JniMethod.isLoginSuccess = 0;
			}

			
			public void onError(Error error) {
				Log.e("test", "dangle onError " + error.getMessage());
				JniMethod.isLoginSuccess = 0;
			}

		};
		// 获取Downjoy实例
		dj = Downjoy.getInstance();
		// 打开登录界面（全屏方式）
		dj.openLoginDialog(act, listener);

	}

	public void spOnResume(Activity act) {
		if (dj != null) {
			dj.resume(act);
		}
	}

	public void spOnPause(Activity act) {
		if (dj != null) {
			dj.pause();
		}
	}

	public void spOnDestroy(Activity act) {
		if (dj != null) {
			dj.destroy();
			dj = null;
		}
	}

	/**
	 * Opens the payment dialog for amount, using the fixed product name and passing para as extra
	 * info. The order number the dialog call returns goes into JniMethod.orderNo, which
	 * callSiPaymentMethod reads right after this returns. Success and failure are reported to the
	 * player only through alert dialogs from the listener.
	 */
	public void callPaymentCheckFunc(Activity act, String para, int amount) {
		
		Log.e("mx","act:"+act+" para:"+para+" amount:"+amount);
		
		if (act == null) {

			Log.e("mx", "act == NULL");

		} else {

			final String productName = "yuanbao";
			Log.e("mx", "extInfo " + para);

			Log.e("mx", "callPaymentCheckFunc0");

			// 设置支付侦听器
			CallbackListener cl = new CallbackListener() {
				public void onPaymentSuccess(String orderNo) {

					Log.e("mx", "onPaymentSuccess1");
					Util.alert(act, "payment success ! \n orderNo:" + orderNo);
					Log.e("mx", "onPaymentSuccess2");
				}

				public void onPaymentError(DownjoyError error, String orderNo) {
					int errorCode = error.getMErrorCode();
					String errorMessage = error.getMErrorMessage();

					Log.e("mx", "onPaymentError:" + errorCode + "|"
							+ errorMessage);

					Util.alert(act, "onPaymentError:" + errorCode + "|"
							+ errorMessage);
				}

				public void onError(Error error) {
					String errorMessage = error.getMessage();

					Log.e("mx", "onError:" + errorMessage);

					Util.alert(act, "onError:" + errorMessage);

				}
			};
			Log.e("mx", "callPaymentCheckFunc1");
			// 打开支付界面
			if (dj == null) {

				Log.e("mx", "dj == null");

			} else {
				Log.e("mx", "callPaymentCheckFunc2");
				JniMethod.orderNo = dj.openPaymentDialog(act, amount, productName,
						para, cl);
				Log.e("mx", "callPaymentCheckFunc3");
			}
		}
	}

	/**
	 * Requests the logged-in user's profile and maps its dj_gender value to the analytics gender
	 * code: the male value gives 1, the female value gives 2, and any other value gives 0.
	 */
	public void getUserData(Activity act) {
		if (dj == null) {
			Log.e("mx", "dj == null");
		} else {
			dj.getInfo(act, new CallbackListener() {
				private static final long serialVersionUID = 1L;
                    
                /** 
                 * 成功获得用户信息 
                 */  
                public void onInfoSuccess(Bundle bundle) {  
                    String gender = bundle.getString("dj_gender");
					if (gender.equalsIgnoreCase("男")) {
						DCAccount.setGender(1);
					} else if (gender.equalsIgnoreCase("女")) {
						DCAccount.setGender(2);
					} else {
						DCAccount.setGender(0);
					} 
				}  
			});
		}
	}
}
