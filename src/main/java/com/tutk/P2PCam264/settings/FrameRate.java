/*
 * Pairs each selectable frame rate, from 15 down to 1 frames per second, with the resource id of
 * the view that represents it.
 */
package com.tutk.P2PCam264.settings;

import tw.com.px.hdmommycan.R;

public enum FrameRate {
	/**
	 * Constants run from fastest to slowest, so ordinal 0 is 15 fps.
	 */
	FPS_15(15, R.id.video_settings_frame_rate_vga_15),
	FPS_12(12, R.id.video_settings_frame_rate_vga_12),
	FPS_10(10, R.id.video_settings_frame_rate_vga_10),
	FPS_8(8, R.id.video_settings_frame_rate_vga_8),
	FPS_6(6, R.id.video_settings_frame_rate_vga_6),
	FPS_5(5, R.id.video_settings_frame_rate_vga_5),
	FPS_3(3, R.id.video_settings_frame_rate_vga_3),
	FPS_1(1, R.id.video_settings_frame_rate_vga_1);
	
	private int fps;
	private int resId;
	
	private FrameRate(int fps, int resId) {
		this.fps = fps;
		this.resId = resId;
	}
	
	public final int getFps() {
		return fps;
	}
	
	public final int getResId() {
		return resId;
	}
}
