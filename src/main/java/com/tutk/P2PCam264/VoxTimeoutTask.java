/*
 * Runnable that, when run, shows a timeout toast on the VoxDetection screen and hides its progress
 * indicator.
 */
package com.tutk.P2PCam264;

import tw.com.px.hdmommycan.R;

final class VoxTimeoutTask implements Runnable {
	final VoxDetection detection;
	
	VoxTimeoutTask(VoxDetection detection) {
		this.detection = detection;
	}

	@Override
    public final void run() {
		ToastHelper.makeText(detection, R.string.IOTC_ER_TIMEOUT).show();
		detection.setProgressVisible(false);
    }
}
