/*
 * Applies results posted to the VoxDetection screen, where arg1 0 means success. Progress is
 * hidden for each message first, then the matching view is updated or a toast is shown.
 */
package com.tutk.P2PCam264;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import tw.com.px.hdmommycan.R;

final class VoxResultHandler extends Handler {
	
	final VoxDetection detection;
	
	VoxResultHandler(VoxDetection detection) {
		super();
		this.detection = detection;
	}

	@Override
    public final void handleMessage(Message msg) {
		detection.setProgressVisible(false);
		
		switch (msg.what) {
		case 10000:	// SD card status
			if (msg.arg1 == 0) {
				detection.recordButton.setVisibility(View.VISIBLE);
			} else {
				detection.recordButton.setVisibility(View.INVISIBLE);
			}
			break;
		
		case 10001:	// detection sensitivity query
			if (msg.arg1 == 0) {
				// obj must be an Integer here; the cast unboxes it for the seek bar.
				int value = (Integer)msg.obj;
				detection.seekBar.setProgress(value);
			}
			break;
			
		case 10002:	// set detection
			if (msg.arg1 == 0) 
				detection.finish();
			else
				ToastHelper.makeText(detection, R.string.vox_detection_set_warnning).show();
			break;
			
		case 10003:	// alarm voice upload
			if (msg.arg1 == 0) 
				ToastHelper.makeText(detection, R.string.vox_detection_upload_success_msg).show();
			else {
				// -403 shows the no-SD-card warning, and any other non-zero code shows the generic
				// upload failure.
				if (-403 == msg.arg1)
					ToastHelper.makeText(detection, R.string.no_sdcard_warnning).show();
				else
					ToastHelper.makeText(detection, R.string.vox_detection_upload_fail_msg).show();
			}
			break;
		}
    }
}
