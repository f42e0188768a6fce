package com.tutk.P2PCam264;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlPlayRecordReq;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

import tw.com.px.hdmommycan.R;

/** The event list where a tap plays that recording (794 -> 795) and shows the frames that arrive. */
public class PlaybackListActivity extends EventListActivity implements AdapterView.OnItemClickListener {
	private ImageView frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		frame = (ImageView) findViewById(R.id.event_list_frame);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		camera.sendIOCtrl(channel, 794, SMsgAVIoctrlPlayRecordReq.parseContent(channel, 1, times.get(position)));
		setProgressVisible(true);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 795 && Packet.byteArrayToInt_Little(msg.getData().getByteArray("data"), 4) != 0) {
			setProgressVisible(false);
			ToastHelper.makeText(this, R.string.event_list_play_failed).show();
		}
		return super.handleMessage(msg);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera == this.camera)
			runOnUiThread(() -> {
				setProgressVisible(false);
				frame.setImageBitmap(bmp);
				frame.setVisibility(View.VISIBLE);
			});
	}
}
