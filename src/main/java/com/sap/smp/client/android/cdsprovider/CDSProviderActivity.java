/*
 * Runs an authorization-code sign-in in a WebView and, once a page URL carries a code, downloads a
 * certificate with it. onCreate resolves its layout, view and string IDs through
 * ResourceIdResolver and reads the endpoint, redirect URI and client ID from the launching intent.
 * It then configures the WebView and a progress dialog, and starts sign-in only when all three
 * values are present. getAuthorizationCode installs a page listener before loading the
 * authorization URL, and that listener starts a background task calling
 * CDSProvider.downloadCertificate. The nested completion listener fills errorMessage, which
 * decides whether the activity finishes or shows a toast.
 */
package com.sap.smp.client.android.cdsprovider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CDSProviderActivity extends Activity {

	private ClientLogger logger;
	private WebView webView;
	private String auth_endpoint;
	private String redirect_uri;
	private String client_id;
	private ProgressDialog progress;
	/**
	 * Kept so the toast inside the nested Runnable can use the activity as its context.
	 */
	private Context ctx;
	/**
	 * Written by CertProviderCompletionListener and read in onPostExecute; null means no error was
	 * reported.
	 */
	private String errorMessage;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.ctx = this;

		// Must exist before getExtras runs, because getExtras logs the values it reads.
		logger = Supportability.getInstance().getClientLogger(this,
				"com.sap.smp.client.android.certificatedelivery");

		// ResourceIdResolver returns -1 if the layout cannot be found by reflection.
		int webViewLayout = ResourceIdResolver.getResourceId(this,
				ResourceIdResolver.ResourceGroupEnum.layout, "activity_cds");

		// Set the view
		setContentView(webViewLayout);

		getExtras();

		int webViewId = ResourceIdResolver.getResourceId(this,
				ResourceIdResolver.ResourceGroupEnum.id, "webView1");

		// Extract the webview wrt this activity
		webView = (WebView) findViewById(webViewId);
		WebSettings settings = webView.getSettings();

		settings.setAppCacheEnabled(false);
		// No cache and no saved form data, so each sign-in page is fetched fresh and typed values
		// are not stored.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		webView.setScrollContainer(true);
		webView.setWebChromeClient(new WebChromeClient());

		// Created here but shown only once a code arrives, in the download task's onPreExecute.
		progress = new ProgressDialog(this, 0);

		int progressMsgTokenId = ResourceIdResolver.getResourceId(this,
				ResourceIdResolver.ResourceGroupEnum.string,
				"progress_msg_download_cert");

		String progressMsgToken = getString(progressMsgTokenId);

		progress.setMessage(progressMsgToken);
		progress.setIndeterminate(true);

		if (auth_endpoint != null && redirect_uri != null && client_id != null) {
			this.getAuthorizationCode();
		} else {
			Toast.makeText(this,
					"Missing configuration details to issue an authorization request",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Any missing extra stays null, which onCreate checks before starting sign-in.
	 */
	private void getExtras() {
		Intent intent = getIntent();
		this.auth_endpoint = intent.getStringExtra("authorizationEndpoint");
		this.redirect_uri = intent.getStringExtra("redirect_uri");
		this.client_id = intent.getStringExtra("client_id");

		logger.logDebug("Authorization endpoint: " + this.auth_endpoint
				+ "\n Redirect uri: " + this.redirect_uri + "\nClient id: "
				+ this.client_id);
	}

	private void getAuthorizationCode() {
		logger.logInfo("Getting authorization code.");

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Runs for every page start, including the redirect; a URL ending in ?code=abc
				// gives code "abc" and starts a download, while pages without the parameter are
				// ignored.
				final String code = Uri.parse(url).getQueryParameter("code");

				if (code != null) {
					logger.logInfo("Authorization code fetched.");
					logger.logDebug("Authorization code received.");

					AsyncTask<Void, Void, Void> downloadCertTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							// Show the progress dialog
							progress.show();
						}

						@Override
						protected Void doInBackground(Void... arg0) {
							// The listener only records an error message; the outcome is judged
							// after the task in onPostExecute.
							CertProviderCompletionListener listener = new CertProviderCompletionListener();
							CDSProvider.downloadCertificate(code, listener);
							return null;
						}

						@Override
						protected void onPostExecute(Void param) {
							super.onPostExecute(param);
							// Dismiss the progress dialog
							progress.dismiss();

							// Hide the webview
							webView.setVisibility(View.INVISIBLE);

							// On error the activity stays open with the web view hidden, and the
							// message is cleared so a later download starts without it.
							if (errorMessage != null) {
								// Show the toast
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ctx, errorMessage,
												Toast.LENGTH_LONG).show();
									}
								});
								errorMessage = null;

							} else {
								// With no error recorded, the activity closes.
								finish();
							}

						}
					};

					downloadCertTask.execute();
				}
			}
		});

		String url = null;

		try {
			// Only redirect_uri is percent-encoded as UTF-8, so its ':' becomes %3A and '/'
			// becomes %2F; client_id is appended as given.
			url = this.auth_endpoint + "?client_id=" + this.client_id
					+ "&redirect_uri="
					+ URLEncoder.encode(this.redirect_uri, "UTF-8")
					+ "&response_type=code";

		} catch (UnsupportedEncodingException e) {
			logger.logError("Invalid authorization endpoint format.", e);
		}
		// The web view client was set above, before this load, so the redirect that carries the
		// code is observed.
		webView.loadUrl(url);
	}

	/**
	 * Maps download failures into errorMessage: a Throwable becomes the app's error_message string
	 * resource, while a text message is stored as given.
	 */
	public class CertProviderCompletionListener extends
			CDSProvider.OnErrorListener {

		@Override
		public void onError(Throwable t) {
			errorMessage = getResources()
					.getString(
							ResourceIdResolver.getResourceId(
									getApplicationContext(),
									ResourceIdResolver.ResourceGroupEnum.string,
									"error_message"));
		}

		@Override
		public void onError(String errorMsg) {
			errorMessage = errorMsg;
		}
	}

}
