package com.sap.mp.cordova.plugins.voicerecording;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
