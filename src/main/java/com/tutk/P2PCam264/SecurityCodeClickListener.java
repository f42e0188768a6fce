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

	/**
	 * Builds a new dialog on every click. OK and Cancel are buttons inside the inflated layout,
	 * not dialog buttons, so the dialog closes only when their listeners call dismiss.
	 * ChangePasswordClickListener keeps it open after invalid input.
	 */
	public final void onClick(View v)
	{
		AlertDialog v_dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.HoloAlertDialog)).create();
		v_dialog.setTitle(R.string.dialog_ModifySecurityCode);
		v_dialog.setIcon(android.R.drawable.ic_menu_more);
		LayoutInflater v_inflater = v_dialog.getLayoutInflater();
		View v_window = v_inflater.inflate(R.layout.modify_security_code, null);
		v_dialog.setView(v_window);
		EditText edtOldPassword = (EditText) v_window.findViewById(R.id.edtOldPassword);
		EditText edtNewPassword = (EditText) v_window.findViewById(R.id.edtNewPassword);
		EditText edtConfirmPassword = (EditText) v_window.findViewById(R.id.edtConfirmPassword);
		Button v_button_ok = (Button) v_window.findViewById(R.id.btnOK);
		Button v_button_cancel = (Button) v_window.findViewById(R.id.btnCancel);
		v_button_ok.setOnClickListener(new ChangePasswordClickListener(this, edtOldPassword, edtNewPassword, edtConfirmPassword, v_dialog));
		v_button_cancel.setOnClickListener(new SecurityCodeCancelListener(this, v_dialog));
		v_dialog.show();
	}
}
