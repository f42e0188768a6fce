/*
 * Maps each video resolution to an integer code and a view resource id; codes 0, 1 and 2 match
 * each constant's ordinal.
 */
package com.tutk.P2PCam264.settings;

import tw.com.px.hdmommycan.R;

public enum Resolution {
	QVGA(0, R.id.video_settings_resolution_qvga),
	VGA(1, R.id.video_settings_resolution_vga),
	HD(2, R.id.video_settings_resolution_hd);
	
	private int value;
	private int resId;
	
	private Resolution(int value, int resId) {
		this.value = value;
		this.resId = resId;
	}
	
	public final int getValue() {
		return value;
	}
	
	public final int getResId() {
		return resId;
	}
}
