/*
 * Extends the SDK Camera with the identity and credentials needed to connect, and with what
 * settings screens learn about the camera: model, firmware, a supported flag and the LAN address.
 * connectAndStart connects by UID and then starts channel 0 with the account and password. Because
 * of this, setPassword only takes effect on the next start. isReady needs channel 0 to be
 * connected and markSupported to have been called.
 */
package com.tutk.P2PCam264;

import com.tutk.IOTC.Camera;

/**
 * A camera reached through the P2P SDK, with what the settings screens learn about it. Its LAN address, when known,
 * is where its web interface answers.
 */
public class CameraDevice extends Camera {
	private final String uuid;
	private final String uid;
	private final String account;
	private String password;
	private String lanAddress;
	/**
	 * Empty until setModel. AdvancedSettingActivity asks the camera for its model while this is
	 * empty.
	 */
	private String model = "";
	private String firmware = "";
	private boolean supported;

	public CameraDevice(String uuid, String uid, String account, String password, String lanAddress) {
		this.uuid = uuid;
		this.uid = uid;
		this.account = account;
		this.password = password;
		this.lanAddress = lanAddress;
	}

	public void connectAndStart() {
		connect(uid);
		start(0, account, password);
	}

	public String getUuid() {
		return uuid;
	}

	public String getUid() {
		return uid;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public void markSupported() {
		supported = true;
	}

	public boolean isSupported() {
		return supported;
	}

	public boolean isReady() {
		return isChannelConnected(0) && supported;
	}

	public boolean supportsCloudRecord() {
		// An exact, case-sensitive match, so it is false while the model is still empty.
		return "IP2110".equals(model);
	}

	/**
	 * Returns the same field as getIpAddress.
	 */
	public String getHost() {
		return lanAddress;
	}

	public String getIpAddress() {
		return lanAddress;
	}

	public void setLanAddress(String lanAddress) {
		this.lanAddress = lanAddress;
	}

	public String getCredential() {
		// For example, account "viewer" with password "secret" gives "viewer:secret".
		return account + ":" + password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
