package com.sap.performance.android.lib;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Stores the latest GSM signal strength in dBm as text, or "n/a" before the first update.
 */
public class MyPhoneStateListener extends PhoneStateListener {

	String signal = "n/a";

	/* Get the Signal strength from the provider, each time there is an update */
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		int gsmSignal = convertSignal(signalStrength.getGsmSignalStrength());
		signal = String.valueOf(gsmSignal);
	}

	public String getSignal() {
		return signal;
	}

	// signal strength in dBm
	private int convertSignal(int signal) {
		// Maps an ASU value to dBm, for example 15 gives -83. An unknown value of 99 would give
		// 85, which is not a valid dBm reading.
		return (signal * 2) - 113;
	}

}
