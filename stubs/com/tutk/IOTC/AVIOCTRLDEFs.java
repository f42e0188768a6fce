// Stand-in for the P2P SDK's IOCtrl structures: each builds its request payload (little-endian ints, fixed-size
// zero-padded text fields) as the camera stand-in reads it.
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class AVIOCTRLDEFs {

	static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static byte[] text(String value, int size) {
		byte[] field = new byte[size];
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, size - 1));
		return field;
	}

	public static class SMsgAVIoctrlSBTReq {
		public static byte[] parseContent(int value) {
			return Packet.intToByteArray_Little(value);
		}
	}

	public static class SMsgAVIoctrlSBT_video_Req {
		public static byte[] parseContent(int resolution, int bitRate, int frameRate) {
			return buffer(12).putInt(resolution).putInt(bitRate).putInt(frameRate).array();
		}
	}

	public static class SMsgAVIoctrlChannelReq {
		public static byte[] parseContent(int channel, int value) {
			return buffer(8).putInt(channel).putInt(value).array();
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPassword, String newPassword) {
			return buffer(64).put(text(oldPassword, 32)).put(text(newPassword, 32)).array();
		}
	}

	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			ByteBuffer b = buffer(66);
			b.put(ssid, 0, Math.min(ssid.length, 32)).position(32);
			b.put(password, 0, Math.min(password.length, 32)).position(64);
			return b.put(mode).put(enctype).array();
		}
	}

	public static class SMsgAVIoctrlTextReq {
		public static byte[] parseContent(String value) {
			return text(value, 256);
		}
	}

	public static class SMsgAVIoctrlPlayRecordReq {
		public static byte[] parseContent(int channel, int command, int time) {
			return buffer(12).putInt(channel).putInt(command).putInt(time).array();
		}
	}

	public static class SWifiAp {
		public byte[] ssid;
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			this.ssid = ssid;
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			return 36;
		}
	}
}
