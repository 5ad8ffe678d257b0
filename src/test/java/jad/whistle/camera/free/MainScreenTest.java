/*
 * Checks the splash delay and the main screen: its title and a single interstitial ad per process,
 * the more-apps and rate pages, what the Home reasons do, back opening the exit screen, and the
 * whistle button starting detection. The tests read the app's static fields directly.
 */
package jad.whistle.camera.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class MainScreenTest extends AppTest {

	@Test
	public void splashOpensTheMainScreenAfterTwoSeconds() throws Exception {
		Splash_Activity splash = Robolectric.setupActivity(Splash_Activity.class);
		// Real sleeps bracket the two-second mark: the splash is still open after 1.5 s and
		// finished after 2.5 s, once the main thread has run what was posted to it.
		Thread.sleep(1500);
		assertFalse(splash.isFinishing());
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		started(Main_Activity.class);
	}

	@Test
	public void mainScreenAsksForOneInterstitialPerProcess() throws Exception {
		// Cleared first so this process counts as one whose main screen has not yet asked for an
		// ad; the first screen must then hold an interstitial and the second none.
		Display_Image.homeclick = false;
		Main_Activity first = Robolectric.setupActivity(Main_Activity.class);
		assertEquals("Whistle Camera", first.getTitle());
		assertNotNull(first.findViewById(R.id.whistleBtn));
		assertNotNull(interstitialAd(first));
		assertNull(interstitialAd(Robolectric.setupActivity(Main_Activity.class)));
	}

	private static Object interstitialAd(Main_Activity main) throws Exception {
		// The field is private, so it is read by reflection.
		java.lang.reflect.Field field = Main_Activity.class.getDeclaredField("interstitialAd");
		field.setAccessible(true);
		return field.get(main);
	}

	@Test
	public void moreAppsAndRateOpenTheirPages() {
		Main_Activity main = Robolectric.setupActivity(Main_Activity.class);
		main.findViewById(R.id.moreappsBtn).performClick();
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(GlobalHelper.more_url, more.getDataString());

		main.findViewById(R.id.rateusBtn).performClick();
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate page is GlobalHelper.rate_url followed by the app's package name.
		assertEquals(GlobalHelper.rate_url + "jad.whistle.camera.free", rate.getDataString());
	}

	@Test
	public void homeEndsTheApp() {
		Main_Activity main = Robolectric.setupActivity(Main_Activity.class);
		// The "recentapps" reason, which HomeWatcher maps to onHomeLongPressed, must leave the
		// process alive; "homekey" must finish the screen and kill the process.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backOpensTheExitScreen() {
		Main_Activity main = Robolectric.setupActivity(Main_Activity.class);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		started(ExitActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void whistleButtonStartsListeningAndOpensTheCameraScreen() {
		// Set to none first, so the assertion shows the button itself chose whistle detection;
		// both threads must already be running when the camera screen starts.
		Main_Activity.selectedDetection = Main_Activity.DETECT_NONE;
		Robolectric.setupActivity(Main_Activity.class).findViewById(R.id.whistleBtn).performClick();
		assertEquals(Main_Activity.DETECT_WHISTLE, Main_Activity.selectedDetection);
		assertTrue(CameraPreviewActivity.recorderThread.isAlive());
		assertTrue(CameraPreviewActivity.detectorThread.isAlive());
		started(CameraPreviewActivity.class);
	}
}
