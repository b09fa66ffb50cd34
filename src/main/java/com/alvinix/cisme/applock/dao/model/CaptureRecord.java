package com.alvinix.cisme.applock.dao.model;

/**
 * A SneakPeak row: the app an intruder tried to open, when (epoch millis) and the photo's path.
 */
public final class CaptureRecord {
	public int id;
	public String appName;
	public long date;
	public String photoPath;

	public CaptureRecord() {
	}

	public CaptureRecord(String appName, long date, String photoPath) {
		this.appName = appName;
		this.date = date;
		this.photoPath = photoPath;
	}
}
