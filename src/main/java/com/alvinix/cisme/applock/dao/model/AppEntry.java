package com.alvinix.cisme.applock.dao.model;

/**
 * A LockedAppList row: an app's lock flag (1 locked, 0 not) in one lock mode.
 */
public final class AppEntry {
	public String appName;
	public String packageName;
	public int isLocked;
	public int modeType;

	public AppEntry() {
	}

	public AppEntry(String appName, String packageName, int isLocked, int modeType) {
		this.appName = appName;
		this.packageName = packageName;
		this.isLocked = isLocked;
		this.modeType = modeType;
	}
}
