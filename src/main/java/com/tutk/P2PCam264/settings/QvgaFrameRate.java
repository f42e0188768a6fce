package com.tutk.P2PCam264.settings;

import tw.com.px.hdmommycan.R;

public enum QvgaFrameRate {
	FPS_30(30, R.id.video_settings_frame_rate_qvga_30),
	FPS_25(25, R.id.video_settings_frame_rate_qvga_25),
	FPS_20(20, R.id.video_settings_frame_rate_qvga_20),
	FPS_15(15, R.id.video_settings_frame_rate_qvga_15),
	FPS_10(10, R.id.video_settings_frame_rate_qvga_10),
	FPS_5(5, R.id.video_settings_frame_rate_qvga_5);

	private final int value;
	private final int resId;

	private QvgaFrameRate(int value, int resId) {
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
