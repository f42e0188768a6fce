/*
 * Handles the dialog's confirm button by storing the typed nickname on the settings screen. It
 * then asks ConnectionManager to save the selected AP's SSID with the typed password, passing a
 * message with what 10003 from settings.handler as the completion callback. The progress indicator
 * stays visible until that message is handled.
 */
package com.tutk.P2PCam264;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tutk.P2PCam264.settings.ConnectionManager;

final class ApModeSaveListener implements DialogInterface.OnClickListener {

	private final EditText nameInput;
	private final EditText passwordInput;
	final ApModeSettings settings;

	ApModeSaveListener(final ApModeSettings settings, final EditText nameInput, final EditText passwordInput) {
		this.settings = settings;
		this.nameInput = nameInput;
		this.passwordInput = passwordInput;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		settings.deviceNickname = nameInput.getText().toString();
		ConnectionManager.getInstance().saveApSettings(settings.handler.obtainMessage(10003), //
				settings.selectedAp.getSsid(), passwordInput.getText().toString());
		settings.setProgressVisible(true);
	}
}
