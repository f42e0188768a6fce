package com.tutk.P2PCam264.settings;

public enum RecordState {
	START, STOP, NO_MEDIA
}
