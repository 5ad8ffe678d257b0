/*
 * Runs a camera screen that takes a photo either from the capture button or when the detector
 * thread reports a whistle through onWhistleDetected. Each JPEG callback decodes the shot at
 * reduced size, turns it, saves it under a UUID name, asks the media scanner to index it and adds
 * a clickable thumbnail. Taking a picture leaves the preview stopped, so the JPEG callbacks
 * restart the preview and start a fresh recorder and detector thread pair. onResume builds the
 * preview and listening threads, and onPause stops recording and removes the preview. Static
 * fields such as mainApp and CameraPreview.mCamera are shared between the callbacks and the
 * lifecycle methods.
 */
package jad.whistle.camera.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class  CameraPreviewActivity extends Activity implements
		OnSignalsDetectedListener {

	private CameraPreview mPreview;
	private RelativeLayout mLayout;
	/**
	 * Set to this activity in onCreate; the picture callbacks, addThumbnail, SaveImage and
	 * scanMedia reach views, strings and broadcasts through it.
	 */
	static CameraPreviewActivity mainApp;
	ImageView btnCapture, switch_cam, folder, thum, galleryimage, more,
			suiteview, rateus, imgtemp;
	ImageView btnCamerareturn;
	static ViewFlipper viewFlipper;
	/**
	 * sharewidth and shareheight hold the target size from getShareAspectRatio, truncated to whole
	 * pixels, and are read right after it by getResizedOriginalBitmap.
	 */
	int position, shareheight, sharewidth;
	Bitmap temp = null;
	Bitmap gallerybitmap;
	Context mcontext;
	public float scaleHeight = 0.0f, scaleWidth = 0.0f;
	static Bitmap localBitmap, bitmap1, bitmap2, bmppp;
	static Boolean clickonsuiteview = false;
	public static File FinalPath;
	String fieName;
	boolean isPresent;
	Bundle bundle;
	/**
	 * True after the switch button swaps in the other preview and false again after the return
	 * button; it selects the mirror transform in getResizedOriginalBitmap and the extra 180-degree
	 * turn in the JPEG callbacks.
	 */
	Boolean frontcamclick = false;
	static Bitmap map, correctBmp, bit;
	LinearLayout thumbnailsLayout;
	/**
	 * Incremented once per thumbnail, starting at 0, so each added view gets its own id.
	 */
	private int thumbnailId = 0;
	private TextView blinkingText;
	private ImageView tvBlinkingText;
	/**
	 * Static so the callbacks can replace the pair after each shot; onPause stops recorderThread
	 * and onResume checks isRecording before starting a new pair.
	 */
	public static RecorderThread recorderThread;
	public static DetectorThread detectorThread;

	/**
	 * Callback for whistle-triggered shots; it restarts the preview and listening only when JPEG
	 * data arrived, unlike the button callback further down.
	 */
	Camera.PictureCallback myPictureCallback_JPG1 = new Camera.PictureCallback() {
		@SuppressLint("NewApi")
		@Override
		public void onPictureTaken(byte[] arg0, Camera arg1) {
			if (arg0 != null) {
				
				// With inJustDecodeBounds set, only the JPEG size is read and no pixels are
				// allocated, so the target size can be chosen before the real decode.
				BitmapFactory.Options localOptions = new BitmapFactory.Options();
				localOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new ByteArrayInputStream(arg0), null, localOptions);
				int width = localOptions.outWidth;
	            int height = localOptions.outHeight;
				
				getShareAspectRatio(width, height);
				localBitmap = getResizedOriginalBitmap(arg0, sharewidth,shareheight);
				// Copies the decoded bitmap; with the front camera it is then turned a further 180
				// degrees on top of the transform already applied while decoding.
				bitmap1 = Bitmap.createBitmap(localBitmap, 0, 0,localBitmap.getWidth(), localBitmap.getHeight());
				
				fieName = UUID.randomUUID().toString();
				if (mainApp.frontcamclick) {
					Matrix localMatrix = new Matrix();
					localMatrix.postRotate(180);
					bitmap1 = Bitmap.createBitmap(bitmap1, 0, 0,
							bitmap1.getWidth(), bitmap1.getHeight(),
							localMatrix, true);
				}
				// SaveImage returns null on an IOException, and scanMedia's catch then absorbs the
				// exception that new File throws for a null path.
				String filePath = SaveImage(fieName, 100, bitmap1);
				scanMedia(filePath);
				addThumbnail(bitmap1, filePath);

				try {

					// The preview is stopped after takePicture, so it is started again here,
					// together with a new recorder thread and a detector bound to it that reports
					// back to mainApp.
					CameraPreview.mCamera.startPreview();
					recorderThread = new RecorderThread();
					recorderThread.start();
					detectorThread = new DetectorThread(recorderThread);
					detectorThread.setOnSignalsDetectedListener(mainApp);
					detectorThread.start();

				} catch (Exception e) {
					e.toString();
				}
			}
		}
	};

	/**
	 * Adds a 100x100 center-cropped copy of the shot to the thumbnailsNew strip, tagged with its
	 * file path; tapping it opens Display_Image with that path under the "path" extra and finishes
	 * this activity.
	 */
	@SuppressLint("NewApi")
	private void addThumbnail(final Bitmap bitmap1, final String filePath) {
		try {
			ImageView thumpnail;
			// Uses mainApp as the view context when it is set, else this instance.
			if (mainApp == null)
				thumpnail = new ImageView(CameraPreviewActivity.this);
			else
				thumpnail = new ImageView(mainApp);
			thumbnailsLayout = (LinearLayout) mainApp
					.findViewById(R.id.thumbnailsNew);
			int id = thumbnailId++;
			thumpnail.setId(id);
			thumpnail.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap1,
					100, 100));
			thumpnail.setTag(filePath);
			thumpnail.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams) thumpnail.getLayoutParams())
					.setMargins(10, 10, 10, 10);
			// Keeps the most recent shot in the static bitmap2.
			bitmap2 = bitmap1;
			thumpnail.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("static-access")
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mainApp, Display_Image.class);
					// The tag set above carries the file path, so each thumbnail opens its own
					// image.
					String imagepath = (String) v.getTag();
					i.putExtra("path", imagepath);
					mainApp.startActivity(i);
					finish();
				}
			});
			thumbnailsLayout.addView(thumpnail);
			thumbnailsLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.toString();
		}
	}

	// //////////////////////////////////////////////////

	private String SaveImage(String fname, int quality, Bitmap bm) {
		// With external storage mounted, the folder is account_name/Folder_name under the storage
		// root; otherwise it is Folder_name inside the private app directory for account_name.
		// Missing folders are created, then the bitmap is written as fname.jpg. Returns the path,
		// or null after an IOException other than FileNotFoundException, which is only printed
		// before the path is returned.
		isPresent = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isPresent) {
			FinalPath = new File(Environment.getExternalStorageDirectory()
					+ "/" + mainApp.getString(R.string.account_name)+"/"
					+ mainApp.getString(R.string.Folder_name));
			if(!FinalPath.exists())
				FinalPath.mkdirs();
		} else {
			// getDir() does not accept names with a path separator
			FinalPath = new File(getDir(getString(R.string.account_name), Context.MODE_PRIVATE),
					getString(R.string.Folder_name));
			if(!FinalPath.exists())
				FinalPath.mkdirs();
		}
		
		File file = null;
		try {

			ByteArrayOutputStream buf = new ByteArrayOutputStream();

			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_MOUNTED);
			file = new File(FinalPath, fname + ".jpg");
			Uri fileURI = Uri.fromFile(file);
			mediaScanIntent.setData(fileURI);
			file.createNewFile();
			// Both callers pass a new UUID as the name, so appending writes into an empty file.
			FileOutputStream fo = new FileOutputStream(file, true);
			try {
				// The JPEG is built in memory and written in one call; the finally closes the
				// stream even if compress or write throws.
				bm.compress(Bitmap.CompressFormat.JPEG, quality, buf);
				fo.write(buf.toByteArray());
			} finally {
				fo.close();
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return file.toString();
	}

	/**
	 * Broadcasts a scan request for the saved file so the media store picks it up; any exception,
	 * such as the one a null path causes, is swallowed.
	 */
	private void scanMedia(String path) {
		try {
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			Intent scanFileIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			mainApp.sendBroadcast(scanFileIntent);
		} catch (Exception e) {
			e.toString();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		mLayout = (RelativeLayout) findViewById(R.id.rl_mlayout);
		tvBlinkingText = (ImageView) findViewById(R.id.tv_blinking_text_new);
		blinkingText = (TextView) findViewById(R.id.blinking_text_new);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mainApp = this;
		btnCapture = (ImageView) findViewById(R.id.captureBtn);
		switch_cam = (ImageView) findViewById(R.id.switch_cameraBtn);
		bundle = getIntent().getParcelableExtra("bitmap");
		viewFlipper.setBackgroundColor(Color.TRANSPARENT);
		thumbnailsLayout = (LinearLayout) this.findViewById(R.id.thumbnailsNew);

		btnCapture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Button shots go to myPictureCallback_JPG, while whistle shots go to
				// myPictureCallback_JPG1.
				CameraPreview.mCamera.takePicture(myShutterCallback,
						myPictureCallback_RAW, myPictureCallback_JPG);
			}
		});
		
		// One Animation instance drives both hint views, and when it ends both are set to GONE.
		Animation startAnimation = AnimationUtils.loadAnimation(this,R.anim.blink);
		tvBlinkingText.startAnimation(startAnimation);
		blinkingText.startAnimation(startAnimation);
		startAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				tvBlinkingText.setVisibility(View.GONE);
				blinkingText.setVisibility(View.GONE);
			}
		});
		
		btnCamerareturn = (ImageView) findViewById(R.id.camera_returnBtn);
		btnCamerareturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Calling onPause then onResume stops recording, removes the current preview and
				// adds the one onResume builds with a new listening pair; then the switch button
				// returns and frontcamclick is cleared.
				onPause();
				onResume();
				switch_cam.setVisibility(View.VISIBLE);
				btnCamerareturn.setVisibility(View.GONE);
				frontcamclick = false;
			}
		});

		switch_cam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the front camera state, then replaces the preview with one from the
				// three-argument CameraPreview constructor; index 0 keeps it beneath the buttons
				// in the RelativeLayout.
				mainApp.frontcamclick = true;
				mPreview.stop();
				mLayout.removeView(mPreview);
				mPreview = null;
				mPreview = new CameraPreview(CameraPreviewActivity.this, 0,
						CameraPreview.LayoutMode.FitToParent);
				RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);

				mLayout.addView(mPreview, 0, previewLayoutParams);
				switch_cam.setVisibility(View.GONE);
				btnCamerareturn.setVisibility(View.VISIBLE);
			}
		});
		// Exceptions here are swallowed; onResume, which runs after onCreate, starts its own pair
		// whenever none is recording.
		try {
			detectorThread.setOnSignalsDetectedListener(mainApp);
			CameraPreview.mCamera.startPreview();
			recorderThread = new RecorderThread();
			recorderThread.start();
			detectorThread = new DetectorThread(recorderThread);
			detectorThread.setOnSignalsDetectedListener(mainApp);
			detectorThread.start();
		} catch (Exception e) {
			e.toString();
		}
	}

	Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {

		}
	};

	Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] arg0, Camera arg1) {
		}
	};

	/**
	 * Button-shot callback; it prints the decoded size and restarts the preview and threads even
	 * when no JPEG data arrived.
	 */
	Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] arg0, Camera arg1) {
			if (arg0 != null) {
				BitmapFactory.Options localOptions = new BitmapFactory.Options();
				localOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new ByteArrayInputStream(arg0), null, localOptions);
				int width = localOptions.outWidth;
	            int height = localOptions.outHeight;
	            System.out.println("LocalOptions:"+width);
	            System.out.println("LocalOptions:"+height);
				
				getShareAspectRatio(width, height);
				localBitmap = getResizedOriginalBitmap(arg0, sharewidth,shareheight);
				bitmap1 = Bitmap.createBitmap(localBitmap, 0, 0,localBitmap.getWidth(), localBitmap.getHeight());
				if (mainApp.frontcamclick) {
					Matrix localMatrix = new Matrix();
					localMatrix.postRotate(180);
					bitmap1 = Bitmap.createBitmap(bitmap1, 0, 0,bitmap1.getWidth(), bitmap1.getHeight(),localMatrix, true);
				}

				fieName = UUID.randomUUID().toString();
				String filePath = SaveImage(fieName, 100, bitmap1);
				scanMedia(filePath);
				addThumbnail(bitmap1, filePath);
			}

			try {
				CameraPreview.mCamera.startPreview();
				recorderThread = new RecorderThread();
				recorderThread.start();
				detectorThread = new DetectorThread(recorderThread);
				detectorThread.setOnSignalsDetectedListener(mainApp);
				detectorThread.start();
			} catch (Exception e) {
				e.toString();
			}
		}
	};

	public void getShareAspectRatio(int originalWidth, int originalHeight) {
		// The longer side becomes 500 and the other keeps the ratio, so 4000x3000 gives 500x375.
		float imgScale = (float) originalWidth / originalHeight;
		// A ratio above 1 means wider than tall; a square image takes the else branch and becomes
		// 500x500.
		if (imgScale > 1) {
			scaleWidth = 500;
			scaleHeight = scaleWidth / imgScale;
		} else {
			scaleHeight = 500;
			scaleWidth = scaleHeight * imgScale;
		}
		// The casts truncate, so 3000x1001 gives a height of 166.83, stored as 166.
		sharewidth = (int) scaleWidth;
		shareheight = (int) scaleHeight;
	}

	/**
	 * Decodes the JPEG at the largest power-of-two sample size that keeps both sides at least
	 * reqWidth by reqHeight, then turns it: 270 degrees for the default camera, or a horizontal
	 * mirror with a -90 degree rotation when frontcamclick is set. For a 4000x3000 shot with a
	 * 500x375 target the loop stops at 8, since 4000/16 is below 500, so the decode is 500x375 and
	 * the rotation makes it 375x500. The decoded bitmap is also kept in the static localBitmap.
	 */
	public Bitmap getResizedOriginalBitmap(byte imgdata[], int reqWidth,
			int reqHeight) {
		Bitmap originalbitmap = null;
		BitmapFactory.Options localOptions = new BitmapFactory.Options();
		localOptions.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(new ByteArrayInputStream(imgdata), null,
				localOptions);

		int width = localOptions.outWidth;
		int height = localOptions.outHeight;

		int inSampleSize = 1;
		if (inSampleSize == 1) {
			Log.i("in if", "ajsdgasd");
			localOptions.inJustDecodeBounds = false;

			localOptions.inDither = false;
			localOptions.inSampleSize = inSampleSize;
			// Decodes at the largest halving that still covers reqWidth by reqHeight.
			while (width / (localOptions.inSampleSize * 2) >= reqWidth
					&& height / (localOptions.inSampleSize * 2) >= reqHeight) {
				localOptions.inSampleSize *= 2;
			}
			localOptions.inScaled = false;
			// With inScaled off, no density scaling is added on top of the sample size, and
			// ARGB_8888 keeps full colour.
			localOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

			localBitmap = BitmapFactory.decodeStream(
					new ByteArrayInputStream(imgdata), null, localOptions);
			Bitmap resizedBitmap;
			Matrix matrix = new Matrix();

			if (frontcamclick == true) {
				Log.i("inclick", "asdfa");
				matrix.postRotate(270);
				// front camera: mirror horizontally, then rotate
				matrix = new Matrix();
				Matrix matrix1 = new Matrix();
				// This matrix negates x, a horizontal mirror; preRotate makes the -90 degree turn
				// apply to each point before the mirror.
				matrix1.setValues(new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 });
				matrix.postConcat(matrix1);
				matrix.preRotate(-90);
				resizedBitmap = Bitmap.createBitmap(localBitmap, 0, 0,
						localBitmap.getWidth(), localBitmap.getHeight(),
						matrix, true);
			} else {
				Log.i("not click", "asdfa");
				matrix.postRotate(270);
				resizedBitmap = Bitmap
						.createBitmap(localBitmap, 0, 0, localBitmap
								.getWidth(), localBitmap.getHeight(),
								matrix, true);
			}

			originalbitmap = resizedBitmap;

		}

		else {
			originalbitmap = localBitmap;
		}
		return originalbitmap;
	}

	/**
	 * Round-trips the bitmap through PNG bytes and returns a newly decoded full-size copy when
	 * half its width is at most reqWidth, otherwise the bitmap itself. With reqWidth 500, an
	 * 800-wide bitmap (half 400) is copied and a 1200-wide one (half 600) is returned as is.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int reqWidth, int reqHeight) {

		Bitmap localBitmap = null;
		BitmapFactory.Options localOptions = new BitmapFactory.Options();
		localOptions.inJustDecodeBounds = true;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] image = stream.toByteArray();

		BitmapFactory.decodeStream(new ByteArrayInputStream(image), null,
				localOptions);

		int width = bm.getWidth();
		int inSampleSize = 1;
		int halfWidth = width / 2;

		if ((halfWidth / inSampleSize) <= reqWidth) {
			localOptions.inJustDecodeBounds = false;

			localOptions.inDither = false;
			localOptions.inSampleSize = inSampleSize;
			localOptions.inScaled = false;
			localOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

			Log.e("PictureDemo", "*************");
			Bitmap sampledSrcBitmap = BitmapFactory.decodeStream(
					new ByteArrayInputStream(image), null, localOptions);

			int sampledSrcBitmapWidth = sampledSrcBitmap.getWidth();
			int sampledSrcBitmapHeight = sampledSrcBitmap.getHeight();
			Bitmap resizedBitmap = Bitmap
					.createBitmap(sampledSrcBitmap, 0, 0,
							sampledSrcBitmapWidth, sampledSrcBitmapHeight);
			localBitmap = resizedBitmap;
		} else {
			localBitmap = bm;
		}
		return localBitmap;
	}

	/**
	 * Each resume adds a new preview from the four-argument constructor at index 0, replacing the
	 * one onPause removed.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Create the preview view and add it to the layout.

		mPreview = new CameraPreview(this, 0,
				CameraPreview.LayoutMode.FitToParent, "helloo");

		RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mLayout.addView(mPreview, 0, previewLayoutParams);

		// Listening stops in onPause and starts again here.
		if (recorderThread == null || !recorderThread.isRecording()) {
			// An already recording pair is kept rather than duplicated.
			recorderThread = new RecorderThread();
			recorderThread.start();
			detectorThread = new DetectorThread(recorderThread);
			detectorThread.setOnSignalsDetectedListener(this);
			detectorThread.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping recording makes onResume's isRecording check start a new pair; the preview is
		// stopped and detached because onResume always adds a new one.
		recorderThread.stopRecording();
		mPreview.stop();
		mLayout.removeView(mPreview);
		mPreview = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and super passes it on to onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onWhistleDetected() {
		// Runs on each whistle the detector reports; the shot goes to myPictureCallback_JPG1,
		// which restarts preview and listening afterwards.
		Toast.makeText(this, "Whistle Detect", Toast.LENGTH_SHORT).show();
		CameraPreview.mCamera.takePicture(myShutterCallback,
				myPictureCallback_RAW, myPictureCallback_JPG1);
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Releases the shared camera after the default back handling, then finishes the activity.
		CameraPreview.mCamera.release();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
