package com.tutk.P2PCam264.settings;

public final class SettingsInfo {
	private final Resolution resolution;
	private final int bitRate;
	private final int frameRate;

	public SettingsInfo(Resolution resolution, int bitRate, int frameRate) {
		this.resolution = resolution;
		this.bitRate = bitRate;
		this.frameRate = frameRate;
	}

	public Resolution getResolution() {
		return resolution;
	}

	public int getBitRate() {
		return bitRate;
	}

	public int getFrameRate() {
		return frameRate;
	}
}
