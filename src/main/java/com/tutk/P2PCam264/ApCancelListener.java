/*
 * A dialog button listener that only dismisses the dialog; the settings argument is not kept.
 */
package com.tutk.P2PCam264;

import android.content.DialogInterface;

final class ApCancelListener implements DialogInterface.OnClickListener {

	ApCancelListener(final ApModeSettings settings) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
