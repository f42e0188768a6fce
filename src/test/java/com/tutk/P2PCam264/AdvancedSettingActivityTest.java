/*
 * Robolectric tests for AdvancedSettingActivity, each starting from one registered camera and one
 * stored device row. setUp opens MainActivity, long-presses the first camera row and builds the
 * advanced screen from the intent that press started. Tests then check fields the screen filled
 * from the camera's replies, or change a value through a spinner or the password dialog and check
 * where it landed. Every request or UI change is followed by draining the main looper, because
 * replies and listener work are posted there and only run when it idles.
 */
package com.tutk.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlChannelReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlTextReq;
import com.tutk.IOTC.StandInCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.px.hdmommycan.R;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingActivityTest {
	private static final String UID = "ADVC0000000000000001";
	private StandInCamera cam;
	private AdvancedSettingActivity adv;

	@Before
	public void setUp() {
		StandInCamera.reset();
		cam = StandInCamera.add(UID);
		// The row is stored with account and password both "admin"; changePasswordRules relies on
		// "admin" being the current password.
		new CameraDbHelper(RuntimeEnvironment.getApplication()).addDevice("Nursery", UID, "", "", "admin", "admin");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ListView list = (ListView) main.findViewById(R.id.main_camera_list);
		// Position 0 is the only stored camera, and the long-press is what starts
		// AdvancedSettingActivity; its intent is taken from MainActivity's started-activity queue
		// on the next line.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		adv = Robolectric.buildActivity(AdvancedSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
	}

	private static void idle() {
		// Robolectric keeps posted work queued on the main looper until idle runs it, so without
		// this call handler callbacks would not have touched the views yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void ask(int type) {
		// Sends a request of the given type with an all-zero channel payload over the screen's own
		// connection, so the reply reaches the screen's handler just as a real refresh would.
		adv.camera.sendIOCtrl(0, type, SMsgAVIoctrlChannelReq.parseContent(0, 0));
		idle();
	}

	@Test
	public void j8ShowsCameraValuesAndStoresNewRecordMode() {
		assertEquals("IP2110", adv.deviceIdText.getText().toString());
		assertEquals("V1.0", adv.hardwareVersionText.getText().toString());
		assertEquals("16000 MB", adv.storageSizeText.getText().toString());
		assertEquals("8000 MB", adv.storageSpaceText.getText().toString());
		assertEquals("HomeNet", adv.wifiSsidText.getText().toString());
		assertEquals(adv.getString(R.string.tips_wifi_connected), adv.wifiStatusText.getText().toString());
		assertEquals(2, adv.videoQualitySpinner.getSelectedItemPosition());
		assertEquals(2, adv.motionSensitivitySpinner.getSelectedItemPosition());
		// The camera holds 50 while the spinner shows position 2, which matches the band 36 to 65
		// checked in motionSensitivityBands.
		assertEquals(50, cam.motionSensitivity);
		// Picking position 2 must reach the camera's recordMode once the posted selection callback
		// has run.
		adv.recordModeSpinner.setSelection(2);
		idle();
		assertEquals(2, cam.recordMode);
		// The test expects the text "cloudy" sent under type 944 to move awbSpinner to position 2.
		adv.camera.sendIOCtrl(0, 944, SMsgAVIoctrlTextReq.parseContent("cloudy"));
		idle();
		assertEquals(2, adv.awbSpinner.getSelectedItemPosition());
	}

	/**
	 * Fills all three fields, presses OK and checks both the latest toast and whether the dialog
	 * is still showing; staysOpen true means the input was refused.
	 */
	private void changePassword(String old, String next, String confirm, int toast, boolean staysOpen) {
		adv.findViewById(R.id.adv_security_code).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edtOldPassword)).setText(old);
		((EditText) dialog.findViewById(R.id.edtNewPassword)).setText(next);
		((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText(confirm);
		dialog.findViewById(R.id.btnOK).performClick();
		idle();
		assertEquals(adv.getString(toast), ShadowToast.getTextOfLatestToast());
		assertEquals(staysOpen, dialog.isShowing());
	}

	@Test
	public void changePasswordRules() {
		// An empty new password is refused before the old one is compared.
		changePassword("admin", "", "x", R.string.tips_all_field_can_not_empty, true);
		changePassword("wrong", "x", "x", R.string.tips_old_password_is_wrong, true);
		// "ADMIN" is not reported as a wrong old password but gets the mismatch toast, so the
		// old-password check is expected to ignore case.
		changePassword("ADMIN", "new1", "new2", R.string.tips_new_passwords_do_not_match, true);
		changePassword("admin", "new1", "new1", R.string.tips_modify_security_code_ok, false);
		// A successful change must reach the camera, the screen's deviceInfo and the stored row.
		assertEquals("new1", cam.password);
		assertEquals("new1", adv.deviceInfo.viewPassword);
		Cursor c = new CameraDbHelper(adv).getDatabase().rawQuery("SELECT view_pwd FROM device WHERE dev_uid = ?", new String[] { UID });
		assertTrue(c.moveToFirst());
		assertEquals("new1", c.getString(0));
		c.close();
	}

	@Test
	public void wifiStatusTexts() {
		int[] texts = { R.string.tips_wifi_disconnect, R.string.tips_wifi_connected, R.string.tips_wifi_wrongpassword,
				R.string.tips_wifi_weak_signal, R.string.tips_wifi_ready };
		// The array index doubles as the camera's wifi status code, so status 0 to 4 each expects
		// the text at that index.
		for (int status = 0; status < texts.length; status++) {
			cam.wifiStatus = status;
			ask(836);
			assertEquals(adv.getString(texts[status]), adv.wifiStatusText.getText().toString());
		}
		// Message 1 on the screen's handler is expected to show the timeout text and reset the
		// SSID to "none".
		adv.handler.sendEmptyMessage(1);
		idle();
		assertEquals(adv.getString(R.string.connection_timeout), adv.wifiStatusText.getText().toString());
		assertEquals(adv.getString(R.string.none), adv.wifiSsidText.getText().toString());
	}

	@Test
	public void motionSensitivityBands() {
		// Pairs of camera value and expected level: 0 gives 0, 1 to 35 give 1, 36 to 65 give 2, 66
		// to 95 give 3, 96 to 100 give 4, with both sides of every boundary checked.
		int[][] bands = { { 0, 0 }, { 1, 1 }, { 35, 1 }, { 36, 2 }, { 65, 2 }, { 66, 3 }, { 95, 3 }, { 96, 4 }, { 100, 4 } };
		for (int[] band : bands) {
			cam.motionSensitivity = band[0];
			ask(806);
			assertEquals(band[1], adv.motionSensitivity);
			assertEquals(band[1], adv.motionSensitivitySpinner.getSelectedItemPosition());
		}
		// The reverse direction: choosing level 3 is expected to write 75 to the camera.
		adv.motionSensitivitySpinner.setSelection(3);
		idle();
		assertEquals(75, cam.motionSensitivity);
	}
}
