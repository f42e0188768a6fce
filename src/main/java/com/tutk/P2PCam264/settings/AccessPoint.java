package com.tutk.P2PCam264.settings;

public final class AccessPoint {
	private final String ssid;

	public AccessPoint(String ssid) {
		this.ssid = ssid;
	}

	public String getSsid() {
		return ssid;
	}
}
