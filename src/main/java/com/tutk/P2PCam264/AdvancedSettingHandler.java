/*
 * Turns device replies, delivered as Messages, into updates of the advanced-settings screen. Each
 * message carries a byte payload under the "data" key, and msg.what selects how it is parsed:
 * little-endian ints or single bytes at fixed offsets, or text matched against the white-balance
 * mode names. Each parsed value is written both to a widget and to the matching activity field,
 * such as recordMode or videoQuality. Spinners are enabled only once a value in range arrives.
 * Wi-Fi replies also refill the activity's static access point list and re-enable the Wi-Fi
 * button.
 */
package com.tutk.P2PCam264;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;

import tw.com.px.hdmommycan.R;

final class AdvancedSettingHandler extends Handler {

	/**
	 * Every case reads or writes this activity's widgets and fields directly, so messages must be
	 * dispatched on the looper of the thread that owns those views.
	 */
	final AdvancedSettingActivity activity;

	AdvancedSettingHandler(final AdvancedSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {

		// The payload is fetched before the switch for every message; case 1 is the only case that
		// never reads it.
		final Bundle data = msg.getData();
		final byte[] bytes = data.getByteArray("data");

		switch (msg.what) {

		case 1:
			activity.wifiSsidText.setText(activity.getText(R.string.none));
			activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
			activity.wifiStatusText.setText(activity.getText(R.string.connection_timeout));
			break;

		case 787:
			// The little-endian int at offset 4 is used directly as the spinner index; a value
			// outside 0..2 leaves the spinner, its enabled state and recordMode as they were.
			final int v = Packet.byteArrayToInt_Little(bytes, 4);
			if (v >= 0 && v <= 2) {
				activity.recordModeSpinner.setSelection(v);
				activity.recordModeSpinner.setEnabled(true);
				activity.recordMode = v;
			}
			break;

		case 803:
			// Quality is one byte at offset 4 and counts from 1, while the spinner counts from 0,
			// so quality 3 selects index 2; an out-of-range value changes nothing.
			final byte quality = bytes[4];
			if (quality >= 1 && quality <= 5) {
				activity.videoQualitySpinner.setSelection(quality - 1, true);
				activity.videoQualitySpinner.setEnabled(true);
				activity.videoQuality = quality;
			}
			break;

		case 807:
			// Map the reported value onto the five spinner levels
			final int sensitivity = Packet.byteArrayToInt_Little(bytes, 4);
			// Worked ranges: 0 gives level 0, 1..35 gives 1, 36..65 gives 2 (e.g. 50), 66..95
			// gives 3, and above 95 gives 4. A negative value matches no branch, so the selection
			// and motionSensitivity keep their old values, yet the spinner is still enabled below.
			if (sensitivity == 0) {
				activity.motionSensitivitySpinner.setSelection(0);
				activity.motionSensitivity = 0;
			} else if (sensitivity > 0 && sensitivity <= 35) {
				activity.motionSensitivitySpinner.setSelection(1);
				activity.motionSensitivity = 1;
			} else if (sensitivity > 35 && sensitivity <= 65) {
				activity.motionSensitivitySpinner.setSelection(2);
				activity.motionSensitivity = 2;
			} else if (sensitivity > 65 && sensitivity <= 95) {
				activity.motionSensitivitySpinner.setSelection(3);
				activity.motionSensitivity = 3;
			} else if (sensitivity > 95) {
				activity.motionSensitivitySpinner.setSelection(4);
				activity.motionSensitivity = 4;
			}
			activity.motionSensitivitySpinner.setEnabled(true);
			break;

		case 817:

			// Reply layout: bytes 0..15 are the device id, bytes 16..31 the hardware version, then
			// little-endian ints for the channel at 32, the storage size at 40 and the total space
			// at 44.
			final byte[] enc_id = new byte[16];
			final byte[] hw_ver = new byte[16];
			System.arraycopy(bytes, 0, enc_id, 0, 16);
			System.arraycopy(bytes, 16, hw_ver, 0, 16);
			final String strId = AdvancedSettingActivity.bytesToString(enc_id);
			final String hardwareVersion = AdvancedSettingActivity.bytesToString(hw_ver);
			int channel = Packet.byteArrayToInt_Little(bytes, 32);
			final int totalSpace = Packet.byteArrayToInt_Little(bytes, 44);
			// storageSize is kept on the activity, not only displayed, because it also decides
			// below whether the cloud-record button appears.
			activity.storageSize = Packet.byteArrayToInt_Little(bytes, 40);
			activity.deviceIdText.setText(strId);
			activity.channelText.setText(AdvancedSettingActivity.channelName(channel));
			activity.hardwareVersionText.setText(hardwareVersion);
			activity.storageSpaceText.setText(totalSpace + " MB");
			activity.deviceIdText.setTypeface(null, Typeface.NORMAL);
			activity.channelText.setTypeface(null, Typeface.NORMAL);
			activity.hardwareVersionText.setTypeface(null, Typeface.NORMAL);
			activity.storageSizeText.setTypeface(null, Typeface.NORMAL);
			activity.storageSpaceText.setTypeface(null, Typeface.NORMAL);
			activity.storageSizeText.setText(activity.storageSize + " MB");
			// The button shows only when the storage size is positive and the camera supports
			// cloud recording; otherwise it is set to GONE, so it takes no layout space.
			if (activity.storageSize > 0 && activity.camera.supportsCloudRecord())
				activity.cloudRecordButton.setVisibility(View.VISIBLE);
			else
				activity.cloudRecordButton.setVisibility(View.GONE);
			break;

		case 819:
			// Only a zero result byte gives feedback; any other value produces no message.
			if (bytes[0] == 0)
				ToastHelper.makeText(activity, activity.getText(R.string.tips_modify_security_code_ok).toString(), Toast.LENGTH_SHORT).show();
			break;

		case 833:
			// Access point list: a 4-byte count followed by the AP structs
			final int apCount = Packet.byteArrayToInt_Little(bytes, 0);
			// Entry i starts at i * apStructSize + 4, after the count, and holds a 32-byte SSID
			// followed by the mode, encryption type, signal and status bytes at offsets 32..35.
			final int apStructSize = AVIOCTRLDEFs.SWifiAp.getTotalSize();
			// The static list is cleared and the labels reset to none/disconnected first, so a
			// reply with no usable entries leaves the screen showing no connection.
			AdvancedSettingActivity.wifiApList.clear();
			activity.wifiSsidText.setText(activity.getText(R.string.none));
			activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
			activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_disconnect));
			if (apCount > 0 && bytes.length >= 40) {
				// The loop stops once the 36 bytes of the next entry would run past the payload,
				// so a count larger than the data is cut short; for example, the second entry is
				// read only if apStructSize + 40 <= bytes.length.
				for (int i = 0; i < apCount && i * apStructSize + 4 + 36 <= bytes.length; i++) {
					final byte[] strSSID = new byte[32];
					System.arraycopy(bytes, i * apStructSize + 4, strSSID, 0, 32);
					final byte mode = bytes[i * apStructSize + 4 + 32];
					final byte enctype = bytes[i * apStructSize + 4 + 33];
					final byte signal = bytes[i * apStructSize + 4 + 34];
					final byte status = bytes[i * apStructSize + 4 + 35];
					final AVIOCTRLDEFs.SWifiAp struct = new AVIOCTRLDEFs.SWifiAp(strSSID, mode, enctype, signal, status);
					AdvancedSettingActivity.wifiApList.add(struct);
					// Statuses 1..4 put that entry's SSID and state on screen; if several entries
					// carry such a status, the last one wins because each overwrites the labels,
					// while status 0 entries are only added to the list.
					if (status == 1) {
						activity.wifiSsidText.setText(AdvancedSettingActivity.bytesToString(strSSID));
						activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
						activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_connected));
					} else if (status == 2) {
						activity.wifiSsidText.setText(AdvancedSettingActivity.bytesToString(strSSID));
						activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
						activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_wrongpassword));
					} else if (status == 3) {
						activity.wifiSsidText.setText(AdvancedSettingActivity.bytesToString(strSSID));
						activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
						activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_weak_signal));
					} else if (status == 4) {
						activity.wifiSsidText.setText(AdvancedSettingActivity.bytesToString(strSSID));
						activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
						activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_ready));
					}
				}
			}
			activity.wifiButton.setEnabled(true);
			break;

		case 835:
			// No UI change happens here; a WifiRecheckRunnable built with this handler is
			// scheduled on the activity's handler after 30 * 1000 ms, i.e. 30 s.
			activity.handler.postDelayed(new WifiRecheckRunnable(this), 30 * 1000);
			break;

		case 837:
			// The SSID is the first 32 bytes and the status byte sits at offset 67; only statuses
			// 0..4 update the labels and set wifiStatusReceived, but the Wi-Fi button is
			// re-enabled whatever the status.
			final byte[] strSSID2 = new byte[32];
			System.arraycopy(bytes, 0, strSSID2, 0, 32);
			final byte status2 = bytes[67];
			if (status2 == 0) {
				activity.wifiSsidText.setText(AdvancedSettingActivity.bytesToString(strSSID2));
				activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
				activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_disconnect));
				activity.wifiStatusReceived = true;
			} else if (status2 == 1) {
				activity.wifiSsidText.setText(AdvancedSettingActivity.bytesToString(strSSID2));
				activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
				activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_connected));
				activity.wifiStatusReceived = true;
			} else if (status2 == 2) {
				activity.wifiSsidText.setText(AdvancedSettingActivity.bytesToString(strSSID2));
				activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
				activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_wrongpassword));
				activity.wifiStatusReceived = true;
			} else if (status2 == 3) {
				activity.wifiSsidText.setText(AdvancedSettingActivity.bytesToString(strSSID2));
				activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
				activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_weak_signal));
				activity.wifiStatusReceived = true;
			} else if (status2 == 4) {
				activity.wifiSsidText.setText(AdvancedSettingActivity.bytesToString(strSSID2));
				activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
				activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_ready));
				activity.wifiStatusReceived = true;
			}
			activity.wifiButton.setEnabled(true);
			break;

		case 839:
			// Handled like the previous reply, except that the status byte sits at offset 99 here.
			final byte[] strSSID3 = new byte[32];
			System.arraycopy(bytes, 0, strSSID3, 0, 32);
			final byte status3 = bytes[99];
			if (status3 == 0) {
				activity.wifiSsidText.setText(AdvancedSettingActivity.bytesToString(strSSID3));
				activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
				activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_disconnect));
				activity.wifiStatusReceived = true;
			} else if (status3 == 1) {
				activity.wifiSsidText.setText(AdvancedSettingActivity.bytesToString(strSSID3));
				activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
				activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_connected));
				activity.wifiStatusReceived = true;
			} else if (status3 == 2) {
				activity.wifiSsidText.setText(AdvancedSettingActivity.bytesToString(strSSID3));
				activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
				activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_wrongpassword));
				activity.wifiStatusReceived = true;
			} else if (status3 == 3) {
				activity.wifiSsidText.setText(AdvancedSettingActivity.bytesToString(strSSID3));
				activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
				activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_weak_signal));
				activity.wifiStatusReceived = true;
			} else if (status3 == 4) {
				activity.wifiSsidText.setText(AdvancedSettingActivity.bytesToString(strSSID3));
				activity.wifiSsidText.setTypeface(null, Typeface.BOLD);
				activity.wifiStatusText.setText(activity.getText(R.string.tips_wifi_ready));
				activity.wifiStatusReceived = true;
			}
			activity.wifiButton.setEnabled(true);
			break;

		case 897:
			// The result byte at offset 4 picks the toast: 0 reports success, any other value
			// reports failure.
			if (bytes[4] == 0)
				ToastHelper.makeText(activity, activity.getText(R.string.tips_format_sdcard_success).toString(), Toast.LENGTH_SHORT).show();
			else
				ToastHelper.makeText(activity, activity.getText(R.string.tips_format_sdcard_failed).toString(), Toast.LENGTH_SHORT).show();
			break;
		case 883:
			// Flip values 0..3 are used unchanged as the spinner index; any other value leaves the
			// spinner and videoFlip as they were.
			if (bytes[4] >= 0 && bytes[4] <= 3) {
				activity.videoFlipSpinner.setSelection(bytes[4], true);
				activity.videoFlipSpinner.setEnabled(true);
				activity.videoFlip = bytes[4];
			}
			break;
		case 867:
			// The same rule applies to the environment mode: 0..3 map straight to the spinner
			// index.
			if (bytes[4] >= 0 && bytes[4] <= 3) {
				activity.environmentSpinner.setSelection(bytes[4], true);
				activity.environmentSpinner.setEnabled(true);
				activity.environmentMode = bytes[4];
			}
			break;
		case 929:
			// Pick the last mode whose name occurs in the response text
			for (int j = 0; j < activity.awbModes.length; j++) {
				try {
					// The whole payload is decoded as UTF-8 on each pass, and a mode matches when
					// its name appears anywhere in it; if none matches, awbIndex keeps its earlier
					// value and the spinner is set to that.
					if (new String(bytes, 0, bytes.length, "utf-8").indexOf(activity.awbModes[j]) != -1)
					{
						activity.awbIndex = j;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			activity.awbSpinner.setSelection(activity.awbIndex, true);
			break;

		case 945:
			// At most 256 bytes are copied into a zero-filled buffer, and trim() removes the
			// trailing NUL characters (code points at or below U+0020), so the reply text can be
			// searched for inside each mode name; the last mode that contains it wins.
			byte[] result = new byte[256];
			System.arraycopy(bytes, 0, result, 0, Math.min(bytes.length, result.length));
			for (int j = 0; j < activity.awbModes.length; j++) {
				try {
					if (activity.awbModes[j].indexOf(new String(result, 0, result.length, "utf-8").trim()) != -1)
					{
						activity.awbIndex = j;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			activity.awbSpinner.setSelection(activity.awbIndex, true);
			break;
		}

		super.handleMessage(msg);
	}
}
