/*
 * Robolectric tests that check whistle-triggered capture on the camera screen, which adds one
 * thumbnail per picture under thumbnailsNew and tags it with the saved file's path. The
 * screen-level tests drive the app through a simulated microphone and waitFor from AppTest, and
 * idle the main looper wherever they assert that nothing happened. The last two tests call
 * DetectorThread.isWhistle and RecorderThread directly, with synthetic frames and no screen.
 */
package jad.whistle.camera.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WhistleTest extends AppTest {

	@Test
	public void eachWhistleOnTheCameraScreenTakesOnePicture() throws Exception {
		LinearLayout thumbnails = (LinearLayout) openCameraScreen().findViewById(R.id.thumbnailsNew);
		microphone.play(2500, 0.3);
		waitFor(() -> thumbnails.getChildCount() == 1);
		assertEquals("Whistle Detect", ShadowToast.getTextOfLatestToast());
		// The thumbnail's tag holds the picture's file path, and a non-empty file shows that real
		// JPEG bytes were written.
		assertTrue(new File((String) thumbnails.getChildAt(0).getTag()).length() > 0);

		// The pause keeps the two tones apart in time, so each one can count as its own whistle.
		Thread.sleep(500);
		microphone.play(2000, 0.3);
		waitFor(() -> thumbnails.getChildCount() == 2);
		assertTrue(new File((String) thumbnails.getChildAt(1).getTag()).length() > 0);
	}

	@Test
	public void aWhistleBeforeTheCameraScreenShowsTakesNoPictureAndTheScreenThenListens()
			throws Exception {
		Robolectric.setupActivity(Main_Activity.class).findViewById(R.id.whistleBtn).performClick();
		microphone.play(2500, 0.3);
		Thread.sleep(700);
		// Main-looper work is only run when the looper is idled, so anything the early tone posted
		// runs before the camera screen opens.
		shadowOf(Looper.getMainLooper()).idle();
		CameraPreviewActivity camera = open(CameraPreviewActivity.class);
		LinearLayout thumbnails = (LinearLayout) camera.findViewById(R.id.thumbnailsNew);
		microphone.play(2500, 0.3);
		waitFor(() -> thumbnails.getChildCount() == 1);
	}

	@Test
	public void listeningStopsWhileTheCameraScreenIsAwayAndStartsAgainWhenItShows()
			throws Exception {
		Robolectric.setupActivity(Main_Activity.class).findViewById(R.id.whistleBtn).performClick();
		ActivityController<CameraPreviewActivity> screen = Robolectric.buildActivity(
				CameraPreviewActivity.class, started(CameraPreviewActivity.class)).setup();
		screen.pause();
		// recorderThread is static, so its state can be read without a reference to the screen.
		assertFalse(CameraPreviewActivity.recorderThread.isRecording());
		screen.resume();
		LinearLayout thumbnails = (LinearLayout) screen.get().findViewById(R.id.thumbnailsNew);
		microphone.play(2500, 0.3);
		waitFor(() -> thumbnails.getChildCount() == 1);
	}

	@Test
	public void humAndNoiseTakeNoPicture() throws Exception {
		LinearLayout thumbnails = (LinearLayout) openCameraScreen().findViewById(R.id.thumbnailsNew);
		microphone.play(200, 0.5);
		Thread.sleep(700);
		microphone.play(0, 0.5);
		Thread.sleep(700);
		// Queued work is run first so that the zero count reflects every posted result.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, thumbnails.getChildCount());
	}

	@Test
	public void afterACaptureButtonPictureOneWhistleStillTakesOnePicture() throws Exception {
		CameraPreviewActivity camera = openCameraScreen();
		LinearLayout thumbnails = (LinearLayout) camera.findViewById(R.id.thumbnailsNew);
		camera.findViewById(R.id.captureBtn).performClick();
		microphone.play(2500, 0.3);
		// The capture button gives one thumbnail and the whistle a second one.
		waitFor(() -> thumbnails.getChildCount() == 2);
		// After the wait and idle, the count must still be two, so no extra picture followed.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, thumbnails.getChildCount());
	}

	@Test
	public void aWhistleIsALoudToneOfOneToFourKilohertz() {
		assertTrue(DetectorThread.isWhistle(tone(1200, 12000)));
		assertTrue(DetectorThread.isWhistle(tone(3800, 12000)));
		assertFalse(DetectorThread.isWhistle(tone(800, 12000)));
		assertFalse(DetectorThread.isWhistle(tone(5000, 12000)));
		assertFalse(DetectorThread.isWhistle(tone(2500, 500)));
	}

	/**
	 * The frame is a sine of FRAME_SIZE samples at SAMPLE_RATE, with amplitude as the peak sample
	 * value, so it must stay within the short range. Sample 0 is always 0.
	 */
	private static short[] tone(double hz, double amplitude) {
		short[] frame = new short[RecorderThread.FRAME_SIZE];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = (short) (amplitude * Math.sin(2 * Math.PI * hz * i / RecorderThread.SAMPLE_RATE));
		}
		return frame;
	}

	@Test
	public void aNewRecorderStopsTheOneBeforeItAndItsDetector() throws Exception {
		RecorderThread first = new RecorderThread();
		first.start();
		DetectorThread detector = new DetectorThread(first);
		detector.start();
		RecorderThread second = new RecorderThread();
		second.start();
		// The join is bounded, so a detector that keeps running fails the isAlive check instead of
		// hanging the test.
		detector.join(2000);
		assertFalse(first.isRecording());
		assertFalse(detector.isAlive());
		assertTrue(second.isRecording());
		// Stopping the second recorder keeps it from running on into later tests.
		second.stopRecording();
	}
}
