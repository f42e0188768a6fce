package com.tutk.P2PCam264;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlChannelReq;

/**
 * Runs 30 s after the camera took new Wi-Fi settings: shows the connection timeout (message 1) when no status
 * came back since, and asks the Wi-Fi status again, whose answer replaces it.
 */
final class WifiRecheckRunnable implements Runnable {
	private final AdvancedSettingHandler handler;

	WifiRecheckRunnable(AdvancedSettingHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		if (!handler.activity.wifiStatusReceived)
			handler.sendEmptyMessage(1);
		handler.activity.camera.sendIOCtrl(0, 836, SMsgAVIoctrlChannelReq.parseContent(0, 0));
	}
}
