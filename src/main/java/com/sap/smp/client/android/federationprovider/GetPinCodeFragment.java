/*
 * Lets an enrolled user enter their federation PIN and checks it against the client data vault
 * through Federation. On success it opens CertSourceDialogFragment and hands it the PIN. On
 * failure it either writes a message into the host activity's error area or swaps in
 * SetPinCodeFragment. A forgot button asks for confirmation, then passes a deferred to
 * FederationProvider.resetSSOPin and shows the set screen once that deferred resolves. The
 * progress dialog and error text go through FederationProviderActivity's static helpers, which
 * cast the context to Activity and look up its error views, so this fragment needs to be hosted by
 * an Activity.
 */
package com.sap.smp.client.android.federationprovider;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sap.smp.client.android.federation.Federation;
import com.sap.smp.client.android.federation.FederationErrorObject;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sybase.persistence.DataVaultException;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
/**
 * The Get fragment.
 *
 */
public class GetPinCodeFragment extends Fragment {

	/**
	 * Static, so every instance of this fragment shares it; it is reassigned on each onCreateView
	 * before any click handler can use it.
	 */
	private static ClientLogger clientLogger;
	/**
	 * Uses FederationProvider's class name, so these log entries carry the same ID as those from
	 * the other PIN fragments.
	 */
	private static final String LOGGER_ID = FederationProvider.class.getName();

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		View fragmentView = inflater.inflate(R.layout.fragment_get_pincode,
				container, false);

		clientLogger = Supportability.getInstance().getClientLogger(fragmentView.getContext(), LOGGER_ID);
		
		Button getButton = (Button)fragmentView.findViewById(R.id.button_get_getbutton);
		getButton.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				
				clientLogger.logDebug("getting federation PIN..");
		
				
				// Looked up through getView() when clicked, so the handler depends on the
				// fragment's view still being attached.
				final EditText pwEditText = (EditText)getView().findViewById(R.id.editText_fedpin_get_SSOinput);
				Federation federation = Federation.getInstance();
				// Federation is initialised with the current activity on every click before it is
				// queried.
				federation.init(getActivity());
			
				// The typed PIN is checked asynchronously; the result arrives through the done or
				// fail callback registered below.
				Deferred<Boolean, FederationErrorObject, Void> deferred = federation.isClientDataVaultPasswordCorrect(pwEditText.getText().toString());
			
				Promise<Boolean, FederationErrorObject, Void> promise = deferred.promise();

				promise
				.done(new DoneCallback<Boolean>() {
					
					@Override
					public void onDone(Boolean  status) {

						// Clears any earlier error and hides the progress dialog before the
						// certificate-source dialog opens on top of this screen.
						FederationProviderActivity.clearErrorMessage(getActivity());
						FederationProviderActivity.hideProgressBar(getActivity());

						FragmentManager fm = getFragmentManager();
						fm.beginTransaction();
						CertSourceDialogFragment certSourceDialog = new CertSourceDialogFragment();
						Bundle bundledData = new Bundle();
						// The PIN is read from the field again here, when the callback runs, and
						// is passed to the dialog under the key "BUNDLE_SSO_PW".
						bundledData.putString("BUNDLE_SSO_PW", pwEditText.getText().toString());
						certSourceDialog.setArguments(bundledData);
						certSourceDialog.show(fm, "CERTDIALOG");
						
					}
					
				})
				.fail(new FailCallback<FederationErrorObject>(){
					@SuppressWarnings("deprecation")
					@Override
					public void onFail(
							FederationErrorObject federationErrorObject) {
						FederationProviderActivity.hideProgressBar(getActivity());
						Throwable throwable = federationErrorObject.getThrowable();
						
						// Only DataVaultException failures branch on their error code; every other
						// failure falls through to the generic message below.
						if (throwable != null && (throwable instanceof DataVaultException)) {
							int errorCode = ((DataVaultException) throwable).getErrorCode();
							
							if (errorCode == 5) {
								clientLogger.logDebug(throwable.getLocalizedMessage(), throwable);
								FederationProviderActivity.showErrorMessage(getActivity(), getActivity().getString(R.string.error_incorrect_sso_pin));
								
								
							} else if (errorCode == 3) {
								//switch to SetPinCodeFragment without deleting the copy on the Data vault proxy.
																
								showSetFragment();
								// The toast can still use getActivity() because commit() schedules
								// the fragment replacement instead of running it immediately.
								Toast.makeText(getActivity(),
										throwable.getLocalizedMessage(), Toast.LENGTH_LONG)
										.show();
							
							}
							

						} else {
							
							// For failures that are not DataVaultException, the message from the
							// error object is logged and shown as is.
							String errorMessage = federationErrorObject.getErrorMessage();
							clientLogger.logError(errorMessage);
							FederationProviderActivity.showErrorMessage(getActivity(), errorMessage);
							
						}

						
						
					}
				});


				
				// showProgressBar posts the dialog's creation to the main looper, so the dialog
				// appears after this click handler returns.
				FederationProviderActivity.showProgressBar(getActivity());
			}
		
		});
		
		//The forgot button
		Button forgotButton = (Button)fragmentView.findViewById(R.id.button_get_forgotPasscode);
		forgotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				clientLogger.logDebug("resetting federation PIN..");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.description_message_dialog_reset_pin_code)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
						//Reset the pin/password.
						final Deferred deferred = new DeferredObject();
						// The deferred is created here and resolved by FederationProvider; only
						// its done path is wired up, and that path switches to the set screen.
						final Promise promise = deferred.promise();
						promise.done(new DoneCallback() {

							@Override
							public void onDone(Object o) {

								//Display the set fragment.
								showSetFragment();
							}
						});
						
						// Called after the done callback is attached, so a resolution that happens
						// during this call still reaches showSetFragment.
						FederationProvider.resetSSOPin(deferred);
					
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
						dialog.cancel();
					}
				});
				
				
				// Create the AlertDialog object and show it
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				
			}
		});
	
		return fragmentView;
	}
	
	/**
	 * Shared by the error-code-3 branch and the reset path. It hides the progress dialog, clears
	 * the error text, then replaces whatever fills mainLayout with a new SetPinCodeFragment.
	 */
	private void showSetFragment()
	{
		//Update the screen. here.
		FederationProviderActivity.hideProgressBar(getActivity());
		FederationProviderActivity.clearErrorMessage(getActivity());
		
		final FragmentManager fragmentManager = getFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		Fragment setFragment = new SetPinCodeFragment();
		fragmentTransaction.replace(R.id.mainLayout, setFragment);

		fragmentTransaction.commit();
	}
}
