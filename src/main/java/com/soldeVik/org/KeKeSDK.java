/*
 * Provides a do-nothing SpInterface: every hook is empty and spInit returns false, so with it as
 * JniMethod.si, login, payment and lifecycle calls have no effect.
 */
package com.soldeVik.org;

import android.app.Activity;

public class KeKeSDK implements SpInterface {

	@Override
	public boolean spInit(Activity act) {
		return false;
	}

	@Override
	public void callLoginFunc(Activity act) {
	}

	@Override
	public void callPaymentCheckFunc(Activity act, String para, int amount) {

	}

	@Override
	public void spOnResume(Activity act) {

	}

	@Override
	public void spOnPause(Activity act) {

	}

	@Override
	public void spOnDestroy(Activity act) {

	}

}
