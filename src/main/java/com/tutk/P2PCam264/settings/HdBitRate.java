package com.tutk.P2PCam264.settings;

import tw.com.px.hdmommycan.R;

public enum HdBitRate {
	BR_2M(2048, R.id.video_settings_bit_rate_hd_2048),
	BR_1_5M(1536, R.id.video_settings_bit_rate_hd_1536),
	BR_1M(1024, R.id.video_settings_bit_rate_hd_1024);

	private final int value;
	private final int resId;

	private HdBitRate(int value, int resId) {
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
