/*
 * Checks and applies a password change from the dialog that SecurityCodeClickListener builds, when
 * its OK button is pressed. It reads the three text fields and compares the old password with the
 * stored view password of the activity reached through owner. On success it sends a set-password
 * request to the camera when one exists, records the new password in AdvancedSettingActivity,
 * notifies it, and closes the dialog.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;

import tw.com.px.hdmommycan.R;

final class ChangePasswordClickListener implements View.OnClickListener
{
	/**
	 * Reached through for its activity, which holds deviceInfo.viewPassword for the old-password
	 * check and the camera that receives the request.
	 */
	final SecurityCodeClickListener owner;
    private final EditText oldPasswordField;
    private final EditText newPasswordField;
    private final EditText confirmPasswordField;
    private final AlertDialog dialog;

    ChangePasswordClickListener(SecurityCodeClickListener owner, EditText oldPasswordField, EditText newPasswordField, EditText confirmPasswordField, AlertDialog dialog)
    {
		this.owner = owner;
		this.oldPasswordField = oldPasswordField;
		this.newPasswordField = newPasswordField;
		this.confirmPasswordField = confirmPasswordField;
		this.dialog = dialog;
    }

    /**
     * Checks run in this order, and the first failure shows a toast and leaves the dialog open.
     * Any field empty fails, then an old password differing from deviceInfo.viewPassword ignoring
     * case, then new and confirm not exactly equal.
     */
    public final void onClick(View v)
    {
		String oldPassword = oldPasswordField.getText().toString();
		String newPassword = newPasswordField.getText().toString();
		String confirmPassword = confirmPasswordField.getText().toString();

		if (oldPassword.length() == 0 ||
			newPassword.length() == 0 ||
			confirmPassword.length() == 0)
		{
			ToastHelper.makeText(owner.activity, owner.activity.getText(R.string.tips_all_field_can_not_empty).toString(), Toast.LENGTH_SHORT).show();
		}
		else if (!oldPassword.equalsIgnoreCase(owner.activity.deviceInfo.viewPassword))
		{
			ToastHelper.makeText(owner.activity, owner.activity.getText(R.string.tips_old_password_is_wrong).toString(), Toast.LENGTH_SHORT).show();
		}
		else if (!newPassword.equals(confirmPassword))
		{
			ToastHelper.makeText(owner.activity, owner.activity.getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (owner.activity.camera != null)
			{
				// Sends request type 818 on channel 0, with content built from the old and new
				// passwords; with no camera nothing is sent, yet the steps below still run.
				owner.activity.camera.sendIOCtrl(0, 818,
				AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPassword, newPassword));
			}
			AdvancedSettingActivity.newPassword = newPassword;
			// The new password is stored in the static field before onPasswordChanged is called,
			// whether or not a request went to the camera.
			AdvancedSettingActivity.onPasswordChanged();
			dialog.dismiss();
		}
    }

}
