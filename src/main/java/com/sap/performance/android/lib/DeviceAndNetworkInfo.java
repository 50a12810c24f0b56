/*
 * Holds the device and network details for the last summary columns; the four network fields are
 * set within the package, and the two device fields come from Build at construction.
 */
package com.sap.performance.android.lib;

import android.os.Build;

public class DeviceAndNetworkInfo {
	String networkType;
	String signalStrength;
	String provider;
	String batteryLevel;
	String deviceType = getDeviceType();
	String deviceId = getDeviceId();

	private String getDeviceType() {
		// default
		String deviceType = "Android";
		String osVersion = Build.VERSION.RELEASE;
		deviceType += "(" + osVersion + ")";
		return deviceType;
	}

	private String getDeviceId() {
		String deviceId = Build.MODEL + " "
				+ "(" + Build.PRODUCT + ", #" + "android_id" + ")";
		return deviceId;
	}


	/**
	 * Copies only the four network fields; the new instance's initializers rebuild the device
	 * fields from Build.
	 */
	@Override
	public DeviceAndNetworkInfo clone() {
		DeviceAndNetworkInfo d = new DeviceAndNetworkInfo();
		d.networkType = networkType;
		d.provider = provider;
		d.signalStrength = signalStrength;
		d.batteryLevel = batteryLevel;

		return d;
	}
}
