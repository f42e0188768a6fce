/*
 * Reacts to AP-mode setup results posted to ApModeSettings, where arg1 == 0 means success. A scan
 * result either marks the scan finished or, on failure, shows a warning and closes the screen. The
 * AP list result stores the scanned list and shows it, the UID result stores the trimmed UID, and
 * the save result adds the camera and closes.
 */
package com.tutk.P2PCam264;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import tw.com.px.hdmommycan.R;

final class ApModeHandler extends Handler {

	final ApModeSettings settings;

	ApModeHandler(final ApModeSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void handleMessage(final Message msg) {

		switch (msg.what) {

		case 10000:
			if (msg.arg1 == 0)
				settings.markScanFinished();
			else {
				ToastHelper.makeText(settings, R.string.ap_mode_settings_invalid_manufacturer_warnning).show();
				settings.finish();
			}
			break;

		case 10002:
			settings.setProgressVisible(false);
			if (msg.arg1 == 0) {
				settings.scannedAps = (ArrayList) msg.obj;
				settings.showAccessPointList();
			}
			break;

		case 10001:
			if (msg.arg1 == 0)
				settings.deviceUid = ((String) msg.obj).trim();
			break;

		case 10003:
			settings.addCameraFromAp();
			settings.setProgressVisible(false);
			settings.finish();
			break;

		}
	}
}
