/*
 * The launcher screen. It rebuilds the static parallel lists cameraList and cameraInfoList from
 * the database on create, connects each camera, and shows each camera's nickname and online state.
 * Taps open CameraSettings for a result; long presses open AdvancedSettingActivity. onCreate also
 * replaces the ApiClient, registers a push token once if none is stored, and then syncs. Results
 * add a new camera, or reconnect the camera whose settings were open. Connection callbacks update
 * each camera's online flag.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.PushRegistration;
import tw.com.px.hdmommycan.IOTCamViewer;
import tw.com.px.hdmommycan.R;

/**
 * The launcher: lists the stored cameras, connects each, and opens their settings; the lists are what every screen
 * searches for its camera.
 */
public class MainActivity extends Activity implements IRegisterIOTCListener, View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Parallel to cameraInfoList: addCamera appends to both, so index i of one list describes the
	 * same camera as index i of the other.
	 */
	public static List<CameraDevice> cameraList = new ArrayList<>();
	public static List<CameraInfo> cameraInfoList = new ArrayList<>();
	/**
	 * Static, so a recreated activity can quit the previous client's thread before replacing it.
	 */
	static ApiClient apiClient;
	private static final int requestAddDevice = 0;
	private static final int requestSettings = 1;
	private ArrayAdapter<String> adapter;
	/**
	 * Identifies which camera's settings were opened, so the result can be matched without relying
	 * on positions.
	 */
	private String settingsUuid;

	static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence button) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ListView list = (ListView) findViewById(R.id.main_camera_list);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setEmptyView(findViewById(R.id.main_empty));
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		findViewById(R.id.main_add).setOnClickListener(this);

		// Cameras left over from a previous instance are disconnected before the lists are cleared
		// and rebuilt.
		for (CameraDevice camera : cameraList)
			camera.disconnect();
		cameraList.clear();
		cameraInfoList.clear();
		Cursor cursor = new CameraDbHelper(this).getDatabase().query("device",
				new String[] { "_id", "dev_nickname", "dev_uid", "view_acc", "view_pwd", "dev_ip" }, null, null, null, null, "_id");
		while (cursor.moveToNext())
			addCamera(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
		cursor.close();
		refreshList();

		IOTCamViewer app = (IOTCamViewer) getApplication();
		if (apiClient != null)
			apiClient.quit();
		apiClient = new ApiClient(app);
		String regId = app.loadRegId();
		// An empty stored id means no registration has happened yet. It is registered and saved
		// once, but sync runs on every create.
		if (regId.isEmpty()) {
			regId = PushRegistration.register();
			app.saveRegId(regId);
			apiClient.register(regId);
		}
		apiClient.sync(regId);
	}

	private void addCamera(long dbId, String nickname, String uid, String account, String password, String ip) {
		CameraInfo info = new CameraInfo();
		info.dbId = dbId;
		// A fresh random id on each run, never stored. It links a CameraInfo to its CameraDevice
		// and is the key the other screens search for.
		info.uuid = UUID.randomUUID().toString();
		info.uid = uid;
		info.nickName = nickname;
		info.viewAccount = account;
		info.viewPassword = password;
		CameraDevice camera = new CameraDevice(info.uuid, uid, account, password, ip);
		camera.registerIOTCListener(this);
		cameraInfoList.add(info);
		cameraList.add(camera);
		// Connects right away. The online flag is set later, by receiveChannelInfo.
		camera.connectAndStart();
	}

	private void refreshList() {
		adapter.clear();
		for (CameraInfo info : cameraInfoList)
			adapter.add(info.nickName + " - " + getString(info.online ? R.string.main_online : R.string.main_offline));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes because other screens change CameraInfo fields in place while this screen is
		// hidden.
		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (CameraDevice camera : cameraList)
			camera.unregisterIOTCListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(this, AddDeviceActivity.class), requestAddDevice);
	}

	private Intent cameraIntent(Class<?> screen, int position) {
		CameraInfo info = cameraInfoList.get(position);
		return new Intent(this, screen).putExtra("dev_uuid", info.uuid).putExtra("dev_uid", info.uid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		settingsUuid = cameraInfoList.get(position).uuid;
		startActivityForResult(cameraIntent(CameraSettings.class, position), requestSettings);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(cameraIntent(AdvancedSettingActivity.class, position));
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestAddDevice && resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			String uid = bundle.getString("dev_uid");
			String ip = bundle.getString("ip");
			// Only a non-empty address is stored. setLanAddress only updates an existing row with
			// that UID; it never inserts one.
			if (!TextUtils.isEmpty(ip))
				new CameraDbHelper(this).setLanAddress(uid, ip);
			addCamera(bundle.getLong("db_id"), bundle.getString("dev_nickname"), uid, bundle.getString("view_acc"), bundle.getString("view_pwd"), ip);
			// Tells the push server to map the new UID.
			apiClient.mapUid(uid);
		} else if (requestCode == requestSettings && (resultCode == 90001 || resultCode == 90002)) {
			for (int i = 0; i < cameraInfoList.size(); i++)
				if (cameraInfoList.get(i).uuid.equals(settingsUuid)) {
					// Shown as offline until receiveChannelInfo reports connected again. The
					// channel is stopped and the camera disconnected before connectAndStart begins
					// again.
					cameraInfoList.get(i).online = false;
					cameraList.get(i).stop(0);
					cameraList.get(i).disconnect();
					cameraList.get(i).connectAndStart();
				}
		}
		refreshList();
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// The camera's position in cameraList gives its CameraInfo at the same index. A camera not
		// in the list is ignored.
		int index = cameraList.indexOf(camera);
		if (index >= 0) {
			// Any state other than CONNECTED counts as offline.
			cameraInfoList.get(index).online = resultCode == Camera.CONNECTION_STATE_CONNECTED;
			refreshList();
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}
}
