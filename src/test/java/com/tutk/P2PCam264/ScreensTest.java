/*
 * Tests for the screens reached from CameraSettings: motion detection, events, replay, name and
 * password, network and alarm mail. openSettings registers one camera, starts the web server,
 * stores the device with its LAN address, waits until MainActivity shows it online, then opens
 * CameraSettings and waits until its buttons are enabled. open presses a button, builds whichever
 * activity the started intent names and keeps that intent for receiveResult. confirm presses the
 * shared confirm button and waits until the screen finishes.
 */
package com.tutk.P2PCam264;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.IOTC.StandInCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import standin.CameraWebServer;
import tw.com.px.hdmommycan.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private StandInCamera cam;
	/**
	 * The controller is kept so a test can pause and resume the settings screen after a result
	 * comes back.
	 */
	private ActivityController<CameraSettings> controller;
	private CameraSettings settings;
	private Intent request;

	@Before
	public void openSettings() throws Exception {
		StandInCamera.reset();
		cam = StandInCamera.add("SCR0000000000000001");
		CameraWebServer.start(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.camera_web_port));
		CameraDbHelper db = new CameraDbHelper(RuntimeEnvironment.getApplication());
		db.addDevice("Cam", cam.uid, "", "", "admin", "admin");
		db.setLanAddress(cam.uid, cam.address);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> MainActivity.cameraInfoList.get(0).online);
		((ListView) main.findViewById(R.id.main_camera_list)).performItemClick(null, 0, 0);
		controller = Robolectric.buildActivity(CameraSettings.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
		settings = controller.get();
		await(() -> settings.findViewById(R.id.settings_motion_detection).isClickable());
	}

	/**
	 * Drains once before polling so already posted work runs even when the condition is true at
	 * once; await(() -> true) uses this to run queued work.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private <T extends Activity> T open(Activity from, int button) throws Exception {
		from.findViewById(button).performClick();
		request = shadowOf(from).getNextStartedActivity();
		// The class comes from the started intent, so the caller's type argument must match the
		// screen the button opens or the cast fails when the result is used.
		T screen = Robolectric.buildActivity((Class<T>) Class.forName(request.getComponent().getClassName()), request).setup().get();
		await(() -> true);
		return screen;
	}

	private static void confirm(Activity screen) throws InterruptedException {
		screen.findViewById(R.id.screens_confirm).performClick();
		await(screen::isFinishing);
	}

	/**
	 * A null value leaves the field unchanged, so the method also serves to read it.
	 */
	private static EditText text(Activity screen, int id, String value) {
		EditText field = (EditText) screen.findViewById(id);
		if (value != null)
			field.setText(value);
		return field;
	}

	@Test
	public void motionSensitivityIsReadAndSet() throws Exception {
		// 30 on the camera must show on the seek bar, and 80 set on the bar must reach the camera
		// after confirm.
		cam.motionSensitivity = 30;
		MotionDetection motion = open(settings, R.id.settings_motion_detection);
		SeekBar bar = (SeekBar) motion.findViewById(R.id.motion_detection_seekbar);
		assertEquals(30, bar.getProgress());
		bar.setProgress(80);
		confirm(motion);
		assertTrue(motion.isFinishing());
		assertEquals(80, cam.motionSensitivity);
	}

	@Test
	public void eventsAreListedAndATapReplaysTheRecording() throws Exception {
		ListView list = (ListView) open(settings, R.id.settings_event_viewer).findViewById(R.id.event_list);
		assertEquals(2, list.getCount());
		// Each entry is expected as a date and time, two spaces, then the event text.
		assertTrue(list.getItemAtPosition(1).toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d  Video lost"));
		PlaybackListActivity replay = open(settings, R.id.settings_replay);
		((ListView) replay.findViewById(R.id.event_list)).performItemClick(null, 0, 0);
		await(() -> true);
		// Tapping a replay entry is expected to send type 794 and show a frame image.
		assertTrue(cam.received.contains(794));
		assertNotNull(((ImageView) replay.findViewById(R.id.event_list_frame)).getDrawable());
	}

	@Test
	public void newNameShowsAndNewPasswordReconnects() throws Exception {
		ChangeNamePasswordActivity change = open(settings, R.id.settings_change_name);
		assertEquals("admin", text(change, R.id.change_name_password, null).getText().toString());
		text(change, R.id.change_name_nickname, "Nursery");
		text(change, R.id.change_name_password, "secret");
		// The camera's password is changed before confirm so the reconnect that follows can
		// succeed.
		cam.password = "secret";
		confirm(change);
		ShadowActivity result = shadowOf(change);
		assertTrue(result.getResultIntent().getBooleanExtra("key_need_reconnect", false));
		shadowOf(settings).receiveResult(request, result.getResultCode(), result.getResultIntent());
		// Pausing and resuming after the result is expected to reconnect channel 0 with the new
		// password and show the new name.
		controller.pause().resume();
		assertTrue(settings.camera.isChannelConnected(0));
		assertEquals("Nursery", ((TextView) settings.findViewById(R.id.settings_camera_name)).getText().toString());
		// A fresh MainActivity lists the new name first, so the name must have been stored and not
		// only shown.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((ListView) again.findViewById(R.id.main_camera_list)).getItemAtPosition(0).toString().startsWith("Nursery"));
	}

	@Test
	public void emptyNameOrPasswordIsRefused() throws Exception {
		ChangeNamePasswordActivity change = open(settings, R.id.settings_change_name);
		for (int field : new int[] { R.id.change_name_nickname, R.id.change_name_password }) {
			// Cleared each round so a dialog from the previous field cannot satisfy the check.
			ShadowAlertDialog.reset();
			text(change, field, "");
			change.findViewById(R.id.screens_confirm).performClick();
			assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
			assertFalse(change.isFinishing());
			// Refilling the field means the next round tests only one empty field.
			text(change, field, "x");
		}
	}

	@Test
	public void networkIsReadAndAFixedAddressSaved() throws Exception {
		NetworkSettings network = open(settings, R.id.settings_network);
		RadioGroup mode = (RadioGroup) network.findViewById(R.id.network_mode);
		await(() -> mode.getCheckedRadioButtonId() == R.id.network_dhcp);
		mode.check(R.id.network_static);
		text(network, R.id.network_ip, "10.0.0.20");
		confirm(network);
		assertEquals("static", cam.networkMode);
		assertEquals("10.0.0.20", cam.ipAddress);
		shadowOf(settings).receiveResult(request, shadowOf(network).getResultCode(), null);
		// After the network result, CameraSettings is expected to set 90002 as its own result
		// code.
		assertEquals(90002, shadowOf(settings).getResultCode());
	}

	@Test
	public void alarmMailIsReadAndSaved() throws Exception {
		cam.mailAddress = "old@home.test";
		// The mail screen is opened from the vox detection screen, so the inner open's screen is
		// the outer one's starting point.
		MailSettings mail = open(open(settings, R.id.settings_vox_detection), R.id.vox_detection_email_settings);
		await(() -> text(mail, R.id.mail_address, null).length() > 0);
		assertEquals("old@home.test", text(mail, R.id.mail_address, null).getText().toString());
		text(mail, R.id.mail_address, "alarm@home.test");
		confirm(mail);
		assertEquals("alarm@home.test", cam.mailAddress);
	}
}
