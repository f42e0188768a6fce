/*
 * Shows and changes a camera's advanced settings through IO control messages. onCreate finds the
 * CameraInfo and CameraDevice in MainActivity's static lists by uuid and uid, registers as their
 * listener, and sends a batch of get requests on channel 0. Replies arrive in receiveIOCtrlData.
 * Two reply types are handled there directly; every other reply is queued to
 * AdvancedSettingHandler. Spinner changes are applied one message later through handler.post, and
 * are sent only once the camera has reported the setting's current value. Static members let other
 * classes reach the open screen.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlChannelReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSBTReq;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.px.hdmommycan.R;

/**
 * Advanced settings of one camera (dev_uuid/dev_uid): every value is asked on create, replies go to handler,
 * and a user's spinner change is sent with its set request.
 */
public class AdvancedSettingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, IRegisterIOTCListener {
	/**
	 * Static, so its contents outlive any one screen. The wifi dialog lists its entries in order
	 * and looks them up by spinner position.
	 */
	static final List<AVIOCTRLDEFs.SWifiAp> wifiApList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
	/**
	 * Read by onPasswordChanged, so it must be assigned before that call.
	 */
	static String newPassword;
	/**
	 * Set in onCreate. onDestroy clears it only if it still points at this instance, so an older
	 * screen being destroyed does not wipe a newer screen's reference.
	 */
	private static AdvancedSettingActivity current;
	/**
	 * Maps the motion spinner position to the value sent. For example, position 2 sends 50.
	 */
	private static final int[] MOTION_LEVELS = {0, 25, 50, 75, 100};

	CameraDevice camera;
	CameraInfo deviceInfo;
	TextView deviceIdText, channelText, hardwareVersionText, storageSizeText, storageSpaceText, wifiSsidText, wifiStatusText;
	Spinner recordModeSpinner, videoQualitySpinner, motionSensitivitySpinner, videoFlipSpinner, environmentSpinner, awbSpinner;
	Button wifiButton, cloudRecordButton;
	private Button formatButton;
	/**
	 * -1 means the camera has not yet reported that value, and apply ignores spinner events for it
	 * until then. awbIndex has no such marker and starts at 0.
	 */
	int recordMode = -1, videoQuality = -1, motionSensitivity = -1, videoFlip = -1, environmentMode = -1, awbIndex, storageSize;
	String[] awbModes;
	boolean wifiStatusReceived;
	private String macAddress;
	final AdvancedSettingHandler handler = new AdvancedSettingHandler(this);

