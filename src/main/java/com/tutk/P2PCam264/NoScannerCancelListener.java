package com.tutk.P2PCam264;

import android.content.DialogInterface;

final class NoScannerCancelListener implements DialogInterface.OnClickListener {

	NoScannerCancelListener(final ScanQrClickListener listener) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
