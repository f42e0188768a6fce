/*
 * Starts an external barcode scanner in QR mode when clicked, or warns that none is installed. It
 * asks the package manager which activities handle the scan action. With none, an alert offers OK
 * and Cancel, handled by NoScannerOkListener and NoScannerCancelListener. Otherwise the scan is
 * started for a result with request code 0, which comes back to AddDeviceActivity.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import java.util.List;

import tw.com.px.hdmommycan.R;

final class ScanQrClickListener implements View.OnClickListener
{

	final AddDeviceActivity activity;

	ScanQrClickListener(AddDeviceActivity activity)
    {
		this.activity = activity;
    }

	public final void onClick(View v)
	{
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");

		PackageManager packageManager = activity.getPackageManager();
		// MATCH_DEFAULT_ONLY counts only activities that take the default category, which are the
		// ones an implicit startActivityForResult can launch.
		List<ResolveInfo> scanners = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (scanners.size() == 0)
		{
			new AlertDialog.Builder(activity)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(activity.getText(R.string.tips_warning))
			.setMessage(activity.getText(R.string.tips_no_barcode_scanner))
			.setPositiveButton(activity.getText(R.string.ok), new NoScannerOkListener(this))
			.setNegativeButton(activity.getText(R.string.cancel), new NoScannerCancelListener(this))
			.show();
		}
		else
		{
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			activity.startActivityForResult(intent, 0);
		}
	}

}
