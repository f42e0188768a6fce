// Stand-in for the P2P SDK's camera client. A session reaches the StandInCamera registered under the UID; a channel
// starts only with that camera's password; each IOCtrl is answered by the StandInCamera, and every answer reaches
// the registered listeners on the main looper, as the SDK delivers them. The LAN search finds every StandInCamera at
// its own loopback address.
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Camera {
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;

	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
	private StandInCamera device;
	private boolean channelConnected;

	interface Delivery {
		void deliver(IRegisterIOTCListener listener);
	}

	private void post(Delivery delivery) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (IRegisterIOTCListener listener : listeners)
				delivery.deliver(listener);
		});
	}

	public static LanDevice[] searchLan() {
		List<StandInCamera> cameras = StandInCamera.all();
		LanDevice[] found = new LanDevice[cameras.size()];
		for (int i = 0; i < found.length; i++)
			found[i] = new LanDevice(cameras.get(i).uid, cameras.get(i).address);
		return found;
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		listeners.remove(listener);
	}

	public void connect(String uid) {
		device = StandInCamera.find(uid);
		int state = device != null ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_CONNECT_FAILED;
		post(l -> l.receiveSessionInfo(this, state));
	}

	public void start(int avChannel, String account, String password) {
		channelConnected = device != null && device.password.equals(password);
		int state = channelConnected ? CONNECTION_STATE_CONNECTED
				: device == null ? CONNECTION_STATE_CONNECT_FAILED : CONNECTION_STATE_WRONG_PASSWORD;
		post(l -> l.receiveChannelInfo(this, avChannel, state));
	}

	public void stop(int avChannel) {
		channelConnected = false;
	}

	public void disconnect() {
		channelConnected = false;
		device = null;
	}

	public boolean isSessionConnected() {
		return device != null;
	}

	public boolean isChannelConnected(int avChannel) {
		return channelConnected;
	}

	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		if (!channelConnected)
			return;
		for (Object[] reply : device.answer(type, data)) {
			if (reply[1] instanceof Bitmap)
				post(l -> l.receiveFrameData(this, avChannel, (Bitmap) reply[1]));
			else
				post(l -> l.receiveIOCtrlData(this, avChannel, (Integer) reply[0], (byte[]) reply[1]));
		}
	}
}
