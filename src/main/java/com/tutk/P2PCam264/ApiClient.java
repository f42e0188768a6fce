/*
 * Sends push-server commands off the UI thread. Each call queues a Message on one HandlerThread:
 * what 0 register, 1 map, 2 unmap, 3 sync, with the token or UID as obj. ApiRequestHandler
 * processes these using this client's HttpClient, base URL and app id. Because one queue serves
 * every call, commands run in the order they were made.
 */
package com.tutk.P2PCam264;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.util.Locale;

import tw.com.px.hdmommycan.IOTCamViewer;
import tw.com.px.hdmommycan.R;

/**
 * The push server's client: each call hands ApiRequestHandler its command on the client's own thread.
 */
public class ApiClient {
	final Uri baseUrl;
	final String appId;
	final IOTCamViewer deviceInfo;
	final HttpClient httpClient = new DefaultHttpClient();
	final ResponseHandler<String> responseHandler = new BasicResponseHandler();
	private final HandlerThread thread = new HandlerThread("ApiClient");
	private final Handler handler;

	ApiClient(IOTCamViewer deviceInfo) {
		this.deviceInfo = deviceInfo;
		baseUrl = Uri.parse(deviceInfo.getString(R.string.push_server_url));
		appId = deviceInfo.getString(R.string.push_app_id);
		// A 10-second connect timeout and a 10-second read timeout, so a stalled server holds up
		// only this client's queue.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
		// The thread must be started before getLooper, which returns null for a thread that is not
		// alive.
		thread.start();
		handler = new ApiRequestHandler(this, thread.getLooper());
	}

	static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	void register(String token) {
		handler.obtainMessage(0, token).sendToTarget();
	}

	void mapUid(String uid) {
		handler.obtainMessage(1, uid).sendToTarget();
	}

	void unmapUid(String uid) {
		handler.obtainMessage(2, uid).sendToTarget();
	}

	void sync(String token) {
		handler.obtainMessage(3, token).sendToTarget();
	}

	void quit() {
		// quitSafely lets messages that are already due finish. Messages sent after that are not
		// delivered.
		thread.quitSafely();
	}
}
