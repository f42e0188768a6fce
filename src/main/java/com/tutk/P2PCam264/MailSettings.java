/*
 * Loads the address through ConnectionManager with a READ message, the camera's host and its
 * credential. The reply comes back to handleMessage with arg1 as the status and obj as the text.
 * confirm closes straight away when the value is unchanged; otherwise it saves with SAVE and
 * closes only once that succeeds.
 */
package com.tutk.P2PCam264;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.tutk.P2PCam264.settings.ConnectionManager;

import tw.com.px.hdmommycan.R;

/** Shows and saves the address the camera mails its alarms to, through its web interface. */
public class MailSettings extends CameraScreen {
	private EditText address;
	/**
	 * The last value read. It is "" until a READ succeeds, so confirming an empty field before
	 * loading just closes the screen.
	 */
	private String loaded = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!setup(R.layout.mail_settings, "key_uuid", "key_uid"))
			return;
		address = (EditText) findViewById(R.id.mail_address);
		ConnectionManager.getInstance().getMail(handler.obtainMessage(READ), camera.getHost(), camera.getCredential());
		setProgressVisible(true);
	}

	public void confirm(View v) {
		String value = address.getText().toString().trim();
		if (value.equals(loaded)) {
			finish();
			return;
		}
		ConnectionManager.getInstance().setMail(handler.obtainMessage(SAVE), camera.getHost(), camera.getCredential(), value);
		setProgressVisible(true);
	}

	@Override
	public boolean handleMessage(Message msg) {
		setProgressVisible(false);
		// A non-zero arg1 means the call failed. The screen stays open so the user can try again.
		if (msg.arg1 != 0) {
			ToastHelper.makeText(this, msg.what == READ ? R.string.screens_get_warning : R.string.screens_set_warning).show();
		} else if (msg.what == READ) {
			loaded = (String) msg.obj;
			address.setText(loaded);
		} else if (msg.what == SAVE) {
			finish();
		}
		return true;
	}
}
