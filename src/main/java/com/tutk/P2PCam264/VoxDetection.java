/*
 * Activity for a camera's vox detection settings: a seek bar value sent on confirm, a record
 * button that captures a clip and uploads it to the camera, and a link to mail settings. onCreate
 * finds the camera from the uuid and uid extras, then sets up views, the VoxRecorder instance,
 * progressHandler and the record timeout task. onResume sends two queries every time the screen
 * returns to the front. Camera replies go from receiveIOCtrlData to VoxDetectionHandler as
 * Messages, while the upload result and the 10 s recording limit run through progressHandler.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSBTReq;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.audio.RecorderState;
import com.tutk.P2PCam264.audio.VoxRecorder;
import com.tutk.P2PCam264.settings.AppPaths;
import com.tutk.P2PCam264.settings.ConnectionManager;

import java.io.File;

import tw.com.px.hdmommycan.IOTCamViewer;
import tw.com.px.hdmommycan.R;

public class VoxDetection extends Activity implements View.OnClickListener, View.OnTouchListener, IRegisterIOTCListener  {
	/**
	 * Null when VoxRecorder.getInstance gives none; the record button is then made unclickable.
	 */
	VoxRecorder recorder;
	SeekBar seekBar;
	Drawable recordDrawable;
	private Drawable stopDrawable;

	private ImageButton emailSettingsButton;
	ImageButton recordButton;
	private ImageButton confirmButton;
	private ImageButton cancelButton;

	private ViewGroup progressContainer;
	CameraDevice device = null;
	Handler progressHandler;
	private Runnable progressHideTask = new VoxTimeoutTask(this);
	private Handler messageHandler = new VoxDetectionHandler(this);
	private Runnable recordTimeoutTask;

	// Reads the bytes up to the first zero byte as characters
	static String bytesToString(byte[] data)
	{
		StringBuilder v_builder = new StringBuilder();
		for (int i = 0; i < data.length && data[i] != 0; i++)
		{
			v_builder.append((char) data[i]);
		}
		return v_builder.toString();
	}

	/**
	 * Removing the pending task first means each show restarts the 25 s timeout instead of
	 * stacking another one.
	 */
	final void setProgressVisible(boolean visible)
	{
		if (progressHideTask != null)
		{
			messageHandler.removeCallbacks(progressHideTask);
		}
		progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible)
			messageHandler.postDelayed(progressHideTask, 25 * 1000L);
	}

	public void onClick(View object)
	{
		if (object.equals(emailSettingsButton))
		{
			Intent v_intent = new Intent(this, MailSettings.class);
			v_intent.putExtra("key_uuid", device.getUuid());
			v_intent.putExtra("key_uid", device.getUid());
			startActivity(v_intent);
		}
		else if (object.equals(recordButton))
		{
			if (RecorderState.INITIALIZING == recorder.getState()) // Not recording yet, start recording
			{
				// The file name is appended straight to recordingDir, so that path must end in a
				// separator for the clip to land in the folder onCreate creates.
				recorder.setOutputFile(AppPaths.recordingDir + "recSound_app.wav");
				recorder.prepare();
				recorder.start();
				recordButton.setImageDrawable(stopDrawable);
				// The recording is limited to 10 s by RecordTimeoutTask; both the error path and
				// the stop path below remove it first.
				progressHandler.postDelayed(recordTimeoutTask, 10 * 1000L);
			}
			else if (RecorderState.ERROR == recorder.getState())
			{
				// After an error the recorder is released and a fresh instance is fetched. If none
				// comes back, recording is disabled for this screen.
				progressHandler.removeCallbacks(recordTimeoutTask);
				recorder.release();
				recorder = VoxRecorder.getInstance();
				if (recorder == null)
				{
					recordButton.setClickable(false);
				}
				recordButton.setImageDrawable(recordDrawable);
				ToastHelper.makeText(this, R.string.vox_detection_recording_fail_msg).show();
			}
			else
			{
				progressHandler.removeCallbacks(recordTimeoutTask);
				recorder.stop();
				recorder.reset();
				recordButton.setImageDrawable(recordDrawable);
				// The upload result arrives as message 10003 on progressHandler, and the overlay
				// blocks input until then or until the 25 s timeout.
				ConnectionManager.getInstance().uploadSound(progressHandler.obtainMessage(10003), device.getHost(), device.getCredential());
				setProgressVisible(true);
			}
		}
		else if (object.equals(confirmButton))
		{
			// The seek bar position is sent as the request content.
			device.sendIOCtrl(0, -16777202, SMsgAVIoctrlSBTReq.parseContent(seekBar.getProgress()));
			setProgressVisible(true);
		}
		else if (object.equals(cancelButton))
		{
			finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vox_detection);

		Bundle v_bundle = getIntent().getExtras();
		String v_uuid = v_bundle.getString("key_uuid");
		String v_uid = v_bundle.getString("key_uid");
		for (CameraDevice v_camera : MainActivity.cameraList)
		{
			if (v_uuid.equalsIgnoreCase(v_camera.getUuid()) && v_uid.equalsIgnoreCase(v_camera.getUid()))
			{
				device = v_camera;
				device.registerIOTCListener(this);
				break;
			}
		}
		if (device == null)
		{
			finish();
			return;
		}

		// Views are looked up only after the camera match, since an early finish returns before
		// this point.
		seekBar = (SeekBar) findViewById(R.id.vox_detection_email_settings_seekbar);

		recordDrawable = getResources().getDrawable(R.drawable.x_btn_vox_detection_record);
		stopDrawable = getResources().getDrawable(R.drawable.x_btn_vox_detection_stop);
		emailSettingsButton = (ImageButton) findViewById(R.id.vox_detection_email_settings);
		emailSettingsButton.setLayoutParams(IOTCamViewer.shortButtonParams);
		emailSettingsButton.setOnClickListener(this);

		recordButton = (ImageButton) findViewById(R.id.vox_detection_record);
		recordButton.setLayoutParams(IOTCamViewer.shortButtonParams);
		recordButton.setOnClickListener(this);

		confirmButton = (ImageButton) findViewById(R.id.vox_detection_confirm);
		confirmButton.setLayoutParams(IOTCamViewer.shortButtonParams);
		confirmButton.setOnClickListener(this);

		cancelButton = (ImageButton) findViewById(R.id.vox_detection_cancel);
		cancelButton.setLayoutParams(IOTCamViewer.shortButtonParams);
		cancelButton.setOnClickListener(this);

		progressContainer = (ViewGroup) findViewById(R.id.vox_detection_progressbar_container);
		progressContainer.setOnTouchListener(this);

		recorder = VoxRecorder.getInstance();
		if (recorder == null)
		{
			recordButton.setClickable(false);
		}
		else
		{
			// Make sure the recording folder exists
			File v_folder = new File(AppPaths.recordingDir);
			if (!v_folder.exists())
			{
				// mkdir creates only the last folder level, so the parent of recordingDir must
				// already exist.
				v_folder.mkdir();
			}
		}

		if (progressHandler == null)
		{
			progressHandler = new VoxResultHandler(this);
		}

		recordTimeoutTask = new RecordTimeoutTask(this);
	}

	protected void onDestroy()
	{
		super.onDestroy();

		// The recorder is released whether or not a recording is in progress.
		if (recorder != null)
		{
			recorder.release();
		}

		// device is null only after an early finish in onCreate. In that case no listener was
		// registered and progressContainer is still null, so both steps are skipped.
		if (device != null)
		{
			device.unregisterIOTCListener(this);
			setProgressVisible(false);
		}
	}

	protected void onResume()
	{
		super.onResume();
		// Runs on every return to the screen, including back from MailSettings, so both queries
		// are sent again behind the overlay.
		device.sendIOCtrl(0, -16777198, SMsgAVIoctrlSBTReq.parseContent(0));
		device.sendIOCtrl(0, -16777194, SMsgAVIoctrlSBTReq.parseContent(0));
		setProgressVisible(true);
	}

	/**
	 * Returns true to consume every touch on the progress overlay.
	 */
	public boolean onTouch(View object, MotionEvent event)
	{
		return true;
	}

	/**
	 * Only IO control data is used; channel, frame and session callbacks do nothing.
	 */
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) { }

	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) { }

	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onLineNm, int frameCount, int incompleteFrameCount) { }

    public void receiveIOCtrlData(Camera camera, int avChannel, int ioCtrlType, byte[] data)
    {
        // Replies from other cameras are ignored by reference comparison. Each reply is passed as
        // a Message keyed by the IO control type, so VoxDetectionHandler handles it on its own
        // thread.
        if (camera == device)
        {
            Bundle v_bundle = new Bundle();
            v_bundle.putInt("avChannel", avChannel);
            v_bundle.putByteArray("data", data);

            Message v_msg = messageHandler.obtainMessage();
            v_msg.what = ioCtrlType;
            v_msg.setData(v_bundle);
            messageHandler.sendMessage(v_msg);
        }
    }

    public void receiveSessionInfo(Camera camera, int resultCode) { }

}
