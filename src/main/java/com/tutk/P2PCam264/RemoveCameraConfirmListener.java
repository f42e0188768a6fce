package com.tutk.P2PCam264;

import android.content.DialogInterface;

final class RemoveCameraConfirmListener implements DialogInterface.OnClickListener {

	final CameraSettings settings;

	RemoveCameraConfirmListener(final CameraSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		String uid = settings.cameraInfo.uid;
		settings.camera.disconnect();
		MainActivity.cameraList.remove(settings.camera);
		MainActivity.cameraInfoList.remove(settings.cameraInfo);
		new CameraDbHelper(settings).removeDevice(uid);
		MainActivity.apiClient.unmapUid(uid);
		dialog.dismiss();
		settings.finish();
	}
}
