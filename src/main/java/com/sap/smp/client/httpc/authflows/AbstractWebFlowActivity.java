/*
 * Every navigation the web view reports, whether a link, a started page or a failed load, is
 * passed to onNavigation. Subclasses call claim() before delivering a result, so whichever path
 * finishes first delivers it and every later path only finishes the activity. JavaScript, DOM
 * storage and cookies are enabled so that login pages can keep their session. reaches and
 * withParameter are the URL helpers subclasses use to build the start URL and to recognize the end
 * page.
 */
package com.sap.smp.client.httpc.authflows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base of the login activities: a web view, built in code, that loads the start page of a web login flow and
 * shows every page the flow navigates to a subclass, which decides when the flow has ended. The result is
 * delivered exactly once: going back, a page that fails to load or closing the activity before the end deliver a
 * failure.
 */
abstract class AbstractWebFlowActivity extends Activity {

	/**
	 * Set by the first claim() and never reset, so at most one result is delivered per activity.
	 */
	private boolean claimed;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				return onNavigation(url);
			}

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				// shouldOverrideUrlLoading is not called for every load, such as the start page
				// given to loadUrl, so the end page is also caught here and its load is stopped.
				if (onNavigation(url)) {
					view.stopLoading();
				}
			}

			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				// A failing page that is itself the end of the flow, such as a redirect URI that
				// no server answers, ends the flow through onNavigation instead of counting as a
				// failure.
				if (!onNavigation(failingUrl)) {
					fail();
				}
			}
		});
		setContentView(webView);
		final String startUrl = getStartUrl();
		// When the subclass cannot build a start URL, fail() delivers the failure and closes the
		// activity right away.
		if (startUrl == null) {
			fail();
		} else {
			webView.loadUrl(startUrl);
		}
	}

	/**
	 * @return the first page of the flow, or <code>null</code> if the intent lacks the settings
	 */
	abstract String getStartUrl();

	/**
	 * Called for each page the flow navigates to.
	 * @return <code>true</code> if the page ends the flow and must not be loaded
	 */
	abstract boolean onNavigation(String url);

	/**
	 * Delivers a failed result to the waiting strategy.
	 */
	abstract void deliverFailure();

	/**
	 * Takes the right to deliver the result.
	 * @return <code>true</code> only for the first call
	 */
	final synchronized boolean claim() {
		if (claimed) {
			return false;
		}
		claimed = true;
		return true;
	}

	final void fail() {
		if (claim()) {
			deliverFailure();
		}
		// finish() runs even when a result was already delivered, so every failure path closes the
		// activity.
		finish();
	}

	@Override
	public void onBackPressed() {
		fail();
	}

	@Override
	protected void onDestroy() {
		// Covers the activity being closed without any result, for example by the system; after
		// fail() or a delivered result, claim() returns false here, so nothing is delivered twice.
		if (claim()) {
			deliverFailure();
		}
		super.onDestroy();
	}

	/**
	 * @return <code>true</code> if the URL addresses the endpoint (same scheme, host, port and path; the query is
	 *         not compared) and, if a parameter name is given, its query carries that parameter
	 */
	static boolean reaches(final String url, final String endpoint, final String param) {
		if (url == null || endpoint == null) {
			return false;
		}
		final Uri uri = Uri.parse(url);
		final Uri target = Uri.parse(endpoint);
		if (!equalsIgnoreCase(uri.getScheme(), target.getScheme()) || !equalsIgnoreCase(uri.getHost(), target.getHost())
				|| uri.getPort() != target.getPort() || !stripSlash(uri.getPath()).equals(stripSlash(target.getPath()))) {
			return false;
		}
		// getQueryParameter throws on opaque URIs such as mailto: ones, hence the isHierarchical
		// check.
		return param == null || (uri.isHierarchical() && uri.getQueryParameter(param) != null);
	}

	/**
	 * Adds a parameter to the query of a URL.
	 */
	static String withParameter(final String url, final String name, final String value) {
		return url + (url.indexOf('?') < 0 ? '?' : '&') + Uri.encode(name) + '=' + Uri.encode(value);
	}

	private static boolean equalsIgnoreCase(final String a, final String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	private static String stripSlash(final String path) {
		if (path == null) {
			return "";
		}
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}
}
