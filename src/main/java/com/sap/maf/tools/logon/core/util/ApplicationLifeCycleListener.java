/*
 * Logs each activity lifecycle callback and infers from pause, resume and stop timestamps whether
 * the app is switching between its own activities or crossing the foreground boundary, reporting
 * only the latter to LogonCore. A pause followed by a resume before the next stop counts as a
 * switch; a resume with no prior pause means the app came to the foreground, and a stop without
 * that pause-then-resume pair means it went to the background. Log lines go to MAFLogger unless
 * supportability is enabled, in which case the SMP logger is used.
 */
package com.sap.maf.tools.logon.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

/**
 * Convenience class, which listens to Application life cycle and sets the 
 * <code>LogonCore</code> Application State accordingly.
 *
 */
public class ApplicationLifeCycleListener implements 
  Application.ActivityLifecycleCallbacks {

  private static final String LOG_TAG = "APPLICATION_LIFECYCLE_LISTENER";
  private ClientLogger smpLogger;

  /**
   * Long.MAX_VALUE marks "not seen since the last stop"; any real timestamp compares as earlier,
   * which the checks in onActivityResumed and onActivityStopped rely on.
   */
  private long pause = Long.MAX_VALUE;
  private long resume = Long.MAX_VALUE;
  private long stop = Long.MAX_VALUE;

  public ApplicationLifeCycleListener(Context ctx) {
    //get SMP logger instance
    smpLogger = 
        Supportability.getInstance().getClientLogger(ctx, 
            "com.sap.smp.logoncore");
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    String msg = "CREATE: " + activity.getLocalClassName();
    if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
      MAFLogger.i(LOG_TAG, msg);
    }
    else {
      smpLogger.logInfo(msg);
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    String msg = "DESTROY: " + activity.getLocalClassName();
    if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
      MAFLogger.i(LOG_TAG, msg);
    }
    else {
      smpLogger.logInfo(msg);
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    String msg = "PAUSE: " + activity.getLocalClassName();
    if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
      MAFLogger.i(LOG_TAG, msg);
    }
    else {
      smpLogger.logInfo(msg);
    }
    pause = System.currentTimeMillis();
  }

  @Override
  public void onActivityResumed(Activity activity) {
    String msg = "RESUME: " + activity.getLocalClassName();
    if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
      MAFLogger.i(LOG_TAG, msg);
    }
    else {
      smpLogger.logInfo(msg);
    }
    resume = System.currentTimeMillis();
    // Example: activity A pauses at t=100 and B resumes at t=105, so 100 <= 105 is a switch; on a
    // cold start or after a stop, pause is still Long.MAX_VALUE, which exceeds any resume time, so
    // the foreground branch runs.
    if (pause <= resume) {
      msg = "RESUME: activity switch!";
      if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
        MAFLogger.i(LOG_TAG, msg);
      }
      else {
        smpLogger.logInfo(msg);
      }
    }
    else {
      msg = "RESUME: coming to foreground!";
      if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
        MAFLogger.i(LOG_TAG, msg);
      }
      else {
        smpLogger.logInfo(msg);
      }
      LogonCore.getInstance().setAppInForegroundState(true);
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    String msg = "SAVEINSTANCESTATE: " + activity.getLocalClassName();
    if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
      MAFLogger.i(LOG_TAG, msg);
    }
    else {
      smpLogger.logInfo(msg);
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    String msg = "STARTED: " + activity.getLocalClassName();
    if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
      MAFLogger.i(LOG_TAG, msg);
    }
    else {
      smpLogger.logInfo(msg);
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    String msg = "STOPPED: " + activity.getLocalClassName();
    if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
      MAFLogger.i(LOG_TAG, msg);
    }
    else {
      smpLogger.logInfo(msg);
    }
    stop = System.currentTimeMillis();
    // Example: A pauses at 100, B resumes at 105, A stops at 300, so 100 <= 105 <= 300 is a
    // switch; if nothing resumed after the pause, resume is still Long.MAX_VALUE, the second test
    // fails and the app is marked as in the background.
    if (pause <= resume && resume <= stop) {
      msg = "STOPPED: activity switch!";
      if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
        MAFLogger.i(LOG_TAG, msg);
      }
      else {
        smpLogger.logInfo(msg);
      }
    }
    else {
      msg = "STOPPED: going to background!";
      if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
        MAFLogger.i(LOG_TAG, msg);
      }
      else {
        smpLogger.logInfo(msg);
      }
      LogonCore.getInstance().setAppInForegroundState(false);
    }
    // Clearing both markers makes the next resume count as a return to the foreground unless a new
    // pause precedes it; stop needs no reset because each stop overwrites it.
    pause = Long.MAX_VALUE;
    resume = Long.MAX_VALUE;
  }
}
