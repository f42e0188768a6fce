package com.tutk.P2PCam264;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import tw.com.px.hdmommycan.R;

/**
 * Base of the screens that work on one camera of MainActivity's list: finds it by the extras,
 * listens to it, hands its replies (what = type, bundle "data") and ConnectionManager's answers to
 * handleMessage, and shows the progress overlay. Layouts call confirm(View) and cancel(View).
 */
abstract class CameraScreen extends Activity implements IRegisterIOTCListener, Handler.Callback {
	static final int READ = 1, SAVE = 2;
	CameraDevice camera;
	final Handler handler = new Handler(Looper.getMainLooper(), this);
	private View progress;
	private final Runnable timeout = () -> {
		ToastHelper.makeText(this, R.string.IOTC_ER_TIMEOUT).show();
		setProgressVisible(false);
	};

	/** Returns false, and closes the screen, when no camera of the list matches the extras. */
	boolean setup(int layout, String uuidKey, String uidKey) {
		setContentView(layout);
		String uuid = getIntent().getStringExtra(uuidKey), uid = getIntent().getStringExtra(uidKey);
		for (CameraDevice device : MainActivity.cameraList)
			if (device.getUuid().equalsIgnoreCase(uuid) && device.getUid().equalsIgnoreCase(uid)) {
				camera = device;
				camera.registerIOTCListener(this);
				break;
			}
		progress = findViewById(R.id.screens_progress);
		if (camera == null)
			finish();
		return camera != null;
	}

	final void setProgressVisible(boolean visible) {
		handler.removeCallbacks(timeout);
		progress.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible)
			handler.postDelayed(timeout, 25000L);
	}

	public void cancel(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null)
			camera.unregisterIOTCListener(this);
		setProgressVisible(false);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
		if (camera == this.camera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage(type);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}
}
