package com.alvinix.cisme.applock.dao.model;

/**
 * A LockedModeList row: a lock profile and whether it is the active one (1) or not (0).
 */
public final class LockMode {
	public int id;
	public String name;
	public int active;

	public LockMode() {
	}

	public LockMode(String name, int active) {
		this.name = name;
		this.active = active;
	}
}
