/*
 * Settings screen for one camera, found by matching both uuid and uid in MainActivity's camera
 * lists. The activity registers as that camera's IOTC listener. All option buttons start disabled,
 * and if the camera is online the progress overlay is shown. If a host is known, ConnectionManager
 * first fetches the time zone with a reply to handler (10005); otherwise refreshStatus runs at
 * once, enabling the buttons and sending status requests. Camera replies reach receiveIOCtrlData
 * and are passed to messageHandler keyed by command type; that handler also runs the 25-second
 * overlay timeout and the delayed reconnect. Sub-screens started for a result either hand result
 * codes 90001 or 90002 back to the caller or make this screen reconnect the camera.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSBTReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlTimeZone;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.settings.ConnectionManager;
import com.tutk.P2PCam264.settings.RecordState;

import java.util.TimeZone;

import tw.com.px.hdmommycan.IOTCamViewer;
import tw.com.px.hdmommycan.R;

public class CameraSettings extends Activity implements View.OnTouchListener, View.OnClickListener, IRegisterIOTCListener {
	int pendingResolution;
	int recordResolution;
	/**
	 * Chooses what the record button does; values other than START and STOP fall through the
	 * switch with no action.
	 */
	RecordState recordState;
	/**
	 * Appended as a query parameter to the page the cloud record button opens in a browser.
	 */
	String macAddress;
	CameraDevice camera;
	CameraInfo cameraInfo;
	ImageButton cloudRecordButton;
	ImageButton recordButton;
	private ImageButton motionButton;
	private ImageButton voxButton;
	private ImageButton videoSettingButton;
	private ImageButton eventListButton;
	private ImageButton deleteButton;
	private ImageButton reconnectButton;
	private ImageButton changeNameButton;
	private ImageButton networkButton;
	private ImageButton replayButton;
	private ImageButton timezoneButton;

	private View horizontalSpace1;
	private View horizontalSpace2;
	private View horizontalSpace3;
	private View horizontalSpace4;
	private View horizontalSpace5;
	private View horizontalSpace6;
	private View verticalSpace1;
	private View verticalSpace2;
	private View verticalSpace3;
	private View verticalSpace4;
	private View verticalSpace5;
	private ViewGroup progressContainer;
	/**
	 * These three request codes tell the sub-screen results apart in onActivityResult.
	 */
	private final int requestNetworkSettings = 0;
	private final int requestChangeName = 1;
	private final int requestVideoSettings = 2;
	/**
	 * Receives ConnectionManager replies: 10005 for reading the time zone and 10006 for setting
	 * it.
	 */
	private Handler handler;
	/**
	 * Receives the camera's IO control replies and also runs the overlay timeout and the delayed
	 * reconnect.
	 */
	private Handler messageHandler = new CameraRecordHandler(this);

	/**
	 * Posted 25 seconds after the overlay is shown, so the overlay cannot stay up forever.
	 */
	private Runnable hideProgressTask = new TimeoutRunnable(this);

	// Reads a zero-terminated byte array as a string.
	static String bytesToString(byte[] data) {
		StringBuilder builder = new StringBuilder();
		// Stops at the first zero byte or the array end, whichever comes first, so {0x41, 0x42, 0,
		// 0x43} gives "AB". Each byte maps to one char, so multi-byte text is not decoded.
		for (int i = 0; i < data.length && data[i] != 0; i++) {
			builder.append((char) data[i]);
		}
		return builder.toString();
	}

	final void enableButtons() {
		if (!TextUtils.isEmpty(camera.getIpAddress()) && !"0.0.0.0".equalsIgnoreCase(camera.getIpAddress())) {
			networkButton.setClickable(true);
			networkButton.setImageResource(R.drawable.x_btn_network);
		}

		if (!TextUtils.isEmpty(camera.getHost())) {
			timezoneButton.setClickable(true);
			timezoneButton.setImageResource(R.drawable.x_btn_timezone);
		}

		motionButton.setClickable(true);
		motionButton.setImageResource(R.drawable.x_btn_motion_detection);

		voxButton.setClickable(true);
		voxButton.setImageResource(R.drawable.x_btn_vox_detection);

		videoSettingButton.setClickable(true);
		videoSettingButton.setImageResource(R.drawable.x_btn_video_setting);

		replayButton.setClickable(true);
		replayButton.setImageResource(R.drawable.x_btn_replay);
	}

	final void setProgressVisible(boolean visible) {
		// Any pending timeout is cancelled first, so at most one is queued. Showing the overlay
		// re-arms the timer: shown at 0 s and again at 10 s, it hides at 35 s.
		if (hideProgressTask != null)
			messageHandler.removeCallbacks(hideProgressTask);

		progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

		if (visible)
			messageHandler.postDelayed(hideProgressTask, 25000L);
	}

	final void refreshStatus() {
		// A ready camera gets its buttons enabled and a status request, plus a second request when
		// the model is "IP2110". A camera that is not ready gets a different request instead.
		if (camera.isReady()) {
			enableButtons();
			camera.sendIOCtrl(0, -16777198, SMsgAVIoctrlSBTReq.parseContent(0));
			if (camera.getModel().equals("IP2110"))
				camera.sendIOCtrl(0, -16777176, SMsgAVIoctrlSBTReq.parseContent(0));
		} else {
			camera.sendIOCtrl(0, -16777205, SMsgAVIoctrlSBTReq.parseContent(0));
		}
	}

	void hideProgress() {
		setProgressVisible(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestNetworkSettings) {
			// Other result codes are ignored; on OK the data goes up with code 90002 and this
			// screen closes.
			if (resultCode == RESULT_OK) {
				setResult(90002, data); // network settings were changed
				finish();
			}
		} else if (requestCode == requestChangeName) {
			// After a name or password change that needs a reconnect, the new password is applied
			// before channel 0 is stopped and the session dropped. The camera then reconnects by
			// UID, restarts with the viewing credentials, and asks again for device info,
			// supported streams, audio output format and time zone.
			if (data != null && data.getBooleanExtra("key_need_reconnect", false) && camera != null) {
				camera.setPassword(cameraInfo.viewPassword);
				camera.stop(0);
				camera.disconnect();
				camera.connect(cameraInfo.uid);
				camera.start(0, cameraInfo.viewAccount, cameraInfo.viewPassword);
				camera.sendIOCtrl(0, 816, SMsgAVIoctrlDeviceInfoReq.parseContent());
				camera.sendIOCtrl(0, 808, SMsgAVIoctrlGetSupportStreamReq.parseContent());
				camera.sendIOCtrl(0, 810, SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
				camera.sendIOCtrl(0, 928, SMsgAVIoctrlTimeZone.parseContent());
			}
		} else if (requestCode == requestVideoSettings && data != null && data.getBooleanExtra("key_need_reconnect", false)) {
			// The reconnect runs after 22 s, which is before the 25 s timeout would hide the
			// overlay it shows.
			setProgressVisible(true);
			messageHandler.postDelayed(new ReconnectTask(this), 22000L);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(this.cloudRecordButton)) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse("http://portal.example:8080/csr_mobile_client_web/CustIpCamAction.do?method=initReg&macAddr=" + macAddress));
			startActivity(intent);
		} else if (v.equals(this.motionButton)) {
			Intent intent = new Intent(this, MotionDetection.class);
			intent.putExtra("key_uuid", cameraInfo.uuid);
			intent.putExtra("key_uid", cameraInfo.uid);
			startActivity(intent);
		} else if (v.equals(this.voxButton)) {
			Intent intent = new Intent(this, VoxDetection.class);
			intent.putExtra("key_uuid", cameraInfo.uuid);
			intent.putExtra("key_uid", cameraInfo.uid);
			startActivity(intent);
		} else if (v.equals(this.videoSettingButton)) {
			Intent intent = new Intent(this, VideoSettings.class);
			intent.putExtra("key_uuid", cameraInfo.uuid);
			intent.putExtra("key_uid", cameraInfo.uid);
			startActivityForResult(intent, requestVideoSettings);
		} else if (v.equals(this.eventListButton)) {
			// The event counter is reset before the event list opens.
			cameraInfo.eventCount = 0;
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putString("dev_uuid", cameraInfo.uuid);
			bundle.putString("dev_uid", cameraInfo.uid);
			bundle.putString("dev_nickname", cameraInfo.nickName);
			bundle.putString("view_acc", cameraInfo.viewAccount);
			bundle.putString("view_pwd", cameraInfo.viewPassword);
			bundle.putInt("camera_channel", cameraInfo.channelIndex);
			intent.putExtras(bundle);
			intent.setClass(this, EventListActivity.class);
			startActivity(intent);
		} else if (v.equals(this.deleteButton)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tips_remove_camera_confirm);
			builder.setPositiveButton(R.string.ok, new RemoveCameraConfirmListener(this))
					.setNegativeButton(R.string.cancel, new RemoveCameraCancelListener(this));

			builder.create().show();
		} else if (v.equals(this.reconnectButton)) {
			// Returns 90001 with no data and closes, leaving the reconnect to the caller.
			setResult(90001);
			finish();
		} else if (v.equals(this.recordButton)) {
			switch (recordState) {
			case START:
				// START sends a single request; STOP first asks in a dialog whether to record in
				// HD (RecordHdListener) or VGA (RecordConfirmListener).
				camera.sendIOCtrl(0, -16777204, SMsgAVIoctrlSBTReq.parseContent(0));
				break;

			case STOP:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.camera_settings_record_warnning);
				builder.setPositiveButton(R.string.camera_settings_record_hd_resolution, new RecordHdListener(this))
						.setNegativeButton(R.string.camera_settings_record_vga_resolution, new RecordConfirmListener(this));

				builder.create().show();
				break;
			}
		} else if (v.equals(this.changeNameButton)) {
			Intent intent = new Intent(this, ChangeNamePasswordActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("dev_uuid", cameraInfo.uuid);
			bundle.putString("dev_uid", cameraInfo.uid);
			intent.putExtras(bundle);
			startActivityForResult(intent, requestChangeName);
		} else if (v.equals(this.networkButton)) {
			Intent intent = new Intent(this, NetworkSettings.class);
			intent.putExtra("key_uuid", cameraInfo.uuid);
			intent.putExtra("key_uid", cameraInfo.uid);
			startActivityForResult(intent, requestNetworkSettings);
		} else if (v.equals(this.replayButton)) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putString("dev_uuid", cameraInfo.uuid);
			bundle.putString("dev_uid", cameraInfo.uid);
			bundle.putString("dev_nickname", cameraInfo.nickName);
			bundle.putString("view_acc", cameraInfo.viewAccount);
			bundle.putString("view_pwd", cameraInfo.viewPassword);
			bundle.putInt("camera_channel", cameraInfo.channelIndex);
			intent.putExtras(bundle);
			intent.setClass(this, PlaybackListActivity.class);
			startActivity(intent);
		} else if (v.equals(this.timezoneButton)) {
			// The raw offset in milliseconds is divided into whole hours, truncating toward zero,
			// and the sign is inverted. UTC+8 gives 28800000 / 3600000 = 8, so "GMT-8"; UTC+5:30
			// gives 5, so "GMT-5". Daylight saving is ignored, and %+d always prints a sign, as in
			// "GMT+0".
			int timezoneOffset = 0 - TimeZone.getDefault().getRawOffset() / 3600000;
			String tz = String.format("GMT%+d", timezoneOffset);
			ConnectionManager.getInstance().setTimeZone(handler.obtainMessage(10006), camera.getHost(), camera.getCredential(), tz);
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_settings);
		Bundle extras = getIntent().getExtras();
		String deviceUuid = extras.getString("dev_uuid");
		String deviceUid = extras.getString("dev_uid");

		// Both uuid and uid must match, case-insensitively. If nothing matches, the screen closes.
		for (CameraInfo info : MainActivity.cameraInfoList)
			if (deviceUuid.equalsIgnoreCase(info.uuid) && deviceUid.equalsIgnoreCase(info.uid)) {
				cameraInfo = info;
				break;
			}

		for (CameraDevice dev : MainActivity.cameraList)
			if (deviceUuid.equalsIgnoreCase(dev.getUuid()) && deviceUid.equalsIgnoreCase(dev.getUid())) {
				camera = dev;
				// Registered only once a match is found; onDestroy unregisters it.
				camera.registerIOTCListener(this);
				break;
			}
		// Both lookups must succeed before any view is touched; otherwise the screen closes at
		// once.
		if (cameraInfo == null || camera == null) {
			finish();
			return;
		}

		cloudRecordButton = (ImageButton) findViewById(R.id.settings_cloud_record);
		cloudRecordButton.setLayoutParams(IOTCamViewer.iconButtonParams);
		cloudRecordButton.setOnClickListener(this);

		LinearLayout.LayoutParams shortButtonParams = IOTCamViewer.shortButtonParams;

		motionButton = (ImageButton) findViewById(R.id.settings_motion_detection);
		motionButton.setLayoutParams(shortButtonParams);
		motionButton.setOnClickListener(this);

		voxButton = (ImageButton) findViewById(R.id.settings_vox_detection);
		voxButton.setLayoutParams(shortButtonParams);
		voxButton.setOnClickListener(this);

		videoSettingButton = (ImageButton) findViewById(R.id.settings_video_setting);
		videoSettingButton.setLayoutParams(shortButtonParams);
		videoSettingButton.setOnClickListener(this);

		eventListButton = (ImageButton) findViewById(R.id.settings_event_viewer);
		eventListButton.setLayoutParams(shortButtonParams);
		eventListButton.setOnClickListener(this);

		deleteButton = (ImageButton) findViewById(R.id.settings_delete);
		deleteButton.setLayoutParams(shortButtonParams);
		deleteButton.setOnClickListener(this);

		reconnectButton = (ImageButton) findViewById(R.id.settings_reconnect);
		reconnectButton.setLayoutParams(shortButtonParams);
		reconnectButton.setOnClickListener(this);

		recordButton = (ImageButton) findViewById(R.id.settings_record);
		recordButton.setLayoutParams(shortButtonParams);
		recordButton.setOnClickListener(this);

		changeNameButton = (ImageButton) findViewById(R.id.settings_change_name);
		changeNameButton.setLayoutParams(shortButtonParams);
		changeNameButton.setOnClickListener(this);

		networkButton = (ImageButton) findViewById(R.id.settings_network);
		networkButton.setLayoutParams(shortButtonParams);
		networkButton.setOnClickListener(this);

		replayButton = (ImageButton) findViewById(R.id.settings_replay);
		replayButton.setLayoutParams(shortButtonParams);
		replayButton.setOnClickListener(this);

		timezoneButton = (ImageButton) findViewById(R.id.settings_timezone);
		timezoneButton.setLayoutParams(shortButtonParams);
		timezoneButton.setOnClickListener(this);

		// The placeholder view gets button size so the grid rows line up.
		findViewById(R.id.settings_dummy).setLayoutParams(shortButtonParams);

		horizontalSpace1 = findViewById(R.id.settings_horizontal_space_1);
		horizontalSpace2 = findViewById(R.id.settings_horizontal_space_2);
		horizontalSpace3 = findViewById(R.id.settings_horizontal_space_3);
		horizontalSpace4 = findViewById(R.id.settings_horizontal_space_4);
		horizontalSpace5 = findViewById(R.id.settings_horizontal_space_5);
		horizontalSpace6 = findViewById(R.id.settings_horizontal_space_6);

		// Gaps are one twentieth of the button width and as tall as a button; a 200-pixel button
		// gives 10-pixel gaps.
		int horizontalSpaceSize = shortButtonParams.width / 20;

		LinearLayout.LayoutParams lp4HorizontalSpace = new LinearLayout.LayoutParams(horizontalSpaceSize, shortButtonParams.height);

		horizontalSpace1.setLayoutParams(lp4HorizontalSpace);
		horizontalSpace2.setLayoutParams(lp4HorizontalSpace);
		horizontalSpace3.setLayoutParams(lp4HorizontalSpace);
		horizontalSpace4.setLayoutParams(lp4HorizontalSpace);
		horizontalSpace5.setLayoutParams(lp4HorizontalSpace);
		horizontalSpace6.setLayoutParams(lp4HorizontalSpace);

		verticalSpace1 = findViewById(R.id.settings_vertical_space_1);
		verticalSpace2 = findViewById(R.id.settings_vertical_space_2);
		verticalSpace3 = findViewById(R.id.settings_vertical_space_3);
		verticalSpace4 = findViewById(R.id.settings_vertical_space_4);
		verticalSpace5 = findViewById(R.id.settings_vertical_space_5);

		// Vertical gaps are a fifth of the button height, so a 150-pixel button gives 30 pixels.
		int verticalSpaceSize = shortButtonParams.height / 5;
		LinearLayout.LayoutParams lp4VerticalSpace = new LinearLayout.LayoutParams(shortButtonParams.width, verticalSpaceSize);

		verticalSpace1.setLayoutParams(lp4VerticalSpace);
		verticalSpace2.setLayoutParams(lp4VerticalSpace);
		verticalSpace3.setLayoutParams(lp4VerticalSpace);
		verticalSpace4.setLayoutParams(lp4VerticalSpace);
		verticalSpace5.setLayoutParams(lp4VerticalSpace);

		progressContainer = (ViewGroup) findViewById(R.id.settings_progressbar_container);
		progressContainer.setOnTouchListener(this);

		if (handler == null)
			handler = new CameraSettingsHandler(this);

		// This is the starting disabled state that enableButtons later lifts; the cloud record
		// button stays hidden.
		cloudRecordButton.setVisibility(View.INVISIBLE);

		networkButton.setClickable(false);
		networkButton.setImageResource(R.drawable.btn_network_disabled);

		motionButton.setClickable(false);
		motionButton.setImageResource(R.drawable.btn_motion_detection_disabled);

		voxButton.setClickable(false);
		voxButton.setImageResource(R.drawable.btn_vox_detection_disabled);

		videoSettingButton.setClickable(false);
		videoSettingButton.setImageResource(R.drawable.btn_video_setting_disabled);

		recordButton.setClickable(false);
		recordButton.setImageResource(R.drawable.btn_record_disabled);

		replayButton.setClickable(false);
		replayButton.setImageResource(R.drawable.btn_replay_disabled);

		timezoneButton.setClickable(false);
		timezoneButton.setImageResource(R.drawable.btn_timezone_disabled);

		// An offline camera leaves every option disabled and shows no overlay.
		if (cameraInfo.online) {
			setProgressVisible(true);
			if (!TextUtils.isEmpty(camera.getHost()))
				ConnectionManager.getInstance().getTimeZone(handler.obtainMessage(10005), camera.getHost(), camera.getCredential());
			else
				refreshStatus();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// camera and progressContainer can still be null when onCreate closed early.
		// setProgressVisible(false) also cancels a pending timeout.
		if (camera != null)
			camera.unregisterIOTCListener(this);

		if (progressContainer != null)
			setProgressVisible(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The name is read again on every resume, so a name changed in a sub-screen shows on
		// return.
		if (!TextUtils.isEmpty(cameraInfo.nickName)) {
			TextView cameraNameText = (TextView) findViewById(R.id.settings_camera_name);
			cameraNameText.setText(cameraInfo.nickName);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Swallows touches on the overlay so the buttons beneath cannot be pressed while it is up.
		return true;
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
		// Events from other cameras are dropped by reference comparison. The channel and payload
		// go into a message whose what is the command type, so the work runs on messageHandler's
		// thread rather than the caller's.
		if (this.camera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);
			Message message = messageHandler.obtainMessage();
			message.what = type;
			message.setData(bundle);
			messageHandler.sendMessage(message);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}
}
