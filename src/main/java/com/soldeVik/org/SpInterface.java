/*
 * Defines the contract each SDK wrapper fulfils: initialisation, login, payment with extra info
 * and amount, and resume, pause and destroy hooks, each receiving the activity.
 */
package com.soldeVik.org;

import android.app.Activity;

public interface SpInterface {
	public boolean spInit(Activity act);

	public void callLoginFunc(Activity act);

	public void callPaymentCheckFunc(Activity act, String para, int amount);

	public void spOnResume(Activity act);

	public void spOnPause(Activity act);

	public void spOnDestroy(Activity act);
}
