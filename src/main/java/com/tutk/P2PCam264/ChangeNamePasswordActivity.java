/*
 * Finds the camera's CameraInfo in MainActivity's list by uuid and uid, and fills both fields from
 * it. confirm checks the input, writes the database row by UID, and updates the shared CameraInfo
 * in place so the main list shows the new nickname. The result carries a flag saying whether the
 * password changed. This screen does not touch the CameraDevice itself.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import tw.com.px.hdmommycan.R;

/** Edits a camera's nickname and view password; answers key_need_reconnect when the password changed. */
public class ChangeNamePasswordActivity extends Activity {
	private CameraInfo info;
	private EditText nameText;
	private EditText passwordText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_name_password);
		String uuid = getIntent().getStringExtra("dev_uuid"), uid = getIntent().getStringExtra("dev_uid");
		for (CameraInfo i : MainActivity.cameraInfoList)
			if (uuid.equalsIgnoreCase(i.uuid) && uid.equalsIgnoreCase(i.uid))
				info = i;
		nameText = (EditText) findViewById(R.id.change_name_nickname);
		passwordText = (EditText) findViewById(R.id.change_name_password);
		nameText.setText(info.nickName);
		passwordText.setText(info.viewPassword);
	}

	public void confirm(View v) {
		String name = nameText.getText().toString().trim(), password = passwordText.getText().toString();
		// The name is trimmed but the password is not, so a password of spaces is accepted.
		if (name.isEmpty() || password.isEmpty()) {
			MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_all_field_can_not_empty), getText(R.string.ok));
			return;
		}
		CameraDbHelper db = new CameraDbHelper(this);
		db.updateDevice(info.uid, name, password);
		db.close();
		// Compared before info is overwritten. For example, old "1234" and new "1234" gives false.
		boolean changed = !password.equals(info.viewPassword);
		info.nickName = name;
		info.viewPassword = password;
		setResult(RESULT_OK, new Intent().putExtra("key_need_reconnect", changed));
		finish();
	}

	public void cancel(View v) {
		finish();
	}
}
