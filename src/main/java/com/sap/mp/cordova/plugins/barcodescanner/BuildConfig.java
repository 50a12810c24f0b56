package com.sap.mp.cordova.plugins.barcodescanner;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public final static boolean DEBUG = true;
}
