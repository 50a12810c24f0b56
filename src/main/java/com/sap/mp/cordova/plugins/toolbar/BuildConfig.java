package com.sap.mp.cordova.plugins.toolbar;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
