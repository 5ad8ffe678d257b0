package jad.whistle.camera.free;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the saved picture whose file the extra "path" names.
 */
public class Display_Image extends Activity {

	/** Set once the main screen has asked for its interstitial ad in this process. */
	static boolean homeclick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_image);
		ImageView image = (ImageView) findViewById(R.id.image);
		// decodeFile gives null for a missing or unreadable file, and the image is then left
		// empty.
		image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
	}
}
