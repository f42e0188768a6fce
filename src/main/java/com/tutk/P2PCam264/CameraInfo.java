package com.tutk.P2PCam264;

/**
 * A stored camera as the screens show it; uuid is shared with its CameraDevice.
 */
public class CameraInfo {
	public long dbId;
	public String uuid;
	public String uid;
	public String nickName;
	public String viewAccount;
	public String viewPassword;
	public int channelIndex;
	public int eventCount;
	public boolean online;
}
