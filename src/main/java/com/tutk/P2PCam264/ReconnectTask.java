package com.tutk.P2PCam264;

final class ReconnectTask implements Runnable {

	final CameraSettings settings;

	ReconnectTask(final CameraSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void run() {
		CameraInfo info = settings.cameraInfo;
		settings.camera.stop(0);
		settings.camera.disconnect();
		settings.camera.connect(info.uid);
		settings.camera.start(0, info.viewAccount, info.viewPassword);
		settings.hideProgress();
	}
}
