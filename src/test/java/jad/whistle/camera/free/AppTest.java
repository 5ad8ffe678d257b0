package jad.whistle.camera.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** What the app's tests share: the microphone they feed, and ways to follow the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * A new one for each test, set as the audio source before anything records.
	 */
	final Microphone microphone = new Microphone();

	@Before
	public void startAsANewProcess() {
		ShadowAudioRecord.setSource(microphone);
		// Robolectric keeps the app's static fields from one test to the next; a new process has
		// no camera open yet.
		CameraPreview.mCamera = null;
	}

	@After
	public void stopListening() {
		// Stops the recorder so its thread does not keep feeding frames into the next test.
		if (CameraPreviewActivity.recorderThread != null) {
			CameraPreviewActivity.recorderThread.stopRecording();
		}
	}

	/** Lets the main thread run what is posted to it until the condition holds, for 5 s at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 100 tries of 50 ms make the 5 s limit.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The next intent that the app started a screen with, which must be one of type. */
	static Intent started(Class<? extends Activity> type) {
		// Also takes the intent off the queue, so the next call sees the one after it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T open(Class<T> type) {
		// Built from the intent the app sent, so the screen gets the extras the app gave it.
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	/** The camera screen, opened as a person does: with the main screen's whistle button. */
	static CameraPreviewActivity openCameraScreen() {
		// This click also starts listening, as in a real start.
		Robolectric.setupActivity(Main_Activity.class).findViewById(R.id.whistleBtn).performClick();
		return open(CameraPreviewActivity.class);
	}
}
