/*
 * Opens the camera screen through the main screen's whistle button and checks what it shows and
 * what it leaves running: where the preview sits, the hint that fades, captured pictures being
 * saved, scanned and listed, switching cameras, opening a thumbnail, and back. The tests read the
 * camera and the recorder from the static fields CameraPreview.mCamera and
 * CameraPreviewActivity.recorderThread.
 */
package jad.whistle.camera.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class CameraScreenTest extends AppTest {

	@Test
	public void previewStandsBehindTheButtonsAndTheHintBlinksThenHides() {
		Robolectric.setupActivity(Main_Activity.class).findViewById(R.id.whistleBtn).performClick();
		// Built step by step rather than set up at once, so the hint is checked right after
		// onCreate, before the screen starts or shows.
		ActivityController<CameraPreviewActivity> screen = Robolectric.buildActivity(
				CameraPreviewActivity.class, started(CameraPreviewActivity.class)).create();
		View hint = screen.get().findViewById(R.id.blinking_text_new);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertTrue(hint.getAnimation() instanceof AlphaAnimation);

		screen.start().resume().visible();
		RelativeLayout layout = (RelativeLayout) screen.get().findViewById(R.id.rl_mlayout);
		// A RelativeLayout draws its children in order, so the preview as child 0 is drawn first
		// and lies beneath the buttons.
		assertTrue(layout.getChildAt(0) instanceof CameraPreview);
		// Advancing the main looper's clock by 5 s runs whatever the screen posted with a delay up
		// to then, after which both hint views must be gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, hint.getVisibility());
		assertEquals(View.GONE, screen.get().findViewById(R.id.tv_blinking_text_new).getVisibility());
	}

	@Test
	public void captureButtonSavesEachPictureAndAddsItsThumbnail() {
		CameraPreviewActivity camera = openCameraScreen();
		LinearLayout thumbnails = (LinearLayout) camera.findViewById(R.id.thumbnailsNew);
		// Kept to show that capturing replaces the recorder: afterwards a different RecorderThread
		// must be recording.
		RecorderThread listening = CameraPreviewActivity.recorderThread;
		camera.findViewById(R.id.captureBtn).performClick();
		camera.findViewById(R.id.captureBtn).performClick();
		assertTrue(shadowOf(CameraPreview.mCamera).isPreviewing());
		assertNotSame(listening, CameraPreviewActivity.recorderThread);
		assertTrue(CameraPreviewActivity.recorderThread.isRecording());
		assertEquals(2, thumbnails.getChildCount());
		for (int i = 0; i < 2; i++) {
			// Each thumbnail's tag holds its picture's path. Both files must lie in
			// CameraPreviewActivity.FinalPath and be non-empty, and their paths must differ, so
			// the second capture did not overwrite the first.
			File picture = new File((String) thumbnails.getChildAt(i).getTag());
			assertEquals(CameraPreviewActivity.FinalPath, picture.getParentFile());
			assertTrue(picture.length() > 0);
		}
		assertNotEquals(thumbnails.getChildAt(0).getTag(), thumbnails.getChildAt(1).getTag());

		// The test expects the second broadcast sent, index 1, to be the media scan for the second
		// picture, naming its file as a file URI.
		List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(1).getAction());
		assertEquals(Uri.fromFile(new File((String) thumbnails.getChildAt(1).getTag())),
				scans.get(1).getData());

		// The camera's picture, turned upright, at the halving that covers 500 pixels.
		Camera.Size taken = CameraPreview.mCamera.getParameters().getPictureSize();
		BitmapFactory.Options saved = new BitmapFactory.Options();
		// Decoding only the bounds gives the saved size without loading the pixels.
		saved.inJustDecodeBounds = true;
		BitmapFactory.decodeFile((String) thumbnails.getChildAt(1).getTag(), saved);
		// Width and height trade places and each is halved: for a 2048 by 1536 picture, the saved
		// file is 768 wide and 1024 high.
		assertEquals(taken.height / 2, saved.outWidth);
		assertEquals(taken.width / 2, saved.outHeight);
	}

	@Test
	public void switchCameraAndReturnSwapThePreview() {
		CameraPreviewActivity camera = openCameraScreen();
		RelativeLayout layout = (RelativeLayout) camera.findViewById(R.id.rl_mlayout);
		View first = layout.getChildAt(0);
		camera.findViewById(R.id.switch_cameraBtn).performClick();
		View switched = layout.getChildAt(0);
		assertTrue(switched instanceof CameraPreview);
		assertNotSame(first, switched);
		assertEquals(View.GONE, camera.findViewById(R.id.switch_cameraBtn).getVisibility());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_returnBtn).getVisibility());

		// Return must again give a fresh preview at child 0 and no second preview at child 1, so
		// the switched preview was taken out rather than covered.
		camera.findViewById(R.id.camera_returnBtn).performClick();
		assertTrue(layout.getChildAt(0) instanceof CameraPreview);
		assertNotSame(switched, layout.getChildAt(0));
		assertFalse(layout.getChildAt(1) instanceof CameraPreview);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.switch_cameraBtn).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.camera_returnBtn).getVisibility());
	}

	@Test
	public void thumbnailTapShowsThePictureAndClosesTheCameraScreen() {
		CameraPreviewActivity camera = openCameraScreen();
		camera.findViewById(R.id.captureBtn).performClick();
		View thumbnail = ((LinearLayout) camera.findViewById(R.id.thumbnailsNew)).getChildAt(0);
		thumbnail.performClick();
		// A tap must also finish the camera screen. The viewer's "path" extra must be the
		// thumbnail's tag, which Display_Image decodes into a bitmap of non-zero width.
		assertTrue(camera.isFinishing());
		Intent shown = started(Display_Image.class);
		assertEquals(thumbnail.getTag(), shown.getStringExtra("path"));
		Display_Image viewer = Robolectric.buildActivity(Display_Image.class, shown).setup().get();
		ImageView image = (ImageView) viewer.findViewById(R.id.image);
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
	}

	@Test
	public void backReleasesTheCameraAndClosesTheScreen() {
		CameraPreviewActivity camera = openCameraScreen();
		Camera device = CameraPreview.mCamera;
		// The screen does not consume volume keys: onKeyDown returns false for volume up.
		assertFalse(camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Back is sent as a down and then an up, as a key press arrives; the camera held above
		// must then be released.
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(camera.isFinishing());
		assertTrue(shadowOf(device).isReleased());
	}
}
