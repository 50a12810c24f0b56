/*
 * Reset screen: one button deletes the stored certificate through a new FederationProvider and
 * then replaces the content of mainLayout with SetPinCodeFragment. If that sequence throws a
 * NullPointerException, a short toast appears instead and the reset screen stays.
 */
package com.sap.smp.client.android.federationprovider;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

/**
 * The reset fragment.
 *
 */
public class ResetPinCodeFragment extends Fragment {

	private static ClientLogger clientLogger;
	/**
	 * Shares FederationProvider's logger ID with the get and set fragments.
	 */
	private static final String LOGGER_ID = FederationProvider.class.getName();
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_reset_pincode,
				container, false);
		
		
		clientLogger = Supportability.getInstance().getClientLogger(fragmentView.getContext(), LOGGER_ID);

		
		Button createButton = (Button)fragmentView.findViewById(R.id.fed_reset_button);
		createButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				clientLogger.logDebug("resetting federation PIN..");
				
				//Delete the stored certificate.
				FederationProvider federationProvider = new FederationProvider();
				// Only NullPointerException is caught. It can come from the deletion or from the
				// fragment transaction, and either one leads to the same toast.
				try
				{
					// Runs before the transaction, so the set screen is only committed when
					// deletion did not throw.
					federationProvider.deleteStoredCertificate();
					
					
					//Show the set fragment.
					final FragmentManager fragmentManager = getFragmentManager();
					final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					
					Fragment setFragment = new SetPinCodeFragment();
					fragmentTransaction.replace(R.id.mainLayout, setFragment);
					
					fragmentTransaction.commit();
				}
				catch(NullPointerException npe)
				{
					// Uses the button's context for the toast and getString for the
					// message_error_reset text.
					Toast.makeText(v.getContext(), getString(R.string.message_error_reset), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	    return fragmentView;
	}

}
