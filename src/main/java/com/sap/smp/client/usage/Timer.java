package com.sap.smp.client.usage;

import com.sap.smp.client.usage.db.UsageDataSource;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds one measurement's key, start time and random id; stop() fills in the duration. Equality
 * ignores duration and the counter snapshot.
 */
public class Timer {

	private final String key;
	private Date start;
	private String id;
	private double duration;

	/*
	 * Snapshot of the static Usage.usageCounter, taken when the Timer is created.
	 * Usage.destroy() increments the shared counter, so before storing a Timer,
	 * Usage.stopTimer compares both values. If they differ, the Timer was created
	 * for a database that has been deleted in the meantime and is not stored.
	 */
	private AtomicLong usageCounter;

	public Timer(String key) {
		this.key = key;
		this.start = new Date();
		this.id = UsageDataSource.generateRandomString();
		// Takes a fresh copy of the current value, not the shared AtomicLong, so a later destroy()
		// changes only the shared counter and the two differ. Null only if Usage was never
		// created.
		this.usageCounter = Usage.usageCounter != null ? new AtomicLong(Usage.usageCounter.get()) : null;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void stop() {
		long endInMS = new Date().getTime();
		long startInMS = start.getTime();
		// Duration is milliseconds between start and now; a Timer started at 1000 ms and stopped
		// at 1250 ms gets 250.0. Calling stop() again overwrites it, and setStart() after stop()
		// does not recompute it.
		duration = endInMS - startInMS;
	}

	public String getKey() {
		return this.key;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getStart() {
		return this.start;
	}

	public double getDuration() {
		return this.duration;
	}
	
	public AtomicLong getUsageCounter() {
		return this.usageCounter;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Timer timer = (Timer) o;

		// Duration is left out, so a Timer compares equal before and after stop().
		return Objects.equals(id, timer.id) &&
				Objects.equals(key, timer.key) &&
				Objects.equals(start, timer.start);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, key, start);
	}

	@Override
	public String toString() {
		return "Timer [id=" + id +
				", key=" + key + "]";
	}
}
