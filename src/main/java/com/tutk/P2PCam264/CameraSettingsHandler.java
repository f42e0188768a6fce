/*
 * Handles two results for CameraSettings by arg1, where 0 means success. A failed LAN check clears
 * the camera's LAN address, and the status is refreshed either way. The timezone result shows a
 * success or a warning toast.
 */
package com.tutk.P2PCam264;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import tw.com.px.hdmommycan.R;

final class CameraSettingsHandler extends Handler {

	final CameraSettings settings;

	CameraSettingsHandler(final CameraSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void handleMessage(final Message msg) {

		switch (msg.what) {

		case 10005:
			if(msg.arg1 != 0)
			{
				Log.d("IOTCamViewer", "Camera " + settings.camera.getUid() + " is not in LAN.");
				settings.camera.setLanAddress(null);
			}
			settings.refreshStatus();
			break;

		case 10006:
			if (msg.arg1 == 0)
				ToastHelper.makeText(settings, R.string.camera_settings_set_timezone_success).show();
			else
				ToastHelper.makeText(settings, R.string.camera_settings_set_timezone_warning).show();
			break;

		}
	}
}
