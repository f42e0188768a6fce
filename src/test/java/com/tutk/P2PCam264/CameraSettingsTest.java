/*
 * Tests for CameraSettings, opened by storing one device with a chosen LAN address, starting
 * MainActivity and tapping the first row. A local web server runs on the camera_web_port resource,
 * and open waits until the progress container is hidden before any check. Whether a button is
 * enabled is read from its clickable flag. The LAN address given to open, and fields set on the
 * registered camera such as manufacturer and sdCard, decide which buttons come up enabled.
 */
package com.tutk.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.tutk.IOTC.StandInCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import standin.CameraWebServer;
import tw.com.px.hdmommycan.R;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	private static final String UID = "CCCC0000000000000003";
	/**
	 * JUnit creates a new instance per test, so each test gets its own helper over the application
	 * context.
	 */
	private final CameraDbHelper db = new CameraDbHelper(RuntimeEnvironment.getApplication());
	private StandInCamera cam;
	private MainActivity main;
	private Intent request;
	private CameraSettings s;

	@Before
	public void setUp() {
		StandInCamera.reset();
		cam = StandInCamera.add(UID);
		CameraWebServer.start(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.camera_web_port));
	}

	/**
	 * The given address is stored as the device's LAN address; "" and an address where nothing
	 * answers drive the timezone cases.
	 */
	private void open(String ip) throws InterruptedException {
		db.addDevice("Nursery", UID, "", "", "admin", "admin");
		db.setLanAddress(UID, ip);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) main.findViewById(R.id.main_camera_list)).performItemClick(null, 0, 0);
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		s = Robolectric.buildActivity(CameraSettings.class, request).setup().get();
		await(() -> s.findViewById(R.id.settings_progressbar_container).getVisibility() == View.GONE);
	}

	/**
	 * Gives up silently after about five seconds; callers assert on the outcome afterwards.
	 */
	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private boolean on(int id) {
		return s.findViewById(id).isClickable();
	}

	/**
	 * A button of 0 means the click opens no dialog; otherwise that dialog button is pressed
	 * before the looper is drained.
	 */
	private void click(int id, int button) {
		s.findViewById(id).performClick();
		if (button != 0)
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buttonsComeUpAndRecordStartsInVgaAndStops() throws Exception {
		open(cam.address);
		assertTrue(on(R.id.settings_motion_detection) && on(R.id.settings_record) && on(R.id.settings_timezone));
		assertEquals(View.VISIBLE, s.findViewById(R.id.settings_cloud_record).getVisibility());
		// The negative choice is expected to start recording with resolution 1.
		click(R.id.settings_record, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, cam.recordStatus);
		assertEquals(1, cam.recordResolution);
		// A second click on a recording camera stops it without a dialog.
		click(R.id.settings_record, 0);
		assertEquals(0, cam.recordStatus);
	}

	@Test
	public void unsupportedManufacturerLeavesButtonsDisabled() throws Exception {
		cam.manufacturer = "Other";
		open("");
		assertFalse(on(R.id.settings_motion_detection) || on(R.id.settings_record));
	}

	@Test
	public void noSdCardDisablesRecording() throws Exception {
		// "0M" leaves motion detection enabled but recording disabled.
		cam.sdCard = "0M";
		open("");
		assertTrue(on(R.id.settings_motion_detection));
		assertFalse(on(R.id.settings_record));
	}

	@Test
	public void cameraNotOnLanKeepsTimeZoneDisabled() throws Exception {
		open("127.0.0.254"); // a stale LAN address: no camera answers there
		assertTrue(on(R.id.settings_motion_detection));
		assertFalse(on(R.id.settings_timezone));
	}

	@Test
	public void timeZoneSendsWholeHourOffsetWithSignInverted() throws Exception {
		open(cam.address);
		// Worked example: GMT+05:30 is expected to send "GMT-5", the half hour dropped and the
		// sign inverted. The default is restored right after the click, so the offset must be read
		// during the click.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		s.findViewById(R.id.settings_timezone).performClick();
		TimeZone.setDefault(null);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("GMT-5", cam.timeZone);
		assertEquals(s.getString(R.string.camera_settings_set_timezone_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteRemovesTheCameraEverywhere() throws Exception {
		open("");
		click(R.id.settings_delete, AlertDialog.BUTTON_POSITIVE);
		assertTrue(s.isFinishing());
		// The result is delivered by hand with RESULT_CANCELED, and the list, both static lists
		// and the device table are still expected to be empty.
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		ListView list = main.findViewById(R.id.main_camera_list);
		assertTrue(list.getAdapter().isEmpty() && MainActivity.cameraList.isEmpty() && MainActivity.cameraInfoList.isEmpty());
		assertEquals(0, DatabaseUtils.queryNumEntries(db.getDatabase(), "device"));
	}
}
