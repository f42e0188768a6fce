package com.tutk.P2PCam264.settings;

import tw.com.px.hdmommycan.R;

public enum VgaBitRate {
	BR_1M(1024, R.id.video_settings_bit_rate_vga_1024);

	private final int value;
	private final int resId;

	private VgaBitRate(int value, int resId) {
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
