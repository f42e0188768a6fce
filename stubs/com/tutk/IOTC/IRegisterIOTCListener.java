// Stand-in for the P2P SDK's listener interface: the callbacks a Camera delivers on the main looper.
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {
	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount);

	void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data);

	void receiveSessionInfo(Camera camera, int resultCode);
}
