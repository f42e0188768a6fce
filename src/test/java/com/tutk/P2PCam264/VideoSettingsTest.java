/*
 * Tests for VideoSettings, opened from a single stored camera through MainActivity's first row and
 * CameraSettings' video button. The screen's radio groups must show the camera's resolution, bit
 * rate, frame rate and power frequency, and confirm must write the chosen values back and finish
 * with key_need_reconnect set. Request types added to cam.failing make the camera refuse them,
 * which drives the warning paths, and the last test checks that every listed screen closes in
 * create when its camera is missing from the static lists.
 */
package com.tutk.P2PCam264;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.tutk.IOTC.StandInCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import tw.com.px.hdmommycan.R;

@RunWith(RobolectricTestRunner.class)
public class VideoSettingsTest {
	private StandInCamera cam;

	@Before
	public void setUp() {
		StandInCamera.reset();
		cam = StandInCamera.add("VIDEO000000000000001");
	}

	private VideoSettings open() {
		new CameraDbHelper(RuntimeEnvironment.getApplication()).addDevice("Cam", cam.uid, "", "", "admin", "admin");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		((ListView) main.findViewById(R.id.main_camera_list)).performItemClick(null, 0, 0);
		CameraSettings settings = Robolectric.buildActivity(CameraSettings.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		idle();
		click(settings, R.id.settings_video_setting);
		VideoSettings vs = Robolectric.buildActivity(VideoSettings.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
		idle();
		return vs;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the ids in the given order, then drains the looper once, so radio choices are made
	 * before confirm is handled.
	 */
	private static void click(Activity a, int... ids) {
		for (int id : ids)
			a.findViewById(id).performClick();
		idle();
	}

	private static int checked(Activity a, int group) {
		return ((RadioGroup) a.findViewById(group)).getCheckedRadioButtonId();
	}

	private static void assertToast(int id) {
		assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsCameraValuesAndSavesVga() {
		// On the default firmware resolution 3 is expected to show as QVGA and VGA to be saved as
		// 4.
		cam.resolution = 3;
		cam.bitRate = 256;
		cam.powerFrequency = 50;
		VideoSettings vs = open();
		assertEquals(R.id.video_settings_resolution_qvga, checked(vs, R.id.video_settings_resolution));
		assertEquals(R.id.video_settings_bit_rate_qvga_256, checked(vs, R.id.video_settings_bit_rate_qvga));
		assertEquals(R.id.video_settings_frame_rate_qvga_15, checked(vs, R.id.video_settings_frame_rate_qvga));
		assertEquals(R.id.video_settings_power_frequency_50hz, checked(vs, R.id.video_settings_power_frequency));
		click(vs, R.id.video_settings_resolution_vga, R.id.video_settings_bit_rate_vga_1024, R.id.video_settings_frame_rate_vga_10,
				R.id.video_settings_power_frequency_60hz, R.id.video_settings_confirm);
		assertEquals(Arrays.asList(4, 1024, 10, 60), Arrays.asList(cam.resolution, cam.bitRate, cam.frameRate, cam.powerFrequency));
		assertTrue(vs.isFinishing());
		assertTrue(shadowOf(vs).getResultIntent().getBooleanExtra("key_need_reconnect", false));
	}

	@Test
	public void oldFirmwareNumbersQvgaAndVgaFromZero() {
		cam.firmware = "1.0.3.10";
		cam.resolution = 1;
		VideoSettings vs = open();
		assertEquals(R.id.video_settings_resolution_vga, checked(vs, R.id.video_settings_resolution));
		click(vs, R.id.video_settings_resolution_qvga, R.id.video_settings_bit_rate_qvga_512, R.id.video_settings_frame_rate_qvga_30,
				R.id.video_settings_confirm);
		assertEquals(0, cam.resolution);
	}

	@Test
	public void rotate180FinishesOnlyAfterBothReplies() {
		// The first 180 press is refused and must leave the screen open with the fail toast; after
		// clearing it the second press finishes with mirror set to 1.
		cam.failing.add(-16777212);
		VideoSettings vs = open();
		click(vs, R.id.video_settings_180);
		assertToast(R.string.video_setting_rotate_180_fail);
		assertFalse(vs.isFinishing());
		cam.failing.clear();
		click(vs, R.id.video_settings_180);
		assertToast(R.string.video_setting_rotate_180_succeed);
		assertTrue(vs.isFinishing());
		assertEquals(1, cam.mirror);
	}

	@Test
	public void normalClosesAtOnceWhenNothingIsFlipped() {
		VideoSettings vs = open();
		// With nothing flipped the screen closes at once without sending type -16777211; with flip
		// 1 a second screen must reset flip to 0.
		click(vs, R.id.video_settings_normal);
		assertToast(R.string.video_setting_reset_succeed);
		assertTrue(vs.isFinishing());
		assertFalse(cam.received.contains(-16777211));
		cam.flip = 1;
		vs = open();
		click(vs, R.id.video_settings_normal);
		assertEquals(0, cam.flip);
		assertTrue(vs.isFinishing());
	}

	@Test
	public void refusedSaveWarnsAndStays() {
		// When the camera refuses the save, the warning toast shows and the screen stays open.
		cam.failing.add(-16777213);
		VideoSettings vs = open();
		click(vs, R.id.video_settings_confirm);
		assertToast(R.string.video_setting_set_warnning);
		assertFalse(vs.isFinishing());
	}

	@Test
	public void screensOfACameraMissingFromTheListClose() {
		MainActivity.cameraList.clear();
		MainActivity.cameraInfoList.clear();
		// Both key_ and dev_ extras are set so each screen finds the UID under the name it reads,
		// yet none is in the cleared lists, and each must finish in create.
		Intent intent = new Intent().putExtra("key_uuid", "gone").putExtra("key_uid", cam.uid).putExtra("dev_uuid", "gone").putExtra("dev_uid", cam.uid);
		for (Class<? extends Activity> screen : Arrays.asList(VideoSettings.class, VoxDetection.class, CameraSettings.class,
				MailSettings.class, NetworkSettings.class, MotionDetection.class, EventListActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
			assertTrue(controller.get().isFinishing());
			// Destroying each controller releases the screen before the next one is built.
			controller.destroy();
		}
	}
}
