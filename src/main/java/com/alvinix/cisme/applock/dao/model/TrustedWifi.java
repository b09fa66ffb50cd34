package com.alvinix.cisme.applock.dao.model;

/**
 * A TrustedWifiList row: a network's BSSID and SSID.
 */
public final class TrustedWifi {
	public int id;
	public String bssid;
	public String ssid;

	public TrustedWifi() {
	}

	public TrustedWifi(String bssid, String ssid) {
		this.bssid = bssid;
		this.ssid = ssid;
	}
}
