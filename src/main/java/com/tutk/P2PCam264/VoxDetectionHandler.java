/*
 * Handles camera IO-control replies for the VoxDetection screen, reading the Bundle's "data"
 * bytes. A set reply closes the screen or warns, a status reply shows or hides the record button,
 * and a sensitivity reply moves the seek bar.
 */
package com.tutk.P2PCam264;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tutk.IOTC.Packet;

import tw.com.px.hdmommycan.R;

final class VoxDetectionHandler extends Handler {

	final VoxDetection detection;
	
	VoxDetectionHandler(VoxDetection detection) {
		super();
		this.detection = detection;
	}

	@Override
    public final void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		byte[] data = bundle.getByteArray("data");
		
		switch (msg.what) {
		case -16777202:	// set detection response
			int result = Packet.byteArrayToInt_Little(data);
			if (result == 0) {
				detection.finish();
				detection.setProgressVisible(false);
			} else {
				ToastHelper.makeText(detection, R.string.vox_detection_set_warnning).show();
				detection.setProgressVisible(false);
			}
			break;
			
		case -16777198:	// device status response
			// The status text is taken from the first 10 bytes, so data must be at least that
			// long; "0M" hides recording, and any other text shows it only when the device has a
			// uid.
			byte[] tempData = new byte[10];
			System.arraycopy(data, 0, tempData, 0, 10);
			String sdCardStatus = VoxDetection.bytesToString(tempData);
			if ("0M".equalsIgnoreCase(sdCardStatus)) {
				detection.recordButton.setVisibility(View.INVISIBLE);
			} else if (!TextUtils.isEmpty(detection.device.getUid())) 
				detection.recordButton.setVisibility(View.VISIBLE);
			
			break; 
			
		case -16777194:	// detection sensitivity response
			detection.seekBar.setProgress(Packet.byteArrayToInt_Little(data));
			detection.setProgressVisible(false);
			break;
		}
		
		super.handleMessage(msg);
    }
}
