/*
 * After CameraScreen.setup succeeds, sends request 792 for the channel and shows progress.
 * handleMessage waits for reply 793, hides the progress, and parses the reply. A little-endian
 * count comes first at offset 0, then 8 bytes per event: the time at 4+8i and the type at 8+8i.
 */
package com.tutk.P2PCam264;

import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlChannelReq;
import com.tutk.IOTC.Packet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.com.px.hdmommycan.R;

/** Lists the events the camera recorded (792 -> 793: count, then time and type per event). */
public class EventListActivity extends CameraScreen {
	int channel;
	ListView list;
	/**
	 * Kept parallel to the adapter rows, so row i has time times.get(i).
	 */
	final List<Integer> times = new ArrayList<>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!setup(R.layout.event_list, "dev_uuid", "dev_uid"))
			return;
		setTitle(getIntent().getStringExtra("dev_nickname"));
		channel = getIntent().getIntExtra("camera_channel", 0);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		list = (ListView) findViewById(R.id.event_list);
		list.setAdapter(adapter);
		camera.sendIOCtrl(channel, 792, SMsgAVIoctrlChannelReq.parseContent(channel, 0));
		setProgressVisible(true);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Other types return false, so Handler falls back to its own handleMessage.
		if (msg.what != 793)
			return false;
		setProgressVisible(false);
		byte[] data = msg.getData().getByteArray("data");
		String[] types = getResources().getStringArray(R.array.event_types);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// The count is taken as given, so data must hold 4+8*count bytes. For example, the second
		// event (i=1) reads its time at 12 and its type at 16.
		for (int i = 0, count = Packet.byteArrayToInt_Little(data); i < count; i++) {
			int time = Packet.byteArrayToInt_Little(data, 4 + 8 * i), type = Packet.byteArrayToInt_Little(data, 8 + 8 * i);
			times.add(time);
			// The time is in seconds and is scaled to milliseconds, then formatted in the device's
			// time zone. A type of 0 or one outside the array uses label 0.
			adapter.add(format.format(new Date(time * 1000L)) + "  " + types[type > 0 && type < types.length ? type : 0]);
		}
		return true;
	}
}
