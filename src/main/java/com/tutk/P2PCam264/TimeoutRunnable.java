/*
 * When run, reports a timeout as a toast and hides the CameraSettings progress indicator.
 */
package com.tutk.P2PCam264;

import tw.com.px.hdmommycan.R;

final class TimeoutRunnable implements Runnable {

	final CameraSettings settings;

	TimeoutRunnable(final CameraSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void run() {
		ToastHelper.makeText(settings, R.string.IOTC_ER_TIMEOUT).show();
		settings.hideProgress();
	}
}
