/*
 * Plain holder for one installed app's name and package; neither constructor sets id, so it stays
 * zero.
 */
package com.alvinix.cisme.applock.dao.model;

/**
 * An AllAppList row: one installed app.
 */
public final class AppInfo {
	public int id;
	public String appName;
	public String packageName;

	public AppInfo() {
	}

	public AppInfo(String appName, String packageName) {
		this.appName = appName;
		this.packageName = packageName;
	}
}
