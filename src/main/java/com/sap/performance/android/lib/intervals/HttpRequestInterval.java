package com.sap.performance.android.lib.intervals;

import android.net.TrafficStats;

/**
 * Representation of a interval measuring the time and and traffic values of a HttpRequest.
 * This implementation measures values like elapsed time, CPU time, as well as traffic values
 * for http requests.
 * <br>
 * You should start this interval as close as possible
 * before your request will be sent and stop it as close as possible after the response
 * is received.
 * 
 *
 */
public class HttpRequestInterval extends BaseInterval {
   
	
	/**
	 * Constructor of a HTTP Interval.
	 * @param name name of the interval
	 */
	public HttpRequestInterval(String name) {
		super(name, IntervalsType.HttpRequest.toString());
	}
	
    long totalBytesStart = 0;
    long totalBytesDiff = 0;
    long totalMobileBytesStart = 0;
    long totalMobileBytesDiff = 0;
    long totalUidBytesStart = 0;
    long totalUidBytesDiff = 0;
    long packetsStart = 0;
    
    private long uidRxBytesStart;
    private long uidTxBytesStart;
    
    private long totalRxPacketsStart;
    private long totalTxPacketsStart;

	/**
	 * Starts the interval measurement.
	 */
	@Override
	public void start() {
		// Takes the traffic snapshots before super.start(), so the CPU and uptime window does not
		// include these calls.
		totalBytesStart = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
		totalRxPacketsStart = TrafficStats.getTotalRxPackets();
		totalTxPacketsStart = TrafficStats.getTotalTxPackets();
		packetsStart = totalRxPacketsStart + totalTxPacketsStart;
        totalMobileBytesStart = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        
        int uid = android.os.Process.myUid();
		uidRxBytesStart = TrafficStats.getUidRxBytes(uid);
        uidTxBytesStart = TrafficStats.getUidTxBytes(uid);
		totalUidBytesStart = uidRxBytesStart + uidTxBytesStart;
        
		// super.start() resets the base counters. The traffic defaults are added after it so they
		// follow the base keys in the output order.
		super.start();
		
		// set default values
		values.put(KpiConstants.TRAFFIC_SENT.toString(), 0L);
		values.put(KpiConstants.TRAFFIC_RECEIVED.toString(), 0L);
		values.put(KpiConstants.PACKETS_SENT.toString(), 0L);
		values.put(KpiConstants.PACKETS_RECEIVED.toString(), 0L);
	}

	/**
	 * Stops the interval mesaurement.
	 * Captures the KPI values and therefore updates the internal KPI values.
	 */
	@Override
	public void stop() throws Exception{
		// Runs the base stop first, which throws if the interval was never started and leaves the
		// traffic values unchanged.
		super.stop();
		
		long totalBytesNow = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
		long totalMobileBytesNow = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
		long totalRxPacketsNow = TrafficStats.getTotalRxPackets();
		long totalTxPacketsNow = TrafficStats.getTotalTxPackets();
		
		int uid = android.os.Process.myUid();
		
        long uidRxBytesNow = TrafficStats.getUidRxBytes(uid);
        long uidTxBytesNow = TrafficStats.getUidTxBytes(uid);
		long totalUidBytesNow = uidRxBytesNow + uidTxBytesNow;
		
		// These totals, covering all apps and mobile bytes, are stored only in fields and are
		// never written to values.
		totalBytesDiff = totalBytesNow - totalBytesStart;
		totalMobileBytesDiff = totalMobileBytesNow - totalMobileBytesStart;
		totalUidBytesDiff = totalUidBytesNow - totalUidBytesStart;
		
        long uidRxBytesDiff = uidRxBytesNow - uidRxBytesStart;
        long uidTxBytesDiff = uidTxBytesNow - uidTxBytesStart;
        
		long totalRxPacketsDiff = totalRxPacketsNow - totalRxPacketsStart;
		long totalTxPacketsDiff = totalTxPacketsNow - totalTxPacketsStart;
		
		// The byte counters come from this app's UID only. The packet counts below are device-wide
		// totals, so they include other apps' traffic.
		values.put(KpiConstants.TRAFFIC_TOTAL.toString(), totalUidBytesDiff);
		values.put(KpiConstants.TRAFFIC_SENT.toString(), uidTxBytesDiff);
		values.put(KpiConstants.TRAFFIC_RECEIVED.toString(), uidRxBytesDiff);
		
		values.put(KpiConstants.PACKETS_SENT.toString(), totalTxPacketsDiff);
		values.put(KpiConstants.PACKETS_RECEIVED.toString(), totalRxPacketsDiff);
	}

}
