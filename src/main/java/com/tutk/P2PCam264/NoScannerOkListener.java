package com.tutk.P2PCam264;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class NoScannerOkListener implements DialogInterface.OnClickListener {

	final ScanQrClickListener listener;

	NoScannerOkListener(final ScanQrClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.google.zxing.client.android"));
		if (intent.resolveActivity(listener.activity.getPackageManager()) != null)
			listener.activity.startActivity(intent);
	}
}
