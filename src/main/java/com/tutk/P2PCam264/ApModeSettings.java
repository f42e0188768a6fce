/*
 * Lists the Wi-Fi access points found by a scan, lets the user pick one and enter its password and
 * a name, and saves the camera reached in AP mode to the local camera database. Each time the
 * screen resumes it asks ConnectionManager to scan, to fetch device info and to check the
 * connection. Each request carries a message from ApModeHandler, and a progress overlay stays up
 * meanwhile. The fields scannedAps, deviceUid, deviceNickname and scanFinished hold what
 * showAccessPointList, addCameraFromAp and onResume read. A tap on a row sets selectedAp, which
 * addCameraFromAp later needs for the SSID.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.tutk.P2PCam264.settings.AccessPoint;
import com.tutk.P2PCam264.settings.ConnectionManager;

import java.util.ArrayList;

import tw.com.px.hdmommycan.R;

public class ApModeSettings extends Activity implements View.OnTouchListener, AdapterView.OnItemClickListener {
	private ViewGroup progressContainer;
	ListView apListView;
	ApListAdapter apAdapter;
	ArrayList scannedAps;
	Handler handler;
	/**
	 * Once true, onResume stops starting new scans; only markScanFinished sets it.
	 */
	boolean scanFinished = false;
	AccessPoint selectedAp;
	String deviceUid;
	String deviceNickname;

	final void setProgressVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the overlay takes no layout space while hidden.
		progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	void markScanFinished() {
		scanFinished = true;
	}

	void showAccessPointList() {
		// A null or empty list leaves any previous adapter and click listener in place.
		if (scannedAps != null && scannedAps.size() > 0) {
			apAdapter = new ApListAdapter(this, this, scannedAps);
			apListView.setAdapter(apAdapter);
			apListView.setOnItemClickListener(this);
		}
	}

	// Adds the camera found in AP mode unless its UID is already in the list.
	void addCameraFromAp() {
		String nickname = deviceNickname;
		String uid = deviceUid;

		// The match ignores case, and a match returns before anything is saved or any result is
		// set.
		for (CameraDevice cameraDevice : MainActivity.cameraList) {
			if (uid.equalsIgnoreCase(cameraDevice.getUid()))
				return;
		}

		// Stores empty device name and password fields, with "admin" as both viewing account and
		// viewing password.
		long id = new CameraDbHelper(this).addDevice(nickname, uid, "", "", "admin", "admin");
		ToastHelper.makeText(this, getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
		Bundle bundle = new Bundle();
		bundle.putLong("db_id", id);
		bundle.putString("dev_nickname", nickname);
		bundle.putString("dev_uid", uid);
		bundle.putString("dev_name", "");
		bundle.putString("dev_pwd", "");
		bundle.putString("view_acc", "admin");
		bundle.putString("view_pwd", "admin");
		bundle.putString("ip", "");
		bundle.putInt("video_quality", 0);
		bundle.putInt("camera_channel", 0);
		// selectedAp must already be set by onItemClick; the bundle adds its SSID to the same keys
		// CameraAdd returns.
		bundle.putString("ssid", selectedAp.getSsid());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// The result is set but the activity is not finished here.
		setResult(RESULT_OK, intent);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_mode_settings);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		apListView = (ListView) findViewById(R.id.ap_mode_settings_ap_list);
		progressContainer = (ViewGroup) findViewById(R.id.ap_mode_settings_progressbar_container);
		// onTouch returns true, so the visible overlay swallows touches meant for the list beneath
		// it.
		progressContainer.setOnTouchListener(this);

		if (handler == null)
			handler = new ApModeHandler(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Only rows on screen have child views, and child index = position - first visible. For
		// example, with first visible row 3 and old selection 5, child 2 is cleared.
		int firstPos = apListView.getFirstVisiblePosition();
		int lastPos = apListView.getLastVisiblePosition();

		int oldPosition = apAdapter.getSelected();
		if (oldPosition >= firstPos && oldPosition <= lastPos)
			apListView.getChildAt(oldPosition - firstPos).setBackgroundColor(getResources().getColor(R.color.transparent));
		view.setBackgroundColor(getResources().getColor(R.color.half_transparent));
		apAdapter.setSelected(position);
		// Kept for addCameraFromAp, which reads its SSID.
		selectedAp = apAdapter.getEntry(position);

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.passwd_name_input, null);

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setView(dialogView);

		EditText passwordEdit = (EditText) dialogView.findViewById(R.id.passwd_input_edittext);
		CheckBox showPasswordCheck = (CheckBox) dialogView.findViewById(R.id.show_passwd_checkbox);
		EditText nameEdit = (EditText) dialogView.findViewById(R.id.name_input_edittext);

		// The checkbox switches the password field between hidden and plain text.
		showPasswordCheck.setOnCheckedChangeListener(new PasswordVisibilityListener(this, passwordEdit));

		// OK hands the name and password fields to ApModeSaveListener, and Cancel goes to
		// ApCancelListener.
		ad.setPositiveButton(R.string.ok, new ApModeSaveListener(this, nameEdit, passwordEdit))
				.setNegativeButton(R.string.cancel, new ApCancelListener(this));

		ad.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each request uses its own message code (10000 scan, 10001 device info, 10002
		// connection), so the handler can tell the replies apart. The flags skip work already done
		// when the screen resumes again.
		if (!scanFinished)
			ConnectionManager.getInstance().startScan(handler.obtainMessage(10000));

		if (deviceUid == null)
			ConnectionManager.getInstance().requestDeviceInfo(handler.obtainMessage(10001));

		// The connection check and the overlay happen on every resume.
		ConnectionManager.getInstance().checkConnection(handler.obtainMessage(10002));
		setProgressVisible(true);
	}
}
