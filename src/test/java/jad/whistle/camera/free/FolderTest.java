/*
 * Checks the picture folder screen. After two captures on the camera screen it lists two
 * thumbnails whose taps open Display_Image with their path, and with no capture it lists none.
 * Back starts the main screen again.
 */
package jad.whistle.camera.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FolderTest extends AppTest {

	@Test
	public void folderShowsTheSavedPicturesAndOpensOne() {
		CameraPreviewActivity camera = openCameraScreen();
		camera.findViewById(R.id.captureBtn).performClick();
		camera.findViewById(R.id.captureBtn).performClick();
		Main_Activity main = Robolectric.setupActivity(Main_Activity.class);
		main.findViewById(R.id.folder1Btn).performClick();
		// The folder button must close the main screen as it opens the folder screen.
		assertTrue(main.isFinishing());

		Folder_Activity folder = open(Folder_Activity.class);
		LinearLayout images = (LinearLayout) folder.findViewById(R.id.folderImages);
		assertEquals(2, images.getChildCount());
		images.getChildAt(1).performClick();
		Intent shown = started(Display_Image.class);
		assertEquals(images.getChildAt(1).getTag(), shown.getStringExtra("path"));

		folder.onBackPressed();
		started(Main_Activity.class);
		assertTrue(folder.isFinishing());
	}

	@Test
	public void folderOpensEmptyWhenNoPictureIsSaved() {
		// Opened directly, with no capture made in this test.
		Folder_Activity folder = Robolectric.setupActivity(Folder_Activity.class);
		assertEquals(0, ((LinearLayout) folder.findViewById(R.id.folderImages)).getChildCount());
	}
}
