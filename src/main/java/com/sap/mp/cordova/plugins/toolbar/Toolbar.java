package com.sap.mp.cordova.plugins.toolbar;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.sap.mp.cordova.plugins.authProxy.AuthProxy;
import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin for controlling the application toolbar
 */
public class Toolbar extends SMPBasePlugin implements GestureDetector.OnDoubleTapListener
{
	// Start command ids at 5 to make room for built-in ids
	private static final int    HOME                       = 3;
	private static final int    REFRESH                    = 1;
	private static final int    HELP                       = 4;
	/**
	 * Custom items get ids from 5 up, past REFRESH (1), HOME (3) and HELP (4), so a menu id minus
	 * 5 gives the item's index in menuList.
	 */
	private static final int    CUSTOM_START               = 5;
	private static final String OBSERVER_MENUITEM_HOME     = "Home";
	private static final String OBSERVER_MENUITEM_HELP     = "Help";
	private static final String OBSERVER_MENUITEM_REFRESH  = "Refresh";
	private static String LOGGER_TAG = "SMP_TOOLBAR";
	static ClientLogger  clientLogger = null;

	private volatile CallbackContext observer; // Callback used to deliver menu notifications to controller
	private List<MenuOptions> menuList; // List of plugin-supplied menu options
	private boolean _enabled = true;
	
	private GestureDetector detector;

