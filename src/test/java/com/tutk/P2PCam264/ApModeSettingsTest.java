/*
 * Tests for adding a camera in AP mode, reached through MainActivity's add button, then
 * AddDeviceActivity's AP-mode button, then ApModeSettings, with a local web server listening on
 * the camera_web_port resource. pickAndSave waits for a list of three networks and the device UID,
 * picks row 1, enters a Wi-Fi password and name, confirms and waits for the screen to finish.
 * Results travel back by hand through receiveResult, from the AP screen to AddDeviceActivity and
 * then to MainActivity, using the request intents kept in fields.
 */
package com.tutk.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.tutk.IOTC.StandInCamera;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CameraWebServer;
import tw.com.px.hdmommycan.R;

@RunWith(RobolectricTestRunner.class)
public class ApModeSettingsTest {
	private static final String UID = "APCAM00000000001";
	private StandInCamera cam;
	private MainActivity main;
	private AddDeviceActivity add;
	private Intent addIntent, apIntent;

	@Before
	public void setUp() {
		StandInCamera.reset();
		cam = StandInCamera.add(UID);
		// The port comes from the app's own resources so the server listens where the screens
		// connect.
		CameraWebServer.start(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.camera_web_port));
	}

	/**
	 * Polls up to 100 times, 50 ms apart, for about five seconds, draining the looper each round
	 * because replies from background threads are posted there; fails through assertTrue if the
	 * condition never holds.
	 */
	private static void until(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	private ApModeSettings open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_add).performClick();
		// Both request intents are kept because receiveResult must be given the intent the result
		// answers.
		addIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		add = Robolectric.buildActivity(AddDeviceActivity.class, addIntent).setup().get();
		add.findViewById(R.id.add_device_ap_mode).performClick();
		apIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ApModeSettings.class, apIntent).setup().get();
	}

	private ApModeSettings pickAndSave() throws InterruptedException {
		ApModeSettings ap = open();
		ListView list = (ListView) ap.findViewById(R.id.ap_mode_settings_ap_list);
		// The network list and deviceUid arrive separately and asynchronously, so the item click
		// must wait for both.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && ap.deviceUid != null);
		// Row 1 is the network the test later expects as "Office".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.passwd_input_edittext)).setText("wifi-secret");
		((EditText) dialog.findViewById(R.id.name_input_edittext)).setText("Nursery");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(ap::isFinishing);
		return ap;
	}

	/**
	 * Counts rows for this UID with account and password "admin"; both the new-camera and
	 * duplicate tests expect exactly 1.
	 */
	private int storedAsAdmin() {
		Cursor c = new CameraDbHelper(main).getDatabase().rawQuery(
				"select count(*) from device where dev_uid = ? and view_acc = ? and view_pwd = ?", new String[] { UID, "admin", "admin" });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void apModeSavesNetworkAndAddsCamera() throws Exception {
		ApModeSettings ap = pickAndSave();
		assertEquals("Office", cam.savedApSsid);
		assertEquals("wifi-secret", cam.savedApPassword);
		assertEquals(Activity.RESULT_OK, shadowOf(ap).getResultCode());
		Intent result = shadowOf(ap).getResultIntent();
		assertEquals("Office", result.getStringExtra("ssid"));
		assertEquals(1, storedAsAdmin());
		// Results are passed back in the order the screens were opened: AP screen to
		// AddDeviceActivity, then AddDeviceActivity's own result to MainActivity.
		shadowOf(add).receiveResult(apIntent, Activity.RESULT_OK, result);
		shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// The newly added camera is expected at the end of cameraInfoList.
		CameraInfo info = MainActivity.cameraInfoList.get(MainActivity.cameraInfoList.size() - 1);
		assertEquals(UID, info.uid);
		assertEquals("Nursery", info.nickName);
	}

	@Test
	public void unsupportedManufacturerIsRefused() throws Exception {
		// With another manufacturer the screen is expected to close by itself with the warning
		// toast, without any user input.
		cam.manufacturer = "Other";
		ApModeSettings ap = open();
		until(ap::isFinishing);
		assertEquals(ap.getString(R.string.ap_mode_settings_invalid_manufacturer_warnning), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void knownUidIsNotAddedTwice() throws Exception {
		// With the UID already stored, the result is RESULT_CANCELED and the count stays at 1, so
		// no second row is written.
		new CameraDbHelper(RuntimeEnvironment.getApplication()).addDevice("Old", UID, "", "", "admin", "admin");
		ApModeSettings ap = pickAndSave();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ap).getResultCode());
		assertEquals(1, storedAsAdmin());
	}
}
