package com.tutk.P2PCam264.settings;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class AppPaths {
	public static final String[] MANUFACTURERS = {"PX"};
	public static String recordingDir;

	public static void init(Context context) {
		recordingDir = new File(Environment.getExternalStorageDirectory(), context.getPackageName()).getPath() + File.separator;
	}
}
