/*
 * Reports whether a Cordova web view is driven by the Crosswalk engine, by checking the runtime
 * class of its engine.
 */
package com.sap.mp.cordova.plugins.core;

import org.apache.cordova.CordovaWebView;

public class Common {

    /**
	 * Check if Crosswalk is being used
	 */
	public static boolean crosswalkInUse(CordovaWebView aWebView) {
		boolean using = false;
		Class<? extends Object> engineClass;
		engineClass = aWebView.getEngine().getClass();
		String engineClassString = engineClass.toString();
		// Class.toString yields "class " plus the fully qualified name, so only that exact class
		// matches, and a subclass would not.
		if(engineClassString.equals("class org.crosswalk.engine.XWalkWebViewEngine")){
			using = true;
		}
		return using;
	}
	
}
