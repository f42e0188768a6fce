/*
 * Runnable that, when run, shows a timeout toast on the VideoSettings screen and hides its
 * progress indicator.
 */
package com.tutk.P2PCam264;

import tw.com.px.hdmommycan.R;

final class TimeoutTask implements Runnable {
	final VideoSettings settings;
	
	TimeoutTask(VideoSettings settings) {
		this.settings = settings;
	}

	@Override
    public final void run() {
		ToastHelper.makeText(settings, R.string.IOTC_ER_TIMEOUT).show();
		VideoSettings.hideProgress(settings);
    }
}
