/*
 * Receives battery broadcasts and keeps the latest readings as text for its getters, which return
 * the initial values, status 1 and n/a for the rest, until the first broadcast arrives; each
 * broadcast overwrites every field.
 */
package com.sap.performance.android.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class MyBatteryStateReceiver extends BroadcastReceiver {

	 private int   status    = 1;
	 private String scale   = "n/a";
	 private String level   = "n/a";
	 private String volt    = "n/a";
	 private String temp    = "n/a";
	 private String technology    = "n/a";
		
	 @Override
	 public void onReceive(Context context, Intent intent){
	  // Missing level or scale extras default to -1.
	  int l = intent.getIntExtra("level", -1);
	  int s = intent.getIntExtra("scale", -1);
	  
	  status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);	  
	  // Multiplying before dividing keeps integer precision: level 3 of scale 7 gives 300/7,
	  // truncated to 42.
	  level = String.valueOf(l*100/s);
	  scale = String.valueOf(s);
	  temp  = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1));
	  volt  = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1));
	  technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
	  
	 }
	 public int getBatteryStatus() {
		  return status;
		}
	 public String getBatteryScale() {
		  return scale;
		}
	 public String getBatteryLevel() {
		  return level;
		}
	 public String getBatteryVoltage() {
		  return volt;
		}
	 public String getBatteryTemperature() {
		  return temp;
		}
	 public String getBatteryTechnology() {
		  return technology;
		}
	}
