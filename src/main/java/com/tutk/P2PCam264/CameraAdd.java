/*
 * Adds a camera by UID, which arrives with an IP address in the "key_uid" and "key_ip" extras; the
 * UID is shown to the user, who types a name and a password. On confirm, an empty name becomes the
 * default camera name and an empty password raises an alert. A UID already in
 * MainActivity.cameraList raises a duplicate alert. Otherwise the camera is saved through
 * CameraDbHelper and its details go back as a RESULT_OK bundle before the screen closes. Cancel
 * closes with no result.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import tw.com.px.hdmommycan.IOTCamViewer;
import tw.com.px.hdmommycan.R;

public class CameraAdd extends Activity implements View.OnClickListener {
	private EditText passwordInput;
	private EditText deviceNameInput;
	private ImageButton confirmButton;
	private ImageButton cancelButton;
	private String cameraUid;
	private String cameraIp;
	private TextView uidView;

	@Override
	public void onClick(View v) {
		// Buttons are matched by view identity.
		if (v.equals(confirmButton)) {
			String alias = deviceNameInput.getText().toString();

			if (TextUtils.isEmpty(alias))
				alias = getResources().getString(R.string.camera_default_name);

			// The check uses the raw field length, so a password of only spaces passes and is
			// stored as an empty string after trimming.
			if (passwordInput.length() != 0) {
				String realpwd = passwordInput.getText().toString().trim();
				boolean duplicated = false;

				for (CameraDevice cameraDevice : MainActivity.cameraList) {
					// The comparison ignores case, so "abc" and "ABC" count as the same camera.
					if (cameraUid.equalsIgnoreCase(cameraDevice.getUid())) {
						duplicated = true;
						break;
					}
				}

				if (duplicated)
					MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
				else {
					CameraDbHelper dbHelper = new CameraDbHelper(this);
					// The typed password becomes the viewing password for account "admin"; the
					// device name and password fields are stored empty.
					long id = dbHelper.addDevice(alias, cameraUid, "", "", "admin", realpwd);
					ToastHelper.makeText(this, getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					bundle.putLong("db_id", id);
					bundle.putString("dev_nickname", alias);
					bundle.putString("dev_uid", cameraUid);
					bundle.putString("dev_name", "");
					bundle.putString("dev_pwd", "");
					bundle.putString("view_acc", "admin");
					bundle.putString("view_pwd", realpwd);
					// getStringExtra gives null when "key_ip" was absent, and that null is passed
					// on here.
					bundle.putString("ip", cameraIp);
					bundle.putInt("video_quality", 0);
					bundle.putInt("camera_channel", 0);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					// Only the success path finishes; both alerts leave the screen open for
					// correction.
					finish();
				}
			} else {
				MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
			}
		} else if (v.equals(cancelButton)) {
			finish();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_add);
		cameraUid = getIntent().getStringExtra("key_uid");
		cameraIp = getIntent().getStringExtra("key_ip");
		uidView = (TextView) findViewById(R.id.camera_add_camera_name);
		uidView.setText(cameraUid);
		passwordInput = (EditText) findViewById(R.id.camera_add_camera_password);
		deviceNameInput = (EditText) findViewById(R.id.camera_add_camera_device_name);
		confirmButton = (ImageButton) findViewById(R.id.camera_add_confirm);
		// Both buttons share the size kept in IOTCamViewer.shortButtonParams.
		confirmButton.setLayoutParams(IOTCamViewer.shortButtonParams);
		confirmButton.setOnClickListener(this);
		cancelButton = (ImageButton) findViewById(R.id.camera_add_cancel);
		cancelButton.setLayoutParams(IOTCamViewer.shortButtonParams);
		cancelButton.setOnClickListener(this);
	}
}
