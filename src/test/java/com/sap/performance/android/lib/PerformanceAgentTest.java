/*
 * Checks the performance agent's interval timing with real sleeps inside one interaction step. Two
 * overlapping intervals are stopped and one is left running. An unknown name is stopped and then
 * queried.
 */
package com.sap.performance.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.sap.performance.android.lib.intervals.IntervalsType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerformanceAgentTest {

	@Test
	public void namedIntervalsGiveMeasuredData() throws Exception {
		PerformanceAgent pa = PerformanceAgentImpl.getInstance();
		pa.setReportingBehaviour(false, false);
		pa.startInteractionStep("load");
		pa.startInterval("all", IntervalsType.EndToEnd);
		pa.startInterval("call", IntervalsType.HttpRequest);
		pa.startInterval("open", IntervalsType.HttpRequest);
		SystemClock.sleep(40);
		pa.stopInterval("call");
		SystemClock.sleep(10);
		pa.stopInterval("all");
		// Stopping a name that was never started does not throw, and getTime later reports -1 for
		// it.
		pa.stopInterval("unknown");

		long call = pa.getTime("call");
		long all = pa.getTime("all");
		assertTrue(call >= 40);
		// all started before call and stopped 10 ms after it, so it lasts at least call plus 10.
		assertTrue(all >= call + 10);
		assertEquals(-1, pa.getTime("unknown"));

		// only stopped intervals are summed: "open" is still running
		String data = pa.getMeasuredDataAsString();
		// Times are in milliseconds, and the stopped HttpRequest interval call is what counts as
		// network time.
		assertTrue(data, data.startsWith("load; totalTime [ms]: " + all + "; networkTime [ms]: " + call + ";"));
		assertTrue(data, data.contains("; requestType: S; roundtrips: 1;"));
		pa.stopInteractionStep();
	}
}
