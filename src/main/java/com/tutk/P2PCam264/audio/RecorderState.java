package com.tutk.P2PCam264.audio;

public enum RecorderState {
	INITIALIZING, READY, RECORDING, STOPPED, ERROR
}
