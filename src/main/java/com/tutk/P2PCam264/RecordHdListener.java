package com.tutk.P2PCam264;

import android.content.DialogInterface;

import com.tutk.IOTC.AVIOCTRLDEFs;

final class RecordHdListener implements DialogInterface.OnClickListener {

	final CameraSettings settings;

	RecordHdListener(final CameraSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		settings.pendingResolution = 2;
		settings.camera.sendIOCtrl(0, -16777204, //
				AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(1));
		dialog.cancel();
	}
}
