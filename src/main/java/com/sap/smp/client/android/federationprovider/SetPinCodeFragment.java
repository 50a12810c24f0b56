package com.sap.smp.client.android.federationprovider;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

/**
 * The set fragment.
 *
 */
public class SetPinCodeFragment extends Fragment {

	private static ClientLogger clientLogger;
	/**
	 * Same logger tag as the get and reset fragments.
	 */
	private static final String LOGGER_ID = FederationProvider.class.getName();
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_set_pincode,
				container, false);
		
		clientLogger = Supportability.getInstance().getClientLogger(fragmentView.getContext(), LOGGER_ID);
		
		Button createButton = (Button)fragmentView.findViewById(R.id.button_set_setbutton);
		createButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				clientLogger.logDebug("setting federation PIN..");
				
		    	validatePin();
		    	
				
			}
		});
		
		//Set the passcode policy description
		TextView passcodeTextView = (TextView)fragmentView.findViewById(R.id.text_set_description_passcode_policy);
		// Starts empty so that the first added item gets no leading newline.
		passcodeTextView.setText("");
		// Fills the minimum-length rule with 8; only this rule is listed, even though more rule
		// strings exist.
		final String data = getResources().getString(R.string.txt_passcode_rules_01_minlength, 8);
		addPasscodePolicyItem(fragmentView, data);
 
		
	    return fragmentView;
	}
	
	/**
	 * Add the passcode policy item with bullet point.
	 * @param fragmentView - fragment view.
	 * @param text - text.
	 */
	private void addPasscodePolicyItem(final View fragmentView, final String text) {
		TextView passcodeTextView = (TextView)fragmentView.findViewById(R.id.text_set_description_passcode_policy);
		
		 //Read the current contents.
		 CharSequence contents = passcodeTextView.getText();
		 
		 //Check if a new item needs to be on a new line. (not first time)
		 if(contents.length() > 0)
		 {
			 //add new line.
			 passcodeTextView.append("\n");
		 }
		 
		 //add bullet.
		 final String bullet = "\u2022";
		 // For example, "Minimum 8 characters" becomes "• Minimum 8 characters", and a later item
		 // goes on its own line.
		 final String formatString = bullet + " " + text;
		 passcodeTextView.append(formatString);
			
	}
	
	/**
     * Start the certificate download with the entered PIN.
     */
    private void validatePin() {
    	final String password = ((EditText) getView().findViewById(R.id.edittext_set_pin_input)).getText().toString();
    	// The confirmation must match the password before the download starts.
    	final String confirmPassword = ((EditText) getView().findViewById(R.id.edittext_set_pin_confirm_input)).getText().toString();
    	if (!password.equals(confirmPassword)) {
    		FederationProviderActivity.showErrorMessage(getActivity(), "The PINs do not match.");
    		return;
    	}
    	
    	// Shown before the download starts; ResponseListener hides it on both success and error.
    	FederationProviderActivity.showProgressBar(getActivity());
		FederationProvider federationProvider = new FederationProvider();
		// The "false" flag's meaning is defined by FederationProvider. On success the listener
		// finishes the activity; on error it shows the message here.
		federationProvider.downloadCertificate(password, false, new FederationProviderActivity.ResponseListener(getActivity()));
    }

}
