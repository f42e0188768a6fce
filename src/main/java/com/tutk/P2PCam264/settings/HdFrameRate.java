package com.tutk.P2PCam264.settings;

import tw.com.px.hdmommycan.R;

public enum HdFrameRate {
	FPS_8(8, R.id.video_settings_frame_rate_hd_8),
	FPS_6(6, R.id.video_settings_frame_rate_hd_6),
	FPS_5(5, R.id.video_settings_frame_rate_hd_5),
	FPS_3(3, R.id.video_settings_frame_rate_hd_3),
	FPS_1(1, R.id.video_settings_frame_rate_hd_1);

	private final int value;
	private final int resId;

	private HdFrameRate(int value, int resId) {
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
