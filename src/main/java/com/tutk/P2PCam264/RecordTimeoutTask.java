package com.tutk.P2PCam264;

/** Posted when recording starts: after 10 s it stops and uploads, as a second tap on the record button does. */
final class RecordTimeoutTask implements Runnable {
	final VoxDetection detection;

	RecordTimeoutTask(VoxDetection detection) {
		this.detection = detection;
	}

	@Override
	public final void run() {
		detection.onClick(detection.recordButton);
	}
}
