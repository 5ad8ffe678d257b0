/*
 * Stand-in for the camera device. Robolectric's camera hands its picture callbacks an empty
 * picture; this one hands the JPEG callback a real JPEG of the camera's picture size, in one
 * plain colour, as a camera would after the shutter.
 */
package jad.whistle.camera.free;

import android.hardware.Camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (raw != null) {
			raw.onPictureTaken(null, camera);
		}
		if (jpeg != null) {
			// Callbacks run synchronously here, whereas a real camera delivers them later.
			jpeg.onPictureTaken(picture(camera.getParameters().getPictureSize()), camera);
		}
	}

	private static byte[] picture(Camera.Size size) {
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(0x4f, 0x8f, 0xbf));
		graphics.fillRect(0, 0, size.width, size.height);
		graphics.dispose();
		ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", jpegBytes);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return jpegBytes.toByteArray();
	}
}
