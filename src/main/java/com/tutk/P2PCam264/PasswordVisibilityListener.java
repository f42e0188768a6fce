package com.tutk.P2PCam264;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

	private final EditText passwordInput;

	PasswordVisibilityListener(final ApModeSettings settings, final EditText passwordInput) {
		this.passwordInput = passwordInput;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton button, final boolean checked) {
		passwordInput.setTransformationMethod(checked ? HideReturnsTransformationMethod.getInstance()
				: PasswordTransformationMethod.getInstance());
		passwordInput.setSelection(passwordInput.length());
	}
}
