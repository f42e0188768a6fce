/*
 * Builds and shows the modify-security-code dialog when clicked. The dialog is themed through a
 * ContextThemeWrapper and shows its own inflated layout. That layout holds the three password
 * fields and its own OK and Cancel buttons. The fields and the dialog go to
 * ChangePasswordClickListener, and the dialog goes to SecurityCodeCancelListener; both reach the
 * activity through this listener's activity field.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import tw.com.px.hdmommycan.R;

final class SecurityCodeClickListener implements View.OnClickListener
{
	final AdvancedSettingActivity activity;

	SecurityCodeClickListener(AdvancedSettingActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View v)
	{
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.HoloAlertDialog)).create();
		dialog.setTitle(R.string.dialog_ModifySecurityCode);
		dialog.setIcon(android.R.drawable.ic_menu_more);
		LayoutInflater inflater = dialog.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.modify_security_code, null);
		// The layout's own buttons are used rather than AlertDialog buttons, which would dismiss
		// on any click, so the dialog closes only when a listener calls dismiss and a failed check
		// keeps it open.
		dialog.setView(dialogView);
		EditText edtOldPassword = (EditText) dialogView.findViewById(R.id.edtOldPassword);
		EditText edtNewPassword = (EditText) dialogView.findViewById(R.id.edtNewPassword);
		EditText edtConfirmPassword = (EditText) dialogView.findViewById(R.id.edtConfirmPassword);
		Button okButton = (Button) dialogView.findViewById(R.id.btnOK);
		Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
		okButton.setOnClickListener(new ChangePasswordClickListener(this, edtOldPassword, edtNewPassword, edtConfirmPassword, dialog));
		cancelButton.setOnClickListener(new SecurityCodeCancelListener(this, dialog));
		dialog.show();
	}
}
