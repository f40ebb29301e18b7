/* Stand-in for the Downjoy SDK's callback: the app overrides the answers it wants. */
package com.downjoy;

import android.os.Bundle;

import java.io.Serializable;

public class CallbackListener implements Serializable {
	public void onLoginSuccess(Bundle bundle) {
	}

	public void onLoginError(DownjoyError error) {
	}

	public void onError(Error error) {
	}

	public void onPaymentSuccess(String orderNo) {
	}

	public void onPaymentError(DownjoyError error, String orderNo) {
	}

	public void onInfoSuccess(Bundle bundle) {
	}
}
