/*
 * Shows the results of video-settings work posted to the VideoSettings screen, where arg1 0 means
 * success. Progress is hidden before any branch runs. Loaded values then fill the form, while save
 * and flip/mirror/rotate results show a toast and close the screen on success.
 */
package com.tutk.P2PCam264;

import android.os.Handler;
import android.os.Message;

import com.tutk.P2PCam264.settings.Resolution;
import com.tutk.P2PCam264.settings.SettingsInfo;

import tw.com.px.hdmommycan.R;

final class SettingsResultHandler extends Handler {
	
	final VideoSettings settings;
	
	SettingsResultHandler(VideoSettings settings) {
		super();
		this.settings = settings;
	}

	@Override
    public final void handleMessage(Message msg) {
		VideoSettings.hideProgress(settings);
		
		switch (msg.what) {
		case 20000:	// video parameters loaded
			if (msg.arg1 == 0) {
				// On success obj holds the SettingsInfo; the resolution groups are updated first,
				// then the loaded values are applied to them.
				SettingsInfo info = (SettingsInfo)msg.obj;
				int frameRate = info.getFrameRate();
				int bitRate = info.getBitRate();
				Resolution resolution = info.getResolution();
				VideoSettings.updateResolutionGroups(settings, resolution);
				VideoSettings.showVideoSettings(settings, resolution, bitRate, frameRate);
				
			} else {
				// If loading fails, the screen shows a warning and closes.
				ToastHelper.makeText(settings, R.string.video_setting_get_warnning).show();
				settings.finish();
			}
			break;
			
		case 20001:	// video parameters saved
			if (msg.arg1 == 0) {
				settings.finish();
			} else
				ToastHelper.makeText(settings, R.string.video_setting_set_warnning).show();
			break;
			
		case 20002:	// flip / mirror / rotate result
			// obj names the operation; success closes the screen even when the name matches none
			// of the three, just without a toast.
			String from = msg.obj.toString();
			if (msg.arg1 == 0) {
				if (from.equalsIgnoreCase("flip"))
					ToastHelper.makeText(settings, R.string.video_setting_flip_succeed).show();
				else if (from.equalsIgnoreCase("mirror"))
					ToastHelper.makeText(settings, R.string.video_setting_mirror_succeed).show();
				else if (from.equalsIgnoreCase("rotate180"))
					ToastHelper.makeText(settings, R.string.video_setting_rotate_180_succeed).show();
				settings.finish();
				
			} else {
				if (from.equalsIgnoreCase("flip"))
					ToastHelper.makeText(settings, R.string.video_setting_flip_fail).show();
				else if (from.equalsIgnoreCase("mirror"))
					ToastHelper.makeText(settings, R.string.video_setting_mirror_fail).show();
				else if (from.equalsIgnoreCase("rotate180"))
					ToastHelper.makeText(settings, R.string.video_setting_rotate_180_fail).show();
			}
			break;
		}
    }
}
