package com.tutk.P2PCam264;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlChannelReq;
import com.tutk.IOTC.Packet;

import tw.com.px.hdmommycan.R;

/** Reads the camera's motion sensitivity (806 -> 807) and sets it (804 -> 805). */
public class MotionDetection extends CameraScreen {
	SeekBar seekBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!setup(R.layout.motion_detection, "key_uuid", "key_uid"))
			return;
		seekBar = (SeekBar) findViewById(R.id.motion_detection_seekbar);
		camera.sendIOCtrl(0, 806, SMsgAVIoctrlChannelReq.parseContent(0, 0));
		setProgressVisible(true);
	}

	public void confirm(View v) {
		camera.sendIOCtrl(0, 804, SMsgAVIoctrlChannelReq.parseContent(0, seekBar.getProgress()));
		setProgressVisible(true);
	}

	@Override
	public boolean handleMessage(Message msg) {
		byte[] data = msg.getData().getByteArray("data");
		setProgressVisible(false);
		if (msg.what == 807)
			seekBar.setProgress(Packet.byteArrayToInt_Little(data, 4));
		else if (msg.what == 805) {
			if (Packet.byteArrayToInt_Little(data) == 0)
				finish();
			else
				ToastHelper.makeText(this, R.string.screens_set_warning).show();
		}
		return true;
	}
}
