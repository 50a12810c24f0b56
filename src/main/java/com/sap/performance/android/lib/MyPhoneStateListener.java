package com.sap.performance.android.lib;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Stores the latest GSM signal strength in dBm as text, or "n/a" before the first update or when it is unknown.
 */
public class MyPhoneStateListener extends PhoneStateListener {

	String signal = "n/a";

	/* Get the Signal strength from the provider, each time there is an update */
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		int asu = signalStrength.getGsmSignalStrength();
		if (asu == 99) {
			signal = "n/a";
			return;
		}
		int gsmSignal = convertSignal(asu);
		signal = String.valueOf(gsmSignal);
	}

	public String getSignal() {
		return signal;
	}

	// signal strength in dBm
	private int convertSignal(int signal) {
		// Maps an ASU value to dBm, for example 15 gives -83. The unknown value 99 is handled by
		// the caller and never reaches here.
		return (signal * 2) - 113;
	}

}
