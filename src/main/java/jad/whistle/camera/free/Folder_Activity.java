package jad.whistle.camera.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Shows a thumbnail of each picture in the folder that CameraPreviewActivity saves to; a tap
 * opens it in Display_Image.
 */
public class Folder_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder);
		LinearLayout images = (LinearLayout) findViewById(R.id.folderImages);

		// listFiles gives null when the folder does not exist yet, as before the first picture.
		// The screen then stays empty.
		File[] files = pictureFolder().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			ImageView thumbnail = new ImageView(this);
			// Every file is decoded whole, then cut to a 100 by 100 square.
			thumbnail.setImageBitmap(ThumbnailUtils.extractThumbnail(
					BitmapFactory.decodeFile(file.getPath()), 100, 100));
			// The path rides on the view's tag, so the shared click handler knows which picture to
			// open.
			thumbnail.setTag(file.getPath());
			thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Folder_Activity.this, Display_Image.class);
					i.putExtra("path", (String) v.getTag());
					startActivity(i);
				}
			});
			images.addView(thumbnail);
		}
	}

	/** The same folder as CameraPreviewActivity.SaveImage chooses. */
	private File pictureFolder() {
		// External storage is used only while it is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return new File(Environment.getExternalStorageDirectory() + "/"
					+ getString(R.string.account_name) + "/" + getString(R.string.Folder_name));
		}
		// Otherwise the pictures go under the app's private directory, with the same folder name.
		return new File(getDir(getString(R.string.account_name), Context.MODE_PRIVATE),
				getString(R.string.Folder_name));
	}

	@Override
	public void onBackPressed() {
		// The main screen closed itself when it opened this one, so back opens it again.
		startActivity(new Intent(getApplicationContext(), Main_Activity.class));
		finish();
	}
}
