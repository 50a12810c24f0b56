/*
 * Tracks mobile signal strength for clients in the same process: binding creates a phone-state
 * listener subscribed to signal-strength updates, clients reach the service through the returned
 * binder and read the listener's latest value, and unbinding unsubscribes it.
 */
package com.sap.performance.android.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * The Class PhoneStateService.
 */
public class PhoneStateService extends Service {

	/**
	 * Returned from each bind; its getService hands back this service object itself, so calls need
	 * no interprocess marshalling.
	 */
	private final LocalBinder binder = new LocalBinder();
	private MyPhoneStateListener myListener;

	/**
	 * The Class LocalBinder.
	 */
	public class LocalBinder extends Binder {
		
		/**
		 * Gets the service.
		 * 
		 * @return the service
		 */
		public PhoneStateService getService() {
			return PhoneStateService.this;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// The listener exists only after a bind, so getSignalStrength depends on onBind having run
		// first.
		myListener = new MyPhoneStateListener();
		TelephonyManager telService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telService.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		return binder;
	}

	/**
	 * Gets the signal strength.
	 * 
	 * @return the signal strength
	 */
	public String getSignalStrength() {
		return myListener.getSignal();
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onUnbind(android.content.Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		TelephonyManager telService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// LISTEN_NONE stops updates to the listener that onBind stored.
		telService.listen(myListener, PhoneStateListener.LISTEN_NONE);
		return super.onUnbind(intent);
	}

}
