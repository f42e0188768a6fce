// Stand-in for the P2P SDK's LAN search result: a camera's UID and its address on the LAN.
package com.tutk.IOTC;

public class LanDevice {
	public final String uid;
	public final String ip;

	public LanDevice(String uid, String ip) {
		this.uid = uid;
		this.ip = ip;
	}
}