	/**
	 * Sets up the double-tap detector, wraps the web view and hides the action bar
	 */
	@Override
	public void initialize(final CordovaInterface cordova, CordovaWebView webView)
	{
		super.initialize(cordova, webView);
		clientLogger = super.getLogger(LOGGER_TAG);
		menuList = new LinkedList<MenuOptions>();
		
		detector = new GestureDetector(this.webView.getContext(), new GestureDetector.SimpleOnGestureListener());
		detector.setOnDoubleTapListener(this);
		
		cordova.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Wrap the web view in a layout that intercepts touch events
				replaceRootView();
				ActionBar bar = cordova.getActivity().getActionBar();
				if (bar != null)
				    bar.hide();
			}
		});
	}
	
	private void replaceRootView()
	{
		LinearLayout parentLayout = new LinearLayout(cordova.getActivity()){
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev)
			{
				// Feed touches to the gesture detector without consuming them
				detector.onTouchEvent(ev);
				// Returning false leaves every touch to the web view; the detector only watches
				// the event stream for double taps.
				return false;
			}
		};
		
		View appView = webView.getView();
		
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));
		ViewParent viewParent = appView.getParent();
		// A view can have only one parent, so the web view is detached from its current parent
		// before it is added to the new layout.
		if (viewParent != null && viewParent != parentLayout) {
		    ViewGroup parent = (ViewGroup)viewParent;
		    parent.removeView(appView);
		}
		
		parentLayout.addView(appView);
		
		// This must run on the UI thread, which is why initialize posts replaceRootView through
		// runOnUiThread.
		cordova.getActivity().setContentView(parentLayout);
	}

	@Override
	public void onReset()
	{
		// Any plugins that register menuOptions during Javascript context
		// initialization will cause their registrations to be cleared after
		// application reload
		menuList.clear();
		cordova.getActivity().invalidateOptionsMenu();
		// Dropping the observer means no show, hide or itemClick events go out until Javascript
		// calls setObserver again.
		observer = null;
	}

	/**
	 * Called from Javascript to manage toolbar menu items, visibility and
	 * the observer callback.
	 */
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException
	{
		boolean result = true;
		if (action.equals("add"))
		{
			JSONObject options = args.getJSONObject(0);
			String label = options.optString("label", "");
			String id = options.optString("id", label);
			String icon = options.optString("icon", null);
			int showAsAction = options.optInt("showAsAction", MenuItem.SHOW_AS_ACTION_NEVER);
			// Each added item keeps its own callbackContext, which gets an OK result with
			// keepCallback each time the item is selected. When no id is given, the label serves
			// as the id, so two items with the same label report the same id.
			menuList.add(new MenuOptions(id, label, icon, showAsAction, callbackContext));
			
			// Force menu items to be recreated at next onCreateOptionsMenu.
			cordova.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					cordova.getActivity().invalidateOptionsMenu();
				}
			});
		}
		else if (action.equals("clear"))
		{
			// If the activity has no action bar, the list is still cleared but the menu is not
			// invalidated here.
			menuList.clear();
			
			final ActionBar bar = cordova.getActivity().getActionBar();
			if (bar != null) {
				cordova.getActivity().runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// Force menu items to be recreated at next onCreateOptionsMenu.
						cordova.getActivity().invalidateOptionsMenu();
						bar.hide();
					}
				});
			}
			// Success is reported right away, before the posted runnable has hidden the bar.
			callbackContext.success();
		}
		else if (action.equals("show"))
		{
			final ActionBar bar = cordova.getActivity().getActionBar();
			if (bar != null) {
				cordova.getActivity().runOnUiThread(new Runnable(){

					@Override
					public void run() {
						bar.show();
					}
				});
			}
		}
		else if (action.equals("setEnabled"))
		{
			// Disabling also hides the bar at once. Re-enabling does not show it; it only allows
			// double taps to toggle it again.
			_enabled = args.getBoolean(0);
			if( !_enabled ){
				final ActionBar bar = cordova.getActivity().getActionBar();
				if (bar != null) {
					cordova.getActivity().runOnUiThread(new Runnable(){
	
						@Override
						public void run() {
							bar.hide();
						}
					});
				}
			}		
		}
		else if (action.equals("setObserver"))
		{
			// No result is sent now; the context is kept so invokeObserver can post repeated
			// results to it.
			observer = callbackContext;
		}
		else
		{
			// Unrecognized execute() method
			result = false;
		}
		return result;
	}

	/**
	 * Message handler passes Options menus events to the Toolbar plugin for processing
	 */
	@Override
	public Object onMessage(String id, Object data)
	{
		Object result = null;
		if (id.equals("onCreateOptionsMenu"))
		{
			// Rebuild the menu from scratch
			Menu menu = (Menu) data;
			// The menu is rebuilt from scratch on every creation, so ids always match the current
			// contents of menuList.
			menu.clear();
			buildMenu(menu);
			// Any non-null return tells the caller this plugin handled the message.
			result = new Object(); // Force acceptance of this message
		}
		else if (id.equals("onOptionsItemSelected"))
		{
			String menuItemId = null;
			MenuItem item = (MenuItem) data;
			switch (item.getItemId())
			{
				case REFRESH:
					// Reload the current page, or the failing URL when on an error page
					menuItemId = OBSERVER_MENUITEM_REFRESH;
					
					// On the error pages a plain reload would only reload the error page itself,
					// so the failing URL saved in the default shared preferences is loaded
					// instead. If no failing URL was saved, nothing happens.
					if((webView.getUrl().contains("CannotReachHost.html"))  ||
					   (webView.getUrl().contains("CertificateErrorPage.html"))) {
						SharedPreferences prefs = PreferenceManager.
								                    getDefaultSharedPreferences(cordova.getActivity());
						String url = prefs.getString("failingUrl", null);
						if (url != null) {
							if(url.toLowerCase(Locale.getDefault()).startsWith("https")) {
								if(AuthProxy.isRedirectingRequests()) {
									String tmp = url.substring("https".length());
					        		url = "http".concat(tmp);
								}
							}
							// Posted: the load re-creates the plug-ins, which this menu message is still reaching.
							final String failingUrl = url;
							new Handler(cordova.getActivity().getMainLooper()).post(new Runnable() {
								public void run() { webView.loadUrl(failingUrl); }
							});
						}
					} else {
						webView.sendJavascript("window.location.reload(true);");
					}
					break;
				case HOME:
					// Navigate to the home page
					menuItemId = OBSERVER_MENUITEM_HOME;
					String homeUrlKey = preferences.getString("homeUrlkey", null);
					String startUrl = null;
					if (homeUrlKey != null) {
						SharedPreferences smpPrefs = PreferenceManager.
								getDefaultSharedPreferences(cordova.getActivity());
						startUrl = smpPrefs.getString(homeUrlKey, null);
					}
					if(startUrl == null) {
						startUrl = Config.getStartUrl();
					}
					// startUrl is never null here when Config.getStartUrl() returns a value. The
					// https-to-http swap applies only while AuthProxy is redirecting requests.
					if(startUrl.toLowerCase(Locale.getDefault()).startsWith("https")) {
						if(AuthProxy.isRedirectingRequests()) {
							String tmp = startUrl.substring("https".length());
			        		startUrl = "http".concat(tmp);
						}
					}
					// The URL is placed inside single quotes in a script string, so a quote in the
					// stored URL would end the literal early.
					webView.sendJavascript("window.location.href = '"
							+ startUrl + "';");
					break;
				case HELP:
					menuItemId = OBSERVER_MENUITEM_HELP;
					String url = preferences.getString("helpUrl", null);
					if (url != null && url.length() > 0)
					{
						try
						{
							Intent urlIntent = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(url);
							urlIntent.setData(uri);
							this.cordova.getActivity().startActivity(urlIntent);
						}
						catch (ActivityNotFoundException e)
						{
							clientLogger.logError("Unable to launch help URL");
						}
					}
					else
					{
						clientLogger.logError("No helpUrl preference found");
					}
					break;
				default:
					// Pass menu item selection to the interested plugin
					int offset = item.getItemId() - CUSTOM_START;
					// The bounds check skips ids that no longer map to an entry, such as a
					// selection that arrives after menuList was cleared. Entries are only appended
					// or cleared together, so ids stay in step with list positions.
					if (offset >= 0 && offset < menuList.size())
					{
						MenuOptions options = menuList.get(offset);
						menuItemId = options.id;
						PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
						pluginResult.setKeepCallback(true);
						options.callbackContext.sendPluginResult(pluginResult);
					}
			}
			if (menuItemId != null)
			{
				// Notify Toolbar controller of menu item selection
				invokeObserver("itemClick", menuItemId);
			}
			result = new Object(); // Force acceptance of this message
		}
		return result;
	}

	@Override
    public boolean onDoubleTapEvent(MotionEvent ev) {
	    return false;
    }

	// Single taps do not change the action bar
	@Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
	    return false;
    }

	// A double tap toggles the action bar when the toolbar is enabled
	@Override
    public boolean onDoubleTap(MotionEvent ev) {
		// The bar is toggled only while enabled, and each change is reported to the observer as
		// "show" or "hide".
		if( _enabled ){
		    ActionBar bar = cordova.getActivity().getActionBar();
		    if (bar != null) {
				if (bar.isShowing()) {
				    bar.hide();
				    reportShowHideEvent(false);
				}
				else {
				    bar.show();
				    reportShowHideEvent(true);
				}
			}
		}
        // Returning false leaves the double tap unconsumed.
        return false;
    }

	private void reportShowHideEvent(boolean show) {
		invokeObserver( show ? "show" : "hide", null);
    }

	/**
	 * Build the webPage Options menu. Include default items and custom items
	 * registered by 'Toolbar.add()'
	 * @param menu
	 *            Menu to be displayed
	 */
	private void buildMenu(Menu menu)
	{
		// Add default menu options. Only HELP is always placed into menu overflow area
		MenuItem menuItem = menu.add(Menu.NONE, Toolbar.REFRESH, Menu.NONE, cordova.getActivity().getString(R.string.toolbar_refresh));
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		setMenuItemIcon(menuItem, "ic_menu_refresh");
		menuItem = menu.add(Menu.NONE, Toolbar.HOME, Menu.NONE, cordova.getActivity().getString(R.string.toolbar_home));
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		setMenuItemIcon(menuItem, "ic_menu_home");
		menuItem = menu.add(Menu.NONE, Toolbar.HELP, Menu.NONE, cordova.getActivity().getString(R.string.toolbar_help));
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		// Add custom menu options added by the controller
		for (int i = 0; i < menuList.size(); i++)
		{
			MenuOptions options = menuList.get(i);
			// The id is the list index plus CUSTOM_START, which the default branch of
			// onOptionsItemSelected relies on. For example, the third registered item (index 2)
			// gets id 7.
			menuItem = menu.add(Menu.NONE, i + CUSTOM_START, Menu.NONE, options.label);
			setMenuItemIcon(menuItem, options.icon);
			menuItem.setShowAsAction(options.showAsAction);
		}
	}

	private void setMenuItemIcon(MenuItem menuItem, String icon){
		// Set icon image for specified resource name
		if (icon != null && icon.length() > 0)
		{
			Resources activityRes = cordova.getActivity().getResources();
			// getIdentifier returns 0 when no drawable has that name, and that 0 is then passed to
			// setIcon.
			int id = activityRes.getIdentifier(icon, "drawable", cordova.getActivity().getPackageName());
			menuItem.setIcon(id);
		}
	}

	/**
	 * Informs the Toolbar javascript controller of a menu option event
	 * @param eventType
	 *            The type of menu item event notification
	 * @param menuItemId
	 *            An optional menu item id to be provided with the
	 *            notification
	 */
	private void invokeObserver(String eventType, String menuItemId)
	{
		// Deliver specified menu notification to callback staged by Toolbar controller.
		// The event type is the first element; the menu item id, if any, follows.
		if (observer != null)
		{
			// The payload is [eventType] or [eventType, menuItemId]. keepCallback lets the same
			// observer receive later events.
			JSONArray options = new JSONArray();
			options.put(eventType);
			if (menuItemId != null)
		    {
				options.put(menuItemId);
		    }
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, options);
			pluginResult.setKeepCallback(true);
			observer.sendPluginResult(pluginResult);
		}
	}

	/**
	 * Class used to manage menu option registrations and notifications
	 */
	private class MenuOptions
	{

		// Control data for a menu option
		public MenuOptions(String id, String label, String icon, int showAsAction, CallbackContext callbackContext)
		{
			this.id = id;
			this.label = label;
			this.icon = icon;
			this.showAsAction = showAsAction;
			this.callbackContext = callbackContext; // Javascript menu event handler
		}

		private String          id;              // String identifying the menu
		                                         // option
		private String          label;           // Menu option display label
		private String          icon;            // Name of an icon resource
		private int             showAsAction;    // Display context for the menu
		                                         // option
		private CallbackContext callbackContext; // Javascript callback used to
		                                         // deliver menu events
	}
}
