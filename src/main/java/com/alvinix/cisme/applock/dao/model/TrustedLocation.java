package com.alvinix.cisme.applock.dao.model;

/**
 * A TrustedLocationList row; the coordinates are kept as text, as the table stores them.
 */
public final class TrustedLocation {
	public int id;
	public String address;
	public String longitude;
	public String latitude;

	public TrustedLocation() {
	}

	public TrustedLocation(String address, String longitude, String latitude) {
		this.address = address;
		this.longitude = longitude;
		this.latitude = latitude;
	}
}
