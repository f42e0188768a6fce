package com.tutk.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.StandInCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import standin.CameraWebServer;
import tw.com.px.hdmommycan.R;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
	private static final String A = "AAAA0000000000000001", B = "BBBB0000000000000002";
	private MainActivity main;
	private Intent mainRequest;

	@Before
	public void setUp() {
		StandInCamera.reset();
		StandInCamera.add(A);
		StandInCamera.add(B);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private AddDeviceActivity open(String uid) {
		main.findViewById(R.id.main_add).performClick();
		mainRequest = shadowOf(main).getNextStartedActivityForResult().intent;
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, mainRequest).setup().get();
		((EditText) add.findViewById(R.id.add_device_uid)).setText(uid);
		return add;
	}

	private void next(AddDeviceActivity add, String password, String name) {
		add.findViewById(R.id.add_device_next).performClick();
		Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
		CameraAdd screen = Robolectric.buildActivity(CameraAdd.class, request).setup().get();
		((EditText) screen.findViewById(R.id.camera_add_camera_password)).setText(password);
		((EditText) screen.findViewById(R.id.camera_add_camera_device_name)).setText(name);
		screen.findViewById(R.id.camera_add_confirm).performClick();
		shadowOf(add).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		if (add.isFinishing())
			shadowOf(main).receiveResult(mainRequest, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String rows() {
		return DatabaseUtils.stringForQuery(new CameraDbHelper(main).getDatabase(),
				"SELECT group_concat(dev_uid || ' ' || dev_nickname || ' ' || dev_ip, ';') FROM device", null);
	}

	@Test
	public void typedAndLanPickedCamerasAreStoredAndListed() {
		next(open(A), "admin", "Nursery");
		AddDeviceActivity add = open("");
		add.findViewById(R.id.add_device_search).performClick();
		ListView lan = add.findViewById(R.id.add_device_lan_list);
		lan.performItemClick(null, 1, 1);
		next(add, "admin", "");
		ListView list = main.findViewById(R.id.main_camera_list);
		assertEquals("Nursery - Online", list.getItemAtPosition(0));
		assertEquals("Camera - Online", list.getItemAtPosition(1));
		String address = StandInCamera.find(B).address;
		assertEquals(address, MainActivity.cameraList.get(1).getIpAddress());
		assertEquals(A + " Nursery ;" + B + " Camera " + address, rows());
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void eachLanPickedCameraIsSetUpThroughItsOwnAddress() throws Exception {
		StandInCamera a = StandInCamera.find(A), b = StandInCamera.find(B);
		b.password = "secret";
		a.mailAddress = "a@home.test";
		b.mailAddress = "b@home.test";
		CameraWebServer.start(main.getResources().getInteger(R.integer.camera_web_port));
		for (int row = 0; row < 2; row++) {
			AddDeviceActivity add = open("");
			add.findViewById(R.id.add_device_search).performClick();
			((ListView) add.findViewById(R.id.add_device_lan_list)).performItemClick(null, row, row);
			next(add, row == 0 ? a.password : b.password, "");
		}
		for (int row = 0; row < 2; row++) {
			((ListView) main.findViewById(R.id.main_camera_list)).performItemClick(null, row, row);
			CameraSettings s = Robolectric.buildActivity(CameraSettings.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
			await(() -> s.findViewById(R.id.settings_timezone).isClickable());
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
			s.findViewById(R.id.settings_timezone).performClick();
			TimeZone.setDefault(null);
			StandInCamera cam = row == 0 ? a : b;
			await(() -> cam.timeZone.equals("GMT-3"));
			assertEquals(row == 0 ? "GMT-3 GMT+0" : "GMT-3 GMT-3", a.timeZone + " " + b.timeZone);
			s.findViewById(R.id.settings_vox_detection).performClick();
			VoxDetection vox = Robolectric.buildActivity(VoxDetection.class, shadowOf(s).getNextStartedActivity()).setup().get();
			vox.findViewById(R.id.vox_detection_email_settings).performClick();
			TextView mail = Robolectric.buildActivity(MailSettings.class, shadowOf(vox).getNextStartedActivity()).setup().get().findViewById(R.id.mail_address);
			await(() -> mail.length() > 0);
			assertEquals(cam.mailAddress, mail.getText().toString());
		}
	}

	@Test
	public void duplicateUidInAnyCaseIsRefused() {
		next(open(A), "admin", "Nursery");
		next(open(A.toLowerCase()), "admin", "Again");
		assertEquals(main.getString(R.string.tips_add_camera_duplicated), alert());
		assertEquals(1, MainActivity.cameraList.size());
		assertEquals(A + " Nursery ", rows());
	}

	@Test
	public void emptyUidOrPasswordIsRefused() {
		AddDeviceActivity add = open(" ");
		add.findViewById(R.id.add_device_next).performClick();
		assertEquals(main.getString(R.string.add_device_uid_empty), alert());
		assertNull(shadowOf(add).getNextStartedActivityForResult());
		next(open(A), "", "Nursery");
		assertEquals(main.getString(R.string.tips_dev_security_code), alert());
		assertNull(rows());
	}

	@Test
	public void noScannerShowsWarning() {
		open("").findViewById(R.id.add_device_scan).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.tips_no_barcode_scanner), alert());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
