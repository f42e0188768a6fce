// Stand-in for the camera device the P2P SDK and the camera's web interface reach. It keeps its own state, which
// a run or a test sets; each IOCtrl setter stores its value and answers 0, each getter answers what is stored.
// Request types listed in `failing` are answered with a failure result and store nothing. Each camera has its own
// loopback address on the LAN (127.0.0.2, 127.0.0.3, ... in the order added), where the LAN search finds it and its
// web interface answers; `web` is the camera in AP mode, reached at the AP-mode address 127.0.0.1.
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInCamera {
	private static final Map<String, StandInCamera> cameras = new LinkedHashMap<>();
	public static StandInCamera web;

	public String uid;
	public String address;
	public String password = "admin";
	public String manufacturer = "PX";
	public String model = "IP2110";
	public String firmware = "1.0.3.62";
	public String hardware = "V1.0";
	public String sdCard = "16000M";
	public String mac = "00:11:22:33:44:55";
	public String whiteBalance = "auto";
	public String wifiSsid = "HomeNet";
	public String wifiPassword = "";
	public String timeZone = "GMT+0";
	public String mailAddress = "";
	public String networkMode = "dhcp";
	public String ipAddress = "";
	public String netmask = "";
	public String gateway = "";
	public String dns = "";
	public String savedApSsid;
	public String savedApPassword;
	public byte[] uploadedSound;
	public int recordStatus;
	public int recordResolution;
	public int resolution = 4;
	public int bitRate = 1024;
	public int frameRate = 15;
	public int powerFrequency = 60;
	public int flip;
	public int mirror;
	public int voxSensitivity = 50;
	public int recordMode;
	public int videoQuality = 3;
	public int motionSensitivity = 50;
	public int environment;
	public int flipMode;
	public int storageTotal = 16000;
	public int storageFree = 8000;
	public int wifiStatus = 1;
	public List<String> apList = new ArrayList<>(Arrays.asList("HomeNet", "Office", "Cafe"));
	public List<int[]> events = new ArrayList<>(Arrays.asList(new int[] { 1765000000, 1 }, new int[] { 1765003600, 2 }));
	public final Set<Integer> failing = new HashSet<>();
	public final List<Integer> received = new ArrayList<>();

	public static synchronized StandInCamera add(String uid) {
		StandInCamera camera = new StandInCamera();
		camera.uid = uid;
		camera.address = "127.0.0." + (cameras.size() + 2);
		cameras.put(uid.toUpperCase(), camera);
		if (web == null)
			web = camera;
		return camera;
	}

	public static synchronized StandInCamera find(String uid) {
		return uid == null ? null : cameras.get(uid.toUpperCase());
	}

	public static synchronized StandInCamera at(String address) {
		for (StandInCamera camera : cameras.values())
			if (camera.address.equals(address))
				return camera;
		return null;
	}

	public static synchronized List<StandInCamera> all() {
		return new ArrayList<>(cameras.values());
	}

	public static synchronized void reset() {
		cameras.clear();
		web = null;
	}

	private static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] ints(int... values) {
		ByteBuffer b = buffer(values.length * 4);
		for (int v : values)
			b.putInt(v);
		return b.array();
	}

	private static byte[] byteAt4(int value) {
		return buffer(8).put(4, (byte) value).array();
	}

	private static String text(byte[] data, int offset, int length) {
		int end = offset;
		while (end < offset + length && end < data.length && data[end] != 0)
			end++;
		return new String(data, offset, end - offset, StandardCharsets.UTF_8);
	}

	private int wifiStatusOf(String ssid) {
		return ssid.equals(wifiSsid) ? wifiStatus : 0;
	}

	private byte[] wifiStatusReply(int size, int statusOffset) {
		return buffer(size).put(AVIOCTRLDEFs.text(wifiSsid, 32)).put(statusOffset, (byte) wifiStatus).array();
	}

	public synchronized List<Object[]> answer(int type, byte[] data) {
		received.add(type);
		List<Object[]> replies = new ArrayList<>();
		if (failing.contains(type)) {
			replies.add(new Object[] { type < 0 ? type : type + 1, ints(1, 1) });
			return replies;
		}
		int value = data.length >= 4 ? Packet.byteArrayToInt_Little(data) : 0;
		int value4 = data.length >= 8 ? Packet.byteArrayToInt_Little(data, 4) : 0;
		byte[] reply = null;
		switch (type) {
		case -16777198: reply = AVIOCTRLDEFs.text(sdCard, 10); break;
		case -16777176: reply = AVIOCTRLDEFs.text(mac, 18); break;
		case -16777205:
			replies.add(new Object[] { -16776949, buffer(110).put(AVIOCTRLDEFs.text(manufacturer, 60))
					.put(AVIOCTRLDEFs.text(model, 30)).put(AVIOCTRLDEFs.text(firmware, 20)).array() });
			return replies;
		case -16777195: reply = ints(recordStatus); break;
		case -16777197: reply = ints(recordResolution); break;
		case -16777204: recordStatus = value; reply = ints(0); break;
		case -16777196: recordResolution = value; reply = ints(0); break;
		case -16777202: voxSensitivity = value; reply = ints(0); break;
		case -16777211: flip ^= 1; reply = ints(0); break;
		case -16777212: mirror ^= 1; reply = ints(0); break;
		case -16777213:
			resolution = value;
			bitRate = value4;
			frameRate = Packet.byteArrayToInt_Little(data, 8);
			reply = ints(0);
			break;
		case -16777193: reply = ints(resolution, bitRate, frameRate); break;
		case -16777190: reply = ints(powerFrequency); break;
		case -16777210: powerFrequency = value; reply = ints(0); break;
		case -16777183: reply = ints(flip); break;
		case -16777184: reply = ints(mirror); break;
		case -16777194: reply = ints(voxSensitivity); break;
		case 786: reply = ints(0, recordMode); break;
		case 788: recordMode = value4; reply = ints(0, 0); break;
		case 800: videoQuality = value4; reply = ints(0, 0); break;
		case 802: reply = byteAt4(videoQuality); break;
		case 804: motionSensitivity = value4; reply = ints(0, 0); break;
		case 806: reply = ints(0, motionSensitivity); break;
		case 808: case 810: reply = ints(0, 0); break;
		case 816:
			boolean noCard = "0M".equalsIgnoreCase(sdCard);
			reply = buffer(48).put(AVIOCTRLDEFs.text(model, 16)).put(AVIOCTRLDEFs.text(hardware, 16))
					.putInt(1).putInt(0).putInt(noCard ? 0 : storageTotal).putInt(noCard ? 0 : storageFree).array();
			break;
		case 818:
			boolean matches = text(data, 0, 32).equals(password);
			if (matches)
				password = text(data, 32, 32);
			reply = ints(matches ? 0 : 1, 0);
			break;
		case 832:
			ByteBuffer list = buffer(4 + 36 * apList.size()).putInt(apList.size());
			for (String ssid : apList)
				list.put(AVIOCTRLDEFs.text(ssid, 32)).put((byte) 1).put((byte) 4).put((byte) 80).put((byte) wifiStatusOf(ssid));
			reply = list.array();
			break;
		case 834:
			wifiSsid = text(data, 0, 32);
			wifiPassword = text(data, 32, 32);
			wifiStatus = 1;
			reply = ints(0, 0);
			break;
		case 836: reply = wifiStatusReply(68, 67); break;
		case 838: reply = wifiStatusReply(100, 99); break;
		case 864: environment = value4; reply = ints(0, 0); break;
		case 866: reply = byteAt4(environment); break;
		case 880: flipMode = value4; reply = ints(0, 0); break;
		case 882: reply = byteAt4(flipMode); break;
		case 896:
			boolean formatted = !"0M".equalsIgnoreCase(sdCard);
			if (formatted)
				storageFree = storageTotal;
			reply = byteAt4(formatted ? 0 : 1);
			break;
		case 928: reply = AVIOCTRLDEFs.text(whiteBalance, 256); break;
		case 944:
			whiteBalance = text(data, 0, data.length);
			reply = AVIOCTRLDEFs.text(whiteBalance, 256);
			break;
		case 792:
			ByteBuffer found = buffer(4 + 8 * events.size()).putInt(events.size());
			for (int[] event : events)
				found.putInt(event[0]).putInt(event[1]);
			reply = found.array();
			break;
		case 794:
			replies.add(new Object[] { 795, ints(value4, 0) });
			Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.rgb(40, 120, 200));
			replies.add(new Object[] { null, frame });
			return replies;
		default:
			return replies;
		}
		replies.add(new Object[] { type < 0 ? type : type + 1, reply });
		return replies;
	}
}
