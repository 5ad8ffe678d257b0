/*
 * Home screen. It loads an interstitial ad once per process, links to the developer and rating
 * store pages, opens the folder screen, and starts whistle detection before opening
 * CameraPreviewActivity. The recorder and detector threads are created here and stored in
 * CameraPreviewActivity's static fields, so that screen uses threads that are already running.
 * Pressing home kills the process, and pressing back goes to ExitActivity.
 */
package jad.whistle.camera.free;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Main_Activity extends Activity {

	public static final int DETECT_NONE = 0;
	public static final int DETECT_WHISTLE = 1;	
	
	/**
	 * Process-wide mode flag, set to DETECT_WHISTLE when the whistle button starts detection.
	 */
	public static int selectedDetection = DETECT_NONE;
	
	static Class<CameraPreviewActivity> mainApp;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		setTitle("Whistle Camera");
		
		// No camera screen is shown yet; it sets the static mainApp, which the detector uses as
		// its listener, when it is created.
		CameraPreviewActivity.mainApp = null;

		mainView = LayoutInflater.from(this).inflate(R.layout.main, null);

		setContentView(mainView);

		LoadAd();		

		whistleBtn = (ImageButton) findViewById(R.id.whistleBtn);
		whistleBtn.setOnClickListener(new ClickEvent());
		
		moreBtn = (ImageButton) findViewById(R.id.moreappsBtn);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					String url = GlobalHelper.more_url;
					Uri uri = Uri.parse(url);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}		
			}
		});
		
		rateBtn = (ImageButton) findViewById(R.id.rateusBtn);
		rateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Appends this app's package name to the details prefix, giving this app's own
					// store page.
					String url = GlobalHelper.rate_url + getApplicationContext().getPackageName();
					Uri uri = Uri.parse(url);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}		
			}
		});
		
		folderBtn = (ImageButton) findViewById(R.id.folder1Btn);
		folderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getApplicationContext(), Folder_Activity.class);
				startActivity(i);
				finish();
			}
		});
		
		HomeWatcher mHomeWatcher;
		
		// HomeWatcher calls back on home presses; a short press ends the whole process rather than
		// leaving it in the background.
		mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
			public void onHomePressed() {
		        Log.e("Home::", "On Home Called...");
		        moveTaskToBack(true);
				finish();
				int pid = android.os.Process.myPid();
		        android.os.Process.killProcess(pid);
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
	}
	
	private View mainView, listeningView;
	ImageButton whistleBtn, moreBtn, rateBtn, folderBtn;

	private InterstitialAd interstitialAd;

	/*-----	Interstitial AD	------*/
	private void LoadAd() {
		// Display_Image.homeclick is static and is set to true right after the request, so only
		// the first time this screen is created in a process loads an ad; later visits skip it.
		if (Display_Image.homeclick == false) {
			interstitialAd = new InterstitialAd(Main_Activity.this);
			interstitialAd.setAdUnitId(GlobalHelper.admob_interstial_ad_unit);
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The ad is shown as soon as it loads. A failed load does nothing, and the
					// flag stays set, so there is no retry.
					interstitialAd.show();
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
				}
			});

			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
			Display_Image.homeclick =true;
		}
	}
	
	private void goListeningView() {

		Intent i = new Intent(getApplicationContext(), CameraPreviewActivity.class);
	    startActivity(i);

	}
	
	class ClickEvent implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			if(view == whistleBtn){
				// Starts recording first, then builds the detector on that recorder thread. The
				// listener passed is whatever CameraPreviewActivity.mainApp holds at this moment,
				// which onCreate cleared to null.
				selectedDetection = DETECT_WHISTLE;
				CameraPreviewActivity.recorderThread = new RecorderThread();
				CameraPreviewActivity.recorderThread.start();
				CameraPreviewActivity.detectorThread = new DetectorThread(CameraPreviewActivity.recorderThread);
				CameraPreviewActivity.detectorThread.setOnSignalsDetectedListener(CameraPreviewActivity.mainApp);
				CameraPreviewActivity.detectorThread.start();
				goListeningView();
			}
			
		}
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit screen instead of leaving right away; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(getApplicationContext(), ExitActivity.class);
            startActivity(i);
			finish();
			return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
