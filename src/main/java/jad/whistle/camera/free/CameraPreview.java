package jad.whistle.camera.free;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the live picture of one camera on its surface. The camera it opens is kept in mCamera,
 * where the camera screen takes its pictures from.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	public enum LayoutMode {
		/** The whole preview fits inside the parent, keeping its aspect ratio. */
		FitToParent
	}

	/**
	 * Static, so each new preview replaces the camera held here, and only the latest one is
	 * reachable.
	 */
	public static Camera mCamera;

	private final LayoutMode mLayoutMode;
	private final Camera.Size mPreviewSize;

	public CameraPreview(Activity activity, int cameraId, LayoutMode mode) {
		super(activity);
		mLayoutMode = mode;
		mCamera = Camera.open(cameraId);
		// Read once here. onMeasure keeps using this size, so a later change of preview size does
		// not resize the view.
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		// The camera screen is held in portrait, the camera's sensor lies in landscape.
		mCamera.setDisplayOrientation(90);
		getHolder().addCallback(this);
	}

	public CameraPreview(Activity activity, int cameraId, LayoutMode mode, String name) {
		this(activity, cameraId, mode);
	}

	/** Stops the preview and releases the camera. */
	public void stop() {
		try {
			mCamera.stopPreview();
		} catch (RuntimeException e) {
			// back on the camera screen has released the camera already
		}
		// Released even when stopPreview threw, so the camera can be opened again.
		mCamera.release();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (mLayoutMode == LayoutMode.FitToParent) {
			// Turned by the display orientation, the preview's width is the camera's height.
			if (width * mPreviewSize.width > height * mPreviewSize.height) {
				width = height * mPreviewSize.height / mPreviewSize.width;
			} else {
				height = width * mPreviewSize.width / mPreviewSize.height;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Preview starts here, after setPreviewDisplay in surfaceCreated has given the camera its
		// surface.
		mCamera.startPreview();
	}

	/**
	 * The camera is released only through stop(), not when the surface goes.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
