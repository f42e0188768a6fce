/*
 * Processes camera IO-control replies for the recording controls of CameraSettings as a request
 * chain. The system-info reply marks the camera supported when its manufacturer is in
 * AppPaths.MANUFACTURERS, then requests the storage state. A "0M" storage reply disables
 * recording; any other reply requests the record status. The status reply sets recordState and the
 * button, then requests the resolution, and that reply hides the progress indicator. Start/stop
 * replies flip recordState and may send a resolution change, whose success toggles
 * recordResolution between 0 and 1.
 */
package com.tutk.P2PCam264;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.settings.AppPaths;
import com.tutk.P2PCam264.settings.RecordState;

import tw.com.px.hdmommycan.R;

final class CameraRecordHandler extends Handler {

	final CameraSettings settings;

	CameraRecordHandler(final CameraSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void handleMessage(final Message msg) {
		final byte[] data = msg.getData().getByteArray("data");

		switch (msg.what) {

		case -16777204:
			final int result = Packet.byteArrayToInt_Little(data);
			// A nonzero result leaves the state untouched, and NO_MEDIA falls to the default
			// branch.
			if (result == 0)
				switch (settings.recordState) {
				case START:
					settings.recordState = RecordState.STOP;
					settings.recordButton.setImageResource(R.drawable.x_btn_record);
					break;
				case STOP:
					final int resolution = settings.pendingResolution;
					settings.recordState = RecordState.START;
					settings.recordButton.setImageResource(R.drawable.x_btn_recording);
					// pendingResolution is compared with the current recordResolution; e.g.
					// RecordConfirmListener sets pendingResolution to 1, so with recordResolution
					// 0 a change request with content 1 is sent.
					if (resolution == 1 && settings.recordResolution == 0)
						settings.camera.sendIOCtrl(0, -16777196, //
								AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(1));
					else if (resolution == 2 && settings.recordResolution == 1)
						settings.camera.sendIOCtrl(0, -16777196, //
								AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
					break;
				default:
					break;
				}
			break;

		case -16777198:
			final byte[] storage = new byte[10];
			System.arraycopy(data, 0, storage, 0, 10);
			// The first 10 bytes are read as text, and "0M" in any letter case disables recording;
			// any other reply continues the chain with a record-status request.
			if ("0M".equalsIgnoreCase(CameraSettings.bytesToString(storage))) {
				settings.recordState = RecordState.NO_MEDIA;
				settings.recordButton.setClickable(false);
				settings.recordButton.setImageResource(R.drawable.btn_record_disabled);
				settings.hideProgress();
			} else
				settings.camera.sendIOCtrl(0, -16777195, //
						AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
			break;

		case -16777197:
			settings.recordResolution = Packet.byteArrayToInt_Little(data);
			Log.d("IOTCamViewer", String.format("Recording Resolutin: %s", settings.recordResolution == 0 ? "HD" : "VGA"));
			settings.hideProgress();
			break;

		case -16777196:
			// Toggle the recording resolution once the camera accepted the change
			if (Packet.byteArrayToInt_Little(data) == 0) {
				// Only values 0 and 1 are toggled; any other stored value is kept.
				if (settings.recordResolution == 0)
					settings.recordResolution = 1;
				else if (settings.recordResolution == 1)
					settings.recordResolution = 0;
			}
			break;

		case -16777195:
			final int recordStatus = Packet.byteArrayToInt_Little(data);
			// Status 0 means stopped and 1 means recording; every other value is treated as no
			// media and the button is made unclickable.
			if (recordStatus == 0) {
				settings.recordState = RecordState.STOP;
				settings.recordButton.setClickable(true);
				settings.recordButton.setImageResource(R.drawable.x_btn_record);
			} else if (recordStatus == 1) {
				settings.recordState = RecordState.START;
				settings.recordButton.setClickable(true);
				settings.recordButton.setImageResource(R.drawable.x_btn_recording);
			} else {
				settings.recordState = RecordState.NO_MEDIA;
				settings.recordButton.setClickable(false);
				settings.recordButton.setImageResource(R.drawable.btn_record_disabled);
			}
			// The resolution is requested after every status reply; its reply is what hides the
			// progress indicator.
			settings.camera.sendIOCtrl(0, -16777197,
					AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
			break;

		case -16777176:
			final byte[] mac = new byte[18];
			System.arraycopy(data, 0, mac, 0, 18);
			settings.macAddress = CameraSettings.bytesToString(mac);
			settings.cloudRecordButton.setVisibility(View.VISIBLE);
			break;

		case -16776949:
			// Reply layout: the manufacturer in bytes 0..59, the model in bytes 60..89 and the
			// firmware in bytes 90..109.
			byte[] mfgBytes = new byte[60];
			final byte[] modelBytes = new byte[30];
			final byte[] firmwareBytes = new byte[20];
			System.arraycopy(data, 0, mfgBytes, 0, 60);
			System.arraycopy(data, 60, modelBytes, 0, 30);
			System.arraycopy(data, 90, firmwareBytes, 0, 20);
			final String mfg = CameraSettings.bytesToString(mfgBytes);
			final String model = CameraSettings.bytesToString(modelBytes);
			final String firmware = CameraSettings.bytesToString(firmwareBytes);
			settings.camera.setModel(model);
			settings.camera.setFirmware(firmware);
			Log.d("IOTCamViewer", "Get SYSINFO: mfg=" + mfg+", model="+settings.camera.getModel()+", firmware="+settings.camera.getFirmware());

			// The match ignores letter case and stops at the first hit.
			for (final String manufacturer : AppPaths.MANUFACTURERS)
				if (manufacturer.equalsIgnoreCase(mfg)) {
					settings.camera.markSupported();
					break;
				}
			// For an unsupported camera, enableButtons is not called and the chain ends here by
			// hiding the progress indicator.
			if (settings.camera.isSupported()) {
				settings.enableButtons();
				settings.camera.sendIOCtrl(0, -16777198, //
						AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
				// The extra request, whose reply shows the cloud-record button, is sent only for
				// model IP2110.
				if (settings.camera.getModel().equals("IP2110"))
					settings.camera.sendIOCtrl(0, -16777176,
							AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
			} else
				settings.hideProgress();
			break;

		}

		super.handleMessage(msg);
	}
}
