package com.soldeVik.org;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
