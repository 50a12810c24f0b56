/*
 * Builds a yes/no dialog that cannot be cancelled and whose two buttons both start the certificate
 * download with the passcode taken from the fragment arguments. The buttons differ only in the
 * flag that says whether the certificate is fetched from the other app. A missing passcode ends in
 * an error message instead of a download.
 */
package com.sap.smp.client.android.federationprovider;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks where the certificate comes from once the SSO passcode is known: from the other federated
 * app that already holds one, or a new download through the embedded provider.
 */
public class CertSourceDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read once when the dialog is built and captured by both listeners; it is null when the
		// arguments or the key are missing.
		final String pin = getArguments() == null ? null
				: getArguments().getString(FederationProvider.BUNDLE_KEY_PW);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.description_message_dialog_cert_source)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						download(pin, true);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						download(pin, false);
					}
				});
		// Back presses and outside taps do not close the dialog, so it closes through one of the
		// two buttons.
		setCancelable(false);
		return builder.create();
	}

	private void download(String pin, boolean getFromOtherApp) {
		if (pin == null) {
			FederationProviderActivity.showErrorMessage(getActivity(),
					getActivity().getString(R.string.error_message_cert_source_dialog_fragment));
			return;
		}
		// The progress bar is shown before the call, which reports its result through the
		// activity's response listener.
		FederationProviderActivity.showProgressBar(getActivity());
		FederationProvider.downloadCertificate(pin, getFromOtherApp,
				new FederationProviderActivity.ResponseListener(getActivity()));
	}
}
