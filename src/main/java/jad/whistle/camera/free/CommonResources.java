/*
 * Holds static bitmaps and an image Uri shared across screens, all starting as null.
 */
package jad.whistle.camera.free;

import android.graphics.Bitmap;
import android.net.Uri;

public class CommonResources {
	public static Bitmap bmA = null;
	public static Bitmap lastcreateimage = null;
	public static Bitmap bmA_original = null;
	public static Uri selectedImageUri = null;

}
