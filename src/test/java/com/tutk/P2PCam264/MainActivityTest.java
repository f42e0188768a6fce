/*
 * Tests for MainActivity's camera list, the registration id kept by the IOTCamViewer application,
 * and the requests sent to a local push server. The server's port comes from the push_server_url
 * string, and every request it receives is kept in PushServer.requests. request polls that list
 * for a command with a matching field, so background sends can be checked without knowing when
 * they happen. One test follows a camera from startup sync through adding, mapping, deleting and
 * unmapping, then restarts to check that registration is not sent again.
 */
package com.tutk.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.tutk.IOTC.StandInCamera;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import standin.PushServer;
import tw.com.px.hdmommycan.IOTCamViewer;
import tw.com.px.hdmommycan.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final IOTCamViewer app = (IOTCamViewer) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandInCamera.reset();
		// The port is parsed from the same URL the app posts to, so the server listens where
		// requests go.
		PushServer.start(Uri.parse(app.getString(R.string.push_server_url)).getPort());
		PushServer.requests.clear();
	}

	private MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String row(MainActivity main, int position) {
		return (String) ((ListView) main.findViewById(R.id.main_camera_list)).getAdapter().getItem(position);
	}

	/**
	 * Checks up to 100 times, 50 ms apart, and returns null instead of failing, so callers can
	 * assert a request arrived or, as below, that none did after about five seconds.
	 */
	private static Map<String, String> request(String cmd, String field, String value) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Map<String, String> r : PushServer.requests)
				if (cmd.equals(r.get("cmd")) && value.equals(r.get(field)))
					return r;
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void startListsStoredCamerasOnlineUnlessPasswordIsWrong() {
		StandInCamera.add("AAAA0000000000000001");
		// Garage is stored with "wrong" while its camera expects "secret", so it is expected to
		// list as Offline.
		StandInCamera.add("BBBB0000000000000002").password = "secret";
		CameraDbHelper db = new CameraDbHelper(app);
		db.addDevice("Nursery", "AAAA0000000000000001", "", "", "admin", "admin");
		db.addDevice("Garage", "BBBB0000000000000002", "", "", "admin", "wrong");
		MainActivity main = start();
		assertEquals("Nursery - Online", row(main, 0));
		assertEquals("Garage - Offline", row(main, 1));
		assertTrue(MainActivity.cameraInfoList.get(0).online);
	}

	@Test
	public void regIdReadsEmptyUnderAnotherVersion() {
		app.saveRegId("reg-1");
		assertEquals("reg-1", app.loadRegId());
		// With versionCode raised to 2, the saved id is expected to read as "", so a stored id
		// only counts for the version that saved it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		assertEquals("", app.loadRegId());
	}

	@Test
	public void pushServerSeesRegisterSyncMapAndUnmap() throws Exception {
		StandInCamera.add("CCCC0000000000000003");
		MainActivity main = start();
		String regId = app.loadRegId();
		assertNotNull(request("reg_client", "token", regId));
		assertEquals(app.getUdid(), request("sync", "token", regId).get("udid"));

		main.findViewById(R.id.main_add).performClick();
		// The extras copy what AddDeviceActivity returns, with db_id taken from the row addDevice
		// writes.
		Intent added = new Intent().putExtra("db_id", new CameraDbHelper(app).addDevice("Hall", "CCCC0000000000000003", "", "", "admin", "admin"))
				.putExtra("dev_nickname", "Hall").putExtra("dev_uid", "CCCC0000000000000003").putExtra("view_acc", "admin")
				.putExtra("view_pwd", "admin").putExtra("ip", "");
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, added);
		assertNotNull(request("reg_mapping", "uid", "CCCC0000000000000003"));
		assertTrue(PushServer.mapped(app.getUdid()).contains("CCCC0000000000000003"));

		// Runs the list's posted refresh so the new camera is at position 0 before it is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) main.findViewById(R.id.main_camera_list)).performItemClick(null, 0, 0);
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		CameraSettings screen = Robolectric.buildActivity(CameraSettings.class, settings).setup().get();
		screen.findViewById(R.id.settings_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(request("unreg_mapping", "uid", "CCCC0000000000000003"));
		assertFalse(PushServer.mapped(app.getUdid()).contains("CCCC0000000000000003"));

		// Clearing first means the next checks only see requests from the second start: sync is
		// sent again, but no reg_client for an id already saved.
		PushServer.requests.clear();
		start();
		assertNotNull(request("sync", "token", regId));
		assertEquals(null, request("reg_client", "token", regId));
	}

	@Test
	public void syncSendsAtMostTenCameras() throws Exception {
		CameraDbHelper db = new CameraDbHelper(app);
		// Stores 12 devices, Cam10 to Cam21; the sync map is expected to hold only the first ten,
		// so its last entry at index 9 is UID0000000000000019.
		for (int i = 10; i < 22; i++)
			db.addDevice("Cam" + i, "UID00000000000000" + i, "", "", "admin", "admin");
		start();
		JSONArray map = new JSONArray(request("sync", "token", app.loadRegId()).get("map"));
		assertEquals(10, map.length());
		assertEquals("UID0000000000000019", map.getJSONObject(9).getString("uid"));
	}

	@Test
	public void unreachablePushServerLosesRequestsWithoutHarm() throws Exception {
		// Stopping the server first makes the startup requests fail; the list must still show the
		// camera Online.
		PushServer.stop();
		StandInCamera.add("DDDD0000000000000004");
		new CameraDbHelper(app).addDevice("Porch", "DDDD0000000000000004", "", "", "admin", "admin");
		MainActivity main = start();
		assertEquals("Porch - Online", row(main, 0));
		// Gives the startup sends time to fail before the server is restarted and its log cleared
		// by setUp.
		Thread.sleep(500);
		setUp();
		// A direct call after the restart must reach the server, so an earlier failure does not
		// block later requests.
		MainActivity.apiClient.mapUid("DDDD0000000000000004");
		assertNotNull(request("reg_mapping", "uid", "DDDD0000000000000004"));
	}
}