	/**
	 * Each byte becomes one char, with no charset decoding, up to the first zero byte or the end
	 * of the array. For example, {'a','b',0,'c'} gives "ab".
	 */
	static String bytesToString(byte[] data) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < data.length && data[i] != 0; i++)
			builder.append((char) data[i]);
		return builder.toString();
	}

	static String channelName(int channel) {
		return String.valueOf(channel);
	}

	/**
	 * Writes newPassword to the open screen's CameraInfo, to its CameraDevice, and to the database
	 * row for its UID. Nothing happens if no screen is open or its CameraInfo was not found.
	 */
	static void onPasswordChanged() {
		AdvancedSettingActivity activity = current;
		if (activity == null || activity.deviceInfo == null)
			return;
		activity.deviceInfo.viewPassword = newPassword;
		if (activity.camera != null)
			activity.camera.setPassword(newPassword);
		CameraDbHelper db = new CameraDbHelper(activity);
		// updateDevice also overwrites the nickname, so the current one is passed in to keep it.
		db.updateDevice(activity.deviceInfo.uid, activity.deviceInfo.nickName, newPassword);
		db.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_settings);
		current = this;
		Bundle extras = getIntent().getExtras();
		// Both extras must be present, because the loops below call equalsIgnoreCase on them.
		String uuid = extras.getString("dev_uuid");
		String uid = extras.getString("dev_uid");
		// Both uuid and uid must match, ignoring case. With no match, deviceInfo stays null, which
		// onPasswordChanged checks for.
		for (CameraInfo info : MainActivity.cameraInfoList)
			if (uuid.equalsIgnoreCase(info.uuid) && uid.equalsIgnoreCase(info.uid)) {
				deviceInfo = info;
				break;
			}
		for (CameraDevice dev : MainActivity.cameraList)
			if (uuid.equalsIgnoreCase(dev.getUuid()) && uid.equalsIgnoreCase(dev.getUid())) {
				camera = dev;
				break;
			}

		deviceIdText = (TextView) findViewById(R.id.adv_device_id);
		channelText = (TextView) findViewById(R.id.adv_channel);
		hardwareVersionText = (TextView) findViewById(R.id.adv_hardware_version);
		storageSizeText = (TextView) findViewById(R.id.adv_storage_size);
		storageSpaceText = (TextView) findViewById(R.id.adv_storage_space);
		wifiSsidText = (TextView) findViewById(R.id.adv_wifi_ssid);
		wifiStatusText = (TextView) findViewById(R.id.adv_wifi_status);
		awbModes = getResources().getStringArray(R.array.adv_awb_modes);
		// All spinners except white balance start disabled.
		recordModeSpinner = spinner(R.id.adv_record_mode, false);
		videoQualitySpinner = spinner(R.id.adv_video_quality, false);
		motionSensitivitySpinner = spinner(R.id.adv_motion_sensitivity, false);
		videoFlipSpinner = spinner(R.id.adv_video_flip, false);
		environmentSpinner = spinner(R.id.adv_environment, false);
		awbSpinner = spinner(R.id.adv_awb, true);
		wifiButton = button(R.id.adv_wifi);
		formatButton = button(R.id.adv_format);
		cloudRecordButton = button(R.id.adv_cloud_record);
		findViewById(R.id.adv_security_code).setOnClickListener(new SecurityCodeClickListener(this));

		// Without a matching device, the widgets are shown, but no listener is registered and no
		// request is sent.
		if (camera == null)
			return;
		formatButton.setEnabled(true);
		camera.registerIOTCListener(this);
		// While the model is unknown, device info is requested first. Its reply (type -16776949)
		// stores the model and only then asks for the MAC, because supportsCloudRecord depends on
		// the model.
		if (camera.getModel().isEmpty())
			camera.sendIOCtrl(0, -16777205, SMsgAVIoctrlSBTReq.parseContent(0));
		else
			askMacAddress();
		// Nine get requests, each on channel 0 with value 0. Their replies reach the handler
		// through receiveIOCtrlData.
		for (int type : new int[] {816, 786, 802, 806, 832, 836, 866, 882, 928})
			camera.sendIOCtrl(0, type, SMsgAVIoctrlChannelReq.parseContent(0, 0));
	}

	/**
	 * Only a camera for which supportsCloudRecord returns true is asked; otherwise macAddress
	 * stays null.
	 */
	private void askMacAddress() {
		if (camera.supportsCloudRecord())
			camera.sendIOCtrl(0, -16777176, SMsgAVIoctrlSBTReq.parseContent(0));
	}

	private Spinner spinner(int id, boolean enabled) {
		Spinner spinner = (Spinner) findViewById(id);
		spinner.setEnabled(enabled);
		spinner.setOnItemSelectedListener(this);
		return spinner;
	}

	private Button button(int id) {
		Button button = (Button) findViewById(id);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued replies and posted apply calls so that none of them runs after the screen
		// is gone.
		handler.removeCallbacksAndMessages(null);
		if (camera != null)
			camera.unregisterIOTCListener(this);
		if (current == this)
			current = null;
	}

	@Override
	public void onClick(View v) {
		if (v == wifiButton) {
			View view = getLayoutInflater().inflate(R.layout.advanced_wifi, null);
			final Spinner ssids = (Spinner) view.findViewById(R.id.adv_wifi_ap);
			final EditText password = (EditText) view.findViewById(R.id.adv_wifi_password);
			List<String> names = new ArrayList<String>();
			for (AVIOCTRLDEFs.SWifiAp ap : wifiApList)
				names.add(bytesToString(ap.ssid));
			ssids.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
			new AlertDialog.Builder(this).setTitle(R.string.adv_wifi).setView(view).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					int position = ssids.getSelectedItemPosition();
					// An empty spinner reports -1. This check also rejects any position beyond the
					// current list.
					if (position < 0 || position >= wifiApList.size())
						return;
					AVIOCTRLDEFs.SWifiAp ap = wifiApList.get(position);
					// The password is encoded with the platform's default charset.
					byte[] secret = password.getText().toString().getBytes();
					camera.sendIOCtrl(0, 834, AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(ap.ssid, secret, ap.mode, ap.enctype));
					wifiStatusReceived = false;
				}).show();
		} else if (v == formatButton) {
			new AlertDialog.Builder(this).setMessage(R.string.adv_format_confirm).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> camera.sendIOCtrl(0, 896, SMsgAVIoctrlChannelReq.parseContent(0, 0))).show();
		} else if (v == cloudRecordButton) {
			// Opens the cloud-record registration page in a browser, passing the MAC received
			// earlier.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example:8080/csr_mobile_client_web/CustIpCamAction.do?method=initReg&macAddr=" + macAddress)));
		}
	}

	// Decided after the current message: the handler stores each value right after selecting it.
	@Override
	public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
		// Nothing is posted without a camera. Posting defers apply until after the current
		// message, so it compares against values the handler has just stored.
		if (camera != null)
			handler.post(() -> apply(parent, position));
	}

	/**
	 * Only the first branch whose spinner matches is taken. Each branch sends only when the
	 * current value is known and differs, and the assignment inside the argument records the new
	 * value before sending. For example, videoQuality 1 and spinner position 2 sends 3, because
	 * quality is the position plus one.
	 */
	private void apply(AdapterView<?> parent, int position) {
		if (parent == recordModeSpinner && recordMode >= 0 && position != recordMode)
			set(788, recordMode = position);
		else if (parent == videoQualitySpinner && videoQuality >= 0 && position + 1 != videoQuality)
			set(800, videoQuality = position + 1);
		else if (parent == motionSensitivitySpinner && motionSensitivity >= 0 && position != motionSensitivity)
			set(804, MOTION_LEVELS[motionSensitivity = position]);
		else if (parent == videoFlipSpinner && videoFlip >= 0 && position != videoFlip)
			set(880, videoFlip = position);
		else if (parent == environmentSpinner && environmentMode >= 0 && position != environmentMode)
			set(864, environmentMode = position);
		else if (parent == awbSpinner && position != awbIndex)
			camera.sendIOCtrl(0, 944, AVIOCTRLDEFs.SMsgAVIoctrlTextReq.parseContent(awbModes[awbIndex = position]));
	}

	/**
	 * Every set request goes on channel 0, with the value as parseContent's second argument.
	 */
	private void set(int type, int value) {
		camera.sendIOCtrl(0, type, SMsgAVIoctrlChannelReq.parseContent(0, value));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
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
	public void receiveIOCtrlData(Camera sender, int avChannel, int type, byte[] data) {
		if (sender != camera)
			return;
		// The MAC reply is stored here and is not passed to the handler.
		if (type == -16777176) {
			macAddress = bytesToString(data);
			return;
		}
		if (type == -16776949) {
			// copyOfRange's end is exclusive, so bytes 60 to 89 are read, stopping early at a zero
			// byte.
			camera.setModel(bytesToString(Arrays.copyOfRange(data, 60, 90)));
			askMacAddress();
			return;
		}
		// Every other reply becomes a Message with what set to the type, and the channel and raw
		// bytes in its Bundle.
		Bundle bundle = new Bundle();
		bundle.putInt("avChannel", avChannel);
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage(type);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}
}
