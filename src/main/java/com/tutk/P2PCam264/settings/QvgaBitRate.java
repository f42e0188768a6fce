package com.tutk.P2PCam264.settings;

import tw.com.px.hdmommycan.R;

public enum QvgaBitRate {
	BR_512(512, R.id.video_settings_bit_rate_qvga_512),
	BR_256(256, R.id.video_settings_bit_rate_qvga_256),
	BR_192(192, R.id.video_settings_bit_rate_qvga_192);

	private final int value;
	private final int resId;

	private QvgaBitRate(int value, int resId) {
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
