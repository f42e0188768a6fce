package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.view.View;

final class SecurityCodeCancelListener implements View.OnClickListener {
	private final AlertDialog dialog;

	SecurityCodeCancelListener(SecurityCodeClickListener owner, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
