package com.sap.smp.client.android.federationprovider;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.smp.client.android.federation.Federation;
import com.sap.smp.client.android.federation.FederationErrorObject;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * The main activity for the client federation use case.
 * <p>
 * Show the Get or Set passcode fragment based on whether a user is enrolled on the client.
 *
 */
public class FederationProviderActivity extends Activity {

	private static final String LOGGER_ID = FederationProviderActivity.class.getName();

	/**
	 * Shared by every static helper below; it is set only in initializeFederation, so the helpers
	 * assume onCreate has already run once in this process.
	 */
	private static ClientLogger clientLogger;

	/**
	 * One dialog slot for the whole process: showing twice before a hide overwrites the reference,
	 * and only the latest dialog can then be dismissed.
	 */
	private static Dialog progressDialog = null;
	private Federation federation;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Hide the status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


		// Must come before the error helpers run, because they look up text_error_main and
		// layout_error_main in this content view.
		setContentView(R.layout.fed_provider);
		
		
		//Initialize the activity.
		initializeFederation();		

		// Captured because inside the callbacks below "this" refers to the anonymous callback, not
		// the activity.
		final Context context = this;
		
		//Check the device for clients and determine what screen will be shown.
		showProgressBar(this);
		// The progress dialog is posted to the main looper before this call, and each outcome
		// posts a hide, so the dialog never stays up after a result.
		federation.checkDeviceForClients()
		.done(new DoneCallback<Boolean>() {
			@Override
			public void onDone(Boolean aBoolean) {
				
				hideProgressBar(context);

				// The activity is being rotated away or closed; a new instance runs its own check.
				if (FederationProviderActivity.this.isFinishing()
						|| FederationProviderActivity.this.isChangingConfigurations())
					return;

				// equals(true) compares against a boxed Boolean; a null result would throw here
				// rather than fall through to the set screen.
				if (aBoolean.equals(true))
					showGetScreen();
				else
					showSetScreen();
			}

		})
		.fail(new FailCallback<FederationErrorObject>() {
			@Override
			public void onFail(FederationErrorObject errorObject) {
				
				hideProgressBar(context);
				showErrorMessage(context, errorObject.getErrorMessage());

			}
		});
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Disable back button functionality by providing empty implementation
	}
	

	/**
	 * Initialize Federation API
	 */
	private void initializeFederation() {
		//Initialize the Federation interface.
		federation = Federation.getInstance();
		// Federation is a shared instance; init binds it to this activity before
		// checkDeviceForClients is called.
		federation.init(this);

		clientLogger = Supportability.getInstance().getClientLogger(this, LOGGER_ID);
	}

	/**
	 * Show the Set Fragment.
	 */
	private void showSetScreen() {
		clientLogger.logDebug("showing SetPincode fragment..");
		final FragmentManager fragmentManager = getFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		Fragment setFragment = new SetPinCodeFragment();
		// replace swaps out whatever fragment currently occupies mainLayout, so only one of the
		// get or set screens is shown at a time.
		fragmentTransaction.replace(R.id.mainLayout, setFragment);

		fragmentTransaction.commit();
	}


	/**
	 * Show the Get Fragment.
	 */
	private void showGetScreen() {
		clientLogger.logDebug("showing GetPincode fragment..");
		final FragmentManager fragmentManager = getFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		Fragment getFragment = new GetPinCodeFragment();
		fragmentTransaction.replace(R.id.mainLayout, getFragment);

		fragmentTransaction.commit();
	}	

	/**
	 * Show the ProgressBar.
	 * @param ctx - Activity context.
	 */
	static void showProgressBar(final Context ctx) {

		if (ctx != null) {

			final Looper looper = ctx.getMainLooper();
			// Posting to the main looper lets callers on any thread use this; the dialog is
			// created when the post runs, not when this method returns.
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					clientLogger.logDebug("showing ProgressBar..");
					
					progressDialog = new ProgressDialog(ctx, R.style.ProgressDialogTheme);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			});

		}
	}

	/**
	 * Hide the progress bar.
	 * 
	 * @param ctx
	 *            - Activity context.
	 */
	static void hideProgressBar(final Context ctx) {

		if (ctx != null) {
			Looper looper = ctx.getMainLooper();
			// Posted in order after any earlier show, so a show followed by a hide on the same
			// looper always dismisses that dialog.
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					clientLogger.logDebug("hiding ProgressBar..");
					
					// A hide with no dialog showing, or a second hide, does nothing.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}


				}
			});

		}
	}

	/**
	 * Show provided error message on UI.
	 * 
	 * @param context
	 *            - context.
	 * @param message
	 *            - Error message.
	 */
	static void showErrorMessage(final Context context, final String message) {

		if (context != null) {

			final Looper looper = context.getMainLooper();
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					clientLogger.logDebug("calling ResponseListener.onError: " + message);

					final TextView textView = getErrorTextView(context);
					final LinearLayout layout = getErrorTextViewLayout(context);

					// Both views are looked up in the current activity; if either is missing the
					// message is dropped silently.
					if (textView != null && layout != null) {
						layout.setVisibility(View.VISIBLE);
						textView.setVisibility(View.VISIBLE);
						textView.setText(message);
					}
				}
			});

		}
	}

	/**
	 * Clear the error message.
	 * 
	 * @param context
	 *            - Context.
	 */
	static void clearErrorMessage(final Context context) {

		if (context != null) {

			Looper looper = context.getMainLooper();
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					clientLogger.logDebug("calling clearErrorMessage");
					final TextView textView = getErrorTextView(context);
					final LinearLayout layout = getErrorTextViewLayout(context);

					if (textView != null && layout != null) {

						layout.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						textView.setText("");
					}
				}
			});

		}
	}

	/**
	 * Get the Error Text View.
	 * 
	 * @param context
	 *            - context
	 * @return TextView error text view.
	 */
	private static TextView getErrorTextView(final Context context) {

		// The cast requires the context to be an Activity whose content view holds this id; any
		// other Context throws ClassCastException.
		return (TextView) ((Activity) context).findViewById(R.id.text_error_main);
	}

	/**
	 * Get the Error Text View Layout.
	 * 
	 * @param context
	 *            -context.
	 * @return LinearLayout - Error text view layout.
	 */
	private static LinearLayout getErrorTextViewLayout(final Context context) {

		return (LinearLayout) ((Activity) context).findViewById(R.id.layout_error_main);
	}

	/**
	 * ResponseListener this is required to notify the caller asynchronous operation has been performed.
	 * <p>
	 * The calling responsibility is to implement the contract defined in the listener.
	 * 
	 */

	public static class ResponseListener extends FederationProvider.FederationProviderResponseListener {
		/**
		 * Expected to be the FederationProviderActivity, because finish and the error views need
		 * that activity.
		 */
		final private Context context;

		/**
		 * Constructor.
		 * @param context - context.
		 */
		public ResponseListener(final Context context) {
			this.context = context;
		}

		/* (non-Javadoc)
		 * @see com.sap.smp.client.android.federationprovider.FederationProvider.FederationProviderResponseListener#onSuccess()
		 */
		@Override
		public void onSuccess() {
			// Hide and clear are only posted, while finish runs at once; the posted work still
			// runs on the main looper afterwards.
			hideProgressBar(context);
			clearErrorMessage(context);

			((Activity) context).finish();
		}

		/* (non-Javadoc)
		 * @see com.sap.smp.client.android.federationprovider.FederationProvider.FederationProviderResponseListener#onError(java.lang.String)
		 */
		@Override
		public void onError(final String message) {
			hideProgressBar(context);
			showErrorMessage(context, message);
		}

		/* (non-Javadoc)
		 * @see com.sap.smp.client.android.federationprovider.FederationProvider.FederationProviderResponseListener#onError(java.lang.String, java.lang.Throwable)
		 */
		@Override
		public void onError(final String message, final Throwable throwable) {
			hideProgressBar(context);
			showErrorMessage(context, message);
		}
	}
}
