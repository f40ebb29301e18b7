/* Stand-in for the DataEye analytics SDK's account calls: logs what it is given and sends nothing. */
package com.dataeye;

import android.util.Log;

public class DCAccount {
	public static void setGender(int gender) {
		Log.d(DCAgent.TAG, "setGender " + gender);
	}
}
