/*
 * Robolectric tests that drive the VoxDetection screen against one registered camera and the
 * camera web server. Before each test, setUp() clears the registered cameras, adds one, and starts
 * the web server on the app's camera_web_port. open() then stores that camera in the database and
 * walks the UI from MainActivity's list through CameraSettings to VoxDetection. Tests set the
 * camera's fields before or after open() to choose what the screen sees. They then check the seek
 * bar, the saved sensitivity, the uploaded sound, the record button and the toasts.
 */
package com.tutk.P2PCam264;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioRecord;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.CameraWebServer;
import tw.com.px.hdmommycan.R;

@RunWith(RobolectricTestRunner.class)
public class VoxDetectionTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInCamera cam;

	@Implements(AudioRecord.class)
	public static class NoMicrophone {
		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		StandInCamera.reset();
		cam = StandInCamera.add("VOX0000000000000001");
		// Must come after add(): start() binds only the addresses of cameras registered so far.
		CameraWebServer.start(app.getResources().getInteger(R.integer.camera_web_port));
	}

	private VoxDetection open() {
		CameraDbHelper db = new CameraDbHelper(app);
		// The "admin" password matches the camera's default, so the channel and the web server's
		// Basic check accept it.
		db.addDevice("Cam", cam.uid, "", "", "admin", "admin");
		db.setLanAddress(cam.uid, cam.address);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the main-looper tasks queued so far, including the listener callbacks that Camera
		// posts.
		idle();
		((ListView) main.findViewById(R.id.main_camera_list)).performItemClick(null, 0, 0);
		// The list click is expected to start CameraSettings for a result; its intent is reused to
		// build that activity.
		CameraSettings settings = Robolectric.buildActivity(CameraSettings.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		idle();
		settings.findViewById(R.id.settings_vox_detection).performClick();
		VoxDetection vox = Robolectric.buildActivity(VoxDetection.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		idle();
		return vox;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void awaitToast(int id) throws InterruptedException {
		String text = app.getString(id);
		// The upload reply comes back through the HTTP server, so this polls up to 100 times 50 ms
		// apart, about 5 s, idling each round.
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsAndSavesSensitivityAndUploadsRecordedWav() throws Exception {
		cam.voxSensitivity = 30;
		VoxDetection vox = open();
		assertEquals(30, vox.seekBar.getProgress());
		vox.recordButton.performClick();
		// The test expects this second click to end the recording and send it to /sound.
		vox.recordButton.performClick();
		awaitToast(R.string.vox_detection_upload_success_msg);
		// The first four bytes of the body stored for /sound must be the RIFF header.
		assertEquals("RIFF", new String(cam.uploadedSound, 0, 4, "US-ASCII"));
		vox.seekBar.setProgress(70);
		vox.findViewById(R.id.vox_detection_confirm).performClick();
		idle();
		assertEquals(70, cam.voxSensitivity);
		assertTrue(vox.isFinishing());
	}

	@Test
	public void noSdCardHidesRecordButton() {
		cam.sdCard = "0M";
		assertEquals(View.INVISIBLE, open().recordButton.getVisibility());
	}

	@Test
	public void uploadRefusedWith403ShowsNoSdCard() throws Exception {
		VoxDetection vox = open();
		// Set after open(), so the record button stays visible while /sound now answers 403.
		cam.sdCard = "0M";
		vox.recordButton.performClick();
		// Advances the main looper's clock by 10 seconds and runs the delayed tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		awaitToast(R.string.no_sdcard_warnning);
	}

	@Test
	@Config(shadows = NoMicrophone.class)
	public void noRecorderLeavesRecordButtonUnclickable() {
		assertFalse(open().recordButton.isClickable());
	}
}
