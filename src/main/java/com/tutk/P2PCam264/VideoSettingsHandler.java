/*
 * Handles camera IO-control replies for the VideoSettings screen, reading the payload from the
 * Bundle's "data" bytes as little-endian ints. Loading runs as a chain: the video-parameters reply
 * requests power frequency, that reply requests flip state, the flip reply requests mirror state,
 * and the mirror reply hides progress. Saving reads the checked radio buttons and sends one set
 * request, and its reply closes the screen with a reconnect flag. Flip, mirror, rotate and reset
 * share two reply codes, and settings.pendingCommand decides how each reply is counted.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSBTReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSBT_video_Req;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.settings.HdBitRate;
import com.tutk.P2PCam264.settings.HdFrameRate;
import com.tutk.P2PCam264.settings.QvgaBitRate;
import com.tutk.P2PCam264.settings.QvgaFrameRate;
import com.tutk.P2PCam264.settings.Resolution;
import com.tutk.P2PCam264.settings.VgaBitRate;
import com.tutk.P2PCam264.settings.FrameRate;

import tw.com.px.hdmommycan.R;

final class VideoSettingsHandler extends Handler {
	
	final VideoSettings settings;
	
	VideoSettingsHandler(VideoSettings settings) {
		super();
		this.settings = settings;
	}

	@Override
    public final void handleMessage(Message msg) {
		// Case -16777210 does not use data; every other case reads it.
		Bundle bundle = msg.getData();
		byte[] data = bundle.getByteArray("data");
		
		switch (msg.what) {
		case -16777213:	// set video parameters response
			VideoSettings.hideProgress(settings);
			// A first int of 0 means success, and the caller then receives RESULT_OK with
			// key_need_reconnect set to true.
			if (Packet.byteArrayToInt_Little(data) == 0) {
				Intent intent = new Intent();
				intent.putExtra("key_need_reconnect", true);
				settings.setResult(Activity.RESULT_OK, intent);
				settings.finish();
			} else
				ToastHelper.makeText(settings, R.string.video_setting_set_warnning).show();
			break;
			
		case -16777212:	// mirror response
			// pendingCommand 2 is a lone mirror request, so this reply is final and progress is
			// hidden at once.
			if (settings.pendingCommand == 2) {	// mirror
				VideoSettings.hideProgress(settings);
				int result = Packet.byteArrayToInt_Little(data);
				if (result == 0) {
					ToastHelper.makeText(settings, R.string.video_setting_mirror_succeed).show();
					settings.finish();
				} else
					ToastHelper.makeText(settings, R.string.video_setting_mirror_fail).show();
			} else if (settings.pendingCommand == 3) {	// rotate 180
				// A 180-degree rotation waits for several successes: each one decrements
				// rotationMode, and only the reply that brings it to 0 hides progress and closes,
				// so starting from 2 the first reply leaves 1 and the second finishes.
				int result = Packet.byteArrayToInt_Little(data);
				if (result == 0) {
					settings.rotationMode--;
					if (settings.rotationMode == 0) {
						VideoSettings.hideProgress(settings);
						ToastHelper.makeText(settings, R.string.video_setting_rotate_180_succeed).show();
						settings.finish();
					}
				} else {
					VideoSettings.hideProgress(settings);
					ToastHelper.makeText(settings, R.string.video_setting_rotate_180_fail).show();
				}
			} else {
				// Any other pendingCommand counts as a reset: each successful mirror reply toggles
				// mirrorPending, and the screen closes once mirrorPending and flipPending are both
				// false. For example, with mirror on and flip off, one success turns mirror off
				// and finishes.
				int result = Packet.byteArrayToInt_Little(data);
				if (result == 0) {
					settings.mirrorPending = !settings.mirrorPending;
					if (!settings.mirrorPending && !settings.flipPending) {
						VideoSettings.hideProgress(settings);
						ToastHelper.makeText(settings, R.string.video_setting_reset_succeed).show();
						settings.finish();
					}
				} else {
					// Any failure during a reset stops the wait and reports it.
					VideoSettings.hideProgress(settings);
					ToastHelper.makeText(settings, R.string.video_setting_reset_fail).show();
				}
			}
			
			break;
			
		case -16777211:	// flip response
			// Same scheme as the mirror reply, with pendingCommand 1 as the lone flip; rotation
			// shares rotationMode with mirror replies, so either order counts down.
			if (settings.pendingCommand == 1) {	// flip
				VideoSettings.hideProgress(settings);
				int result = Packet.byteArrayToInt_Little(data);
				if (result == 0) {
					ToastHelper.makeText(settings, R.string.video_setting_flip_succeed).show();
					settings.finish();
				} else
					ToastHelper.makeText(settings, R.string.video_setting_flip_fail).show();
			} else if (settings.pendingCommand == 3) {	// rotate 180
				int result = Packet.byteArrayToInt_Little(data);
				if (result == 0) {
					settings.rotationMode--;
					if (settings.rotationMode == 0) {
						VideoSettings.hideProgress(settings);
						ToastHelper.makeText(settings, R.string.video_setting_rotate_180_succeed).show();
						settings.finish();
					}
				} else {
					VideoSettings.hideProgress(settings);
					ToastHelper.makeText(settings, R.string.video_setting_rotate_180_fail).show();
				}
			} else {
				// During a reset flipPending toggles, and the screen closes only when neither flag
				// is left set, whichever reply arrives last.
				int result = Packet.byteArrayToInt_Little(data);
				if (result == 0) {
					settings.flipPending = !settings.flipPending;
					if (!settings.flipPending && !settings.mirrorPending) {
						VideoSettings.hideProgress(settings);
						ToastHelper.makeText(settings, R.string.video_setting_reset_succeed).show();
						settings.finish();
					}
				} else {
					VideoSettings.hideProgress(settings);
					ToastHelper.makeText(settings, R.string.video_setting_reset_fail).show();
				}
			}
			
			break;
			
		case -16777210: {	// send the selected video parameters
			// -1 means no resolution is checked; then nothing is sent and progress is left as it
			// is.
			int resolutionId = settings.resolutionGroup.getCheckedRadioButtonId();
			if (resolutionId != -1) {
				int resolution;
				int bitRate;
				int frameRate;
				
				switch (resolutionId) {
				case R.id.video_settings_resolution_qvga:
					// Newer firmware expects QVGA and VGA codes offset by 3, while HD is sent
					// unchanged in either case, matching the reverse shift in the video-parameters
					// reply.
					if (settings.oldFirmware)
						resolution = Resolution.QVGA.getValue();
					else
						resolution = Resolution.QVGA.getValue() + 3;
					
					switch (settings.qvgaBitRateGroup.getCheckedRadioButtonId()) {
					case R.id.video_settings_bit_rate_qvga_512:
						bitRate = QvgaBitRate.BR_512.getValue();
						break;
					case R.id.video_settings_bit_rate_qvga_256:
						bitRate = QvgaBitRate.BR_256.getValue();
						break;
					case R.id.video_settings_bit_rate_qvga_192:
						bitRate = QvgaBitRate.BR_192.getValue();
						break;
					default:
						// -1 marks an unchecked or unknown button, and any -1 among the three
						// values cancels the send below.
						bitRate = -1;
						break;
					}
					
					switch (settings.qvgaFrameRateGroup.getCheckedRadioButtonId()) {
					case R.id.video_settings_frame_rate_qvga_30:
						frameRate = QvgaFrameRate.FPS_30.getValue();
						break;
					case R.id.video_settings_frame_rate_qvga_25:
						frameRate = QvgaFrameRate.FPS_25.getValue();
						break;
					case R.id.video_settings_frame_rate_qvga_20:
						frameRate = QvgaFrameRate.FPS_20.getValue();
						break;
					case R.id.video_settings_frame_rate_qvga_15:
						frameRate = QvgaFrameRate.FPS_15.getValue();
						break;
					case R.id.video_settings_frame_rate_qvga_10:
						frameRate = QvgaFrameRate.FPS_10.getValue();
						break;
					case R.id.video_settings_frame_rate_qvga_5:
						frameRate = QvgaFrameRate.FPS_5.getValue();
						break;
					default:
						frameRate = -1;
						break;
					}
					break;
					
				case R.id.video_settings_resolution_vga:
					if (settings.oldFirmware)
						resolution = Resolution.VGA.getValue();
					else
						resolution = Resolution.VGA.getValue() + 3;
					
					switch (settings.vgaBitRateGroup.getCheckedRadioButtonId()) {
					case R.id.video_settings_bit_rate_vga_1024:
						bitRate = VgaBitRate.BR_1M.getValue();
						break;
					default:
						bitRate = -1;
						break;
					}
					
					switch (settings.vgaFrameRateGroup.getCheckedRadioButtonId()) {
					case R.id.video_settings_frame_rate_vga_15:
						// VGA frame rates come from FrameRate.getFps rather than a VGA-specific
						// enum, unlike the QVGA and HD groups.
						frameRate = FrameRate.FPS_15.getFps();
						break;
					case R.id.video_settings_frame_rate_vga_12:
						frameRate = FrameRate.FPS_12.getFps();
						break;
					case R.id.video_settings_frame_rate_vga_10:
						frameRate = FrameRate.FPS_10.getFps();
						break;
					case R.id.video_settings_frame_rate_vga_8:
						frameRate = FrameRate.FPS_8.getFps();
						break;
					case R.id.video_settings_frame_rate_vga_6:
						frameRate = FrameRate.FPS_6.getFps();
						break;
					case R.id.video_settings_frame_rate_vga_5:
						frameRate = FrameRate.FPS_5.getFps();
						break;
					case R.id.video_settings_frame_rate_vga_3:
						frameRate = FrameRate.FPS_3.getFps();
						break;
					case R.id.video_settings_frame_rate_vga_1:
						frameRate = FrameRate.FPS_1.getFps();
						break;
					default:
						frameRate = -1;
						break;
					}
					break;
					
				case R.id.video_settings_resolution_hd:
					resolution = Resolution.HD.getValue();
					
					switch (settings.hdBitRateGroup.getCheckedRadioButtonId()) {
					case R.id.video_settings_bit_rate_hd_2048:
						bitRate = HdBitRate.BR_2M.getValue();
						break;
					case R.id.video_settings_bit_rate_hd_1536:
						bitRate = HdBitRate.BR_1_5M.getValue();
						break;
					case R.id.video_settings_bit_rate_hd_1024:
						bitRate = HdBitRate.BR_1M.getValue();
						break;
					default:
						bitRate = -1;
						break;
					}
					
					switch (settings.hdFrameRateGroup.getCheckedRadioButtonId()) {
					case R.id.video_settings_frame_rate_hd_8:
						frameRate = HdFrameRate.FPS_8.getValue();
						break;
					case R.id.video_settings_frame_rate_hd_6:
						frameRate = HdFrameRate.FPS_6.getValue();
						break;
					case R.id.video_settings_frame_rate_hd_5:
						frameRate = HdFrameRate.FPS_5.getValue();
						break;
					case R.id.video_settings_frame_rate_hd_3:
						frameRate = HdFrameRate.FPS_3.getValue();
						break;
					case R.id.video_settings_frame_rate_hd_1:
						frameRate = HdFrameRate.FPS_1.getValue();
						break;
					default:
						frameRate = -1;
						break;
					}
					break;
					
				// An unrecognised resolution button also yields three -1 values.
				default:
					resolution = -1;
					bitRate = -1;
					frameRate = -1;
					break;
				}
				
				// Only a complete triple is sent, and its reply arrives as -16777213; otherwise
				// progress is hidden because no reply will come.
				if (resolution != -1 && bitRate != -1 && frameRate != -1)
					settings.device.sendIOCtrl(0, -16777213, SMsgAVIoctrlSBT_video_Req.parseContent(resolution, bitRate, frameRate));
				else
					VideoSettings.hideProgress(settings);
			}
			break;
		}
			
		case -16777193:	// video parameters response
			// Requests power frequency first, continuing the load chain before this reply is
			// parsed.
			settings.device.sendIOCtrl(0, -16777190, SMsgAVIoctrlSBTReq.parseContent(0));
			
			// The payload holds three little-endian ints at offsets 0, 4 and 8: resolution, bit
			// rate and frame rate.
			int resolution = Packet.byteArrayToInt_Little(data, 0);
			// Undoes the firmware offset for everything except 2, so a newer camera reporting 4
			// becomes 1 and shows as VGA, while 2 stays HD.
			if (resolution != 2 && !settings.oldFirmware) 
				resolution = resolution - 3;
			int bitRate = Packet.byteArrayToInt_Little(data, 4);
			int frameRate = Packet.byteArrayToInt_Little(data, 8);
			
			switch (resolution) {
			case 0:
				VideoSettings.updateResolutionGroups(settings, Resolution.QVGA);
				VideoSettings.showVideoSettings(settings, Resolution.QVGA, bitRate, frameRate);
				break;
				
			case 1:
				VideoSettings.updateResolutionGroups(settings, Resolution.VGA);
				VideoSettings.showVideoSettings(settings, Resolution.VGA, bitRate, frameRate);
				break;
				
			case 2:
				VideoSettings.updateResolutionGroups(settings, Resolution.HD);
				VideoSettings.showVideoSettings(settings, Resolution.HD, bitRate, frameRate);
				break;
				
			// Any other resolution code leaves the form untouched.
			default: break;
			}
			break;
			
		case -16777183:	// flip state response
			// Asks for mirror state next; flipPending records the current flip setting, with
			// non-zero meaning on, and a later reset toggles it.
			settings.device.sendIOCtrl(0, -16777184, SMsgAVIoctrlSBTReq.parseContent(0));
			
			settings.flipPending = (Packet.byteArrayToInt_Little(data) != 0); 
			break;
			
		case -16777184:	// mirror state response
			// This is the last link of the load chain, so progress is hidden here.
			settings.mirrorPending = (Packet.byteArrayToInt_Little(data) != 0);
			VideoSettings.hideProgress(settings);
			break;
			
		case -16777190:	// power frequency response
			// Asks for flip state next; only 50 and 60 check a radio button, and other values
			// leave the group unchanged.
			settings.device.sendIOCtrl(0, -16777183, SMsgAVIoctrlSBTReq.parseContent(0));
			
			int power_frequency = Packet.byteArrayToInt_Little(data);
			switch (power_frequency) {
			case 50:
				settings.powerFrequencyGroup.check(R.id.video_settings_power_frequency_50hz);
				break;
			case 60:
				settings.powerFrequencyGroup.check(R.id.video_settings_power_frequency_60hz);
				break;
				
			default: break;
			}
			break;
		}
		
		super.handleMessage(msg);
	}

}
