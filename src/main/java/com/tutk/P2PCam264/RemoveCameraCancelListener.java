package com.tutk.P2PCam264;

import android.content.DialogInterface;

final class RemoveCameraCancelListener implements DialogInterface.OnClickListener {

	RemoveCameraCancelListener(final CameraSettings settings) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
