/*
 * Checks the exit screen that back on the main screen opens. It covers the promoted apps and the
 * fixed ad that the screen fetches from an AdServerStandIn serving src/test/resources/adserver,
 * the Play Store prompt behind each, the No and Yes buttons, back, and what the screen does
 * offline. Each test gets its own server, closed once queued fetches have ended.
 */
package jad.whistle.camera.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.security.Permission;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class ExitTest extends AppTest {

	private AdServerStandIn adServer;

	@Before
	public void startAdServer() throws Exception {
		adServer = new AdServerStandIn(new File("src/test/resources/adserver"));
	}

	@After
	public void stopAdServerOnceTheFetchesEnd() throws Exception {
		CountDownLatch fetched = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown runs only once
		// the fetches queued before it are over, or the wait gives up after 5 s.
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		fetched.await(5, TimeUnit.SECONDS);
		adServer.close();
	}

	private ExitActivity openExitScreen() {
		return openExitScreen(adServer.url("apps/exit.php"));
	}

	/** The exit screen as back on the main screen opens it, pointed at the ad server stand-in. */
	private ExitActivity openExitScreen(String exitlink) {
		Robolectric.setupActivity(Main_Activity.class)
				.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ActivityController<ExitActivity> screen = Robolectric.buildActivity(ExitActivity.class,
				started(ExitActivity.class));
		// Both links are set after building but before setup() drives the lifecycle, so the screen
		// has them from its start.
		screen.get().exitlink = exitlink;
		screen.get().fixlink = adServer.url("apps/whistle/fix.php");
		return screen.setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Answers Yes to "open … in Play Store?" and returns the page that opens. */
	private static String openedInPlayStore(String appName) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to open " + appName + " in Play Store?",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		return market.getDataString();
	}

	@Test
	public void exitScreenShowsThreePromotedAppsAndTheFixedOneThatOpenInPlayStore() throws Exception {
		ExitActivity exit = openExitScreen();
		ListView list = (ListView) exit.findViewById(R.id.bhavik_exit_listView1);
		// The list and the fixed ad fill in on their own time, so the main thread is run until
		// both are there.
		waitFor(() -> list.getAdapter() != null
				&& text(exit.getWindow().getDecorView(), R.id.bhavik_exit_txt_app_name).length() > 0);
		// There must be three rows, each named from the pattern's four names, each described as
		// "About" plus that name, and no name may appear twice.
		assertEquals(3, list.getAdapter().getCount());
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			String name = text(row, R.id.exitrow_txt_app_name);
			assertTrue(name.matches("Torch|Notes|Level|Timer"));
			assertEquals("About " + name, text(row, R.id.exitrow_txt_app_desc));
			names.add(name);
		}
		assertEquals(3, names.size());

		TapToStartActivity.AdData first = (TapToStartActivity.AdData) list.getAdapter().getItem(0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("market://details?id=" + first.package_name, openedInPlayStore(first.getApp_name()));

		// The fixed ad is expected from fixlink, separately from the list: Compass, which opens
		// com.example.compass.
		View fixed = exit.findViewById(R.id.bhavik_exit_fixlink_lay);
		assertEquals("Compass", text(fixed, R.id.bhavik_exit_txt_app_name));
		assertEquals("About Compass", text(fixed, R.id.bhavik_exit_txt_app_desc));
		fixed.performClick();
		assertEquals("market://details?id=com.example.compass", openedInPlayStore("Compass"));
	}

	@Test
	public void aFailedListRequestLeavesTheListEmptyAndTheFixedAdShows() throws Exception {
		// A server started and closed at once leaves an address that nothing answers; the screen
		// must still set an empty adapter and show the fixed ad.
		AdServerStandIn gone = new AdServerStandIn(new File("src/test/resources/adserver"));
		String unreachable = gone.url("apps/exit.php");
		gone.close();
		ExitActivity exit = openExitScreen(unreachable);
		ListView list = (ListView) exit.findViewById(R.id.bhavik_exit_listView1);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		waitFor(() -> text(exit.getWindow().getDecorView(), R.id.bhavik_exit_txt_app_name)
				.equals("Compass"));
	}

	@Test
	public void noOpensTheMainScreen() {
		ExitActivity exit = openExitScreen();
		exit.findViewById(R.id.bhavik_exit_btnno).performClick();
		started(Main_Activity.class);
		assertTrue(exit.isFinishing());
	}

	@Test
	public void yesAndBackEndTheApp() {
		ExitActivity exit = openExitScreen();
		// Both Yes and back must end the app; back is tried on a second, freshly opened exit
		// screen.
		assertEndsTheApp(() -> exit.findViewById(R.id.bhavik_exit_btnyes).performClick());
		assertTrue(exit.isFinishing());
		assertEndsTheApp(() -> openExitScreen().onBackPressed());
	}

	private static void assertEndsTheApp(Runnable action) {
		// Thrown from checkExit so that System.exit stops short of ending the test JVM; being a
		// local class, it can be told apart from any other SecurityException.
		class Exit extends SecurityException {
		}
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				assertEquals(0, status);
				throw new Exit();
			}

			// Allowing every permission keeps the manager from failing other calls, such as the
			// restore in finally.
			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			action.run();
			fail("System.exit was not called");
		} catch (Exit expected) {
			// Besides calling System.exit(0), the app must have killed its own process, as
			// ShadowProcess records.
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		} finally {
			System.setSecurityManager(before);
		}
	}

	@Test
	public void offlineTheScreenAsksForAConnectionAndFetchesNothing() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen must show its connection prompt. After a wait and a
		// run of the main thread the list still has no adapter, so nothing was fetched.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ExitActivity exit = openExitScreen();
		assertEquals("Please Check Internet Connection!!!!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ListView) exit.findViewById(R.id.bhavik_exit_listView1)).getAdapter());
	}
}
