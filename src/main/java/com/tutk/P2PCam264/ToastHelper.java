package com.tutk.P2PCam264;

import android.content.Context;
import android.widget.Toast;

final class ToastHelper {
	private ToastHelper() {
	}

	static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	static Toast makeText(Context context, int resId) {
		return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
	}
}
