/*
 * Shows the exit screen: a "yes" button that ends the app's process, a "no" button that returns to
 * Main_Activity, and two ad areas filled from a server. setContentView() checks connectivity and
 * starts two background tasks. AdDataExitFetch posts the package name, parses a JSON "data" array
 * into arrAdData, picks up to three distinct random entries into arraydata and binds them to the
 * ListView through ListViewAdapter. ADFixDataExitFetch reads only the first entry into fixAdData
 * and fills the single featured row. Tapping any ad opens a confirmation dialog that leads to the
 * app's store page.
 */
package jad.whistle.camera.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jad.whistle.camera.free.TapToStartActivity.AdData;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ExitActivity extends Activity implements View.OnClickListener 
{
	Button btnYes, btnNo;
	
	/**
	 * Single holder shared by every getView call; it is reassigned for each row before that row's
	 * views are touched.
	 */
	RecordHolder recordHolder;
	
	private Context mContext;
	ListView listView;

	String responseText;

	/**
	 * Every entry parsed from the list response, in server order.
	 */
	ArrayList<AdData> arrAdData = new ArrayList<AdData>();
	/**
	 * Up to three entries drawn at random from arrAdData; this is what the ListView shows.
	 */
	ArrayList<AdData> arraydata = new ArrayList<AdData>();
	/**
	 * Indices into arrAdData already drawn, used to keep the three picks distinct.
	 */
	ArrayList<Integer> rands;
	int success = 0;
	/**
	 * Endpoint for the ad list; an empty string skips the request entirely.
	 */
	String exitlink = "http://adserver.example/apps/exit.php";
	
	/**
	 * Endpoint for the single featured ad; an empty string skips the request.
	 */
	String fixlink = "http://adserver.example/apps/whistle/fix.php";
	
	/**
	 * Process-wide loader instance; it is configured in setContentView() before any image is
	 * displayed.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions image_loader_options;
	/**
	 * Stays null until the featured-ad response parses, which is how showAd() knows whether to
	 * draw anything.
	 */
	AdData fixAdData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before any content view is set, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.exit_activity);
		
		mContext = this;
		
		// The private no-argument overload below, not the framework method: it wires the buttons
		// and starts the fetches.
		setContentView();
	}
	
	/**
	 * Runs on the AdDataExitFetch worker thread and only appends to arrAdData; the random pick
	 * happens afterwards in doInBackground.
	 */
	private void getAdDataExit() 
	{
		if(!exitlink.equals("")) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			
			// Allows network calls on whatever thread calls this method.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);	

			HttpPost httppost = new HttpPost(exitlink);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				// The server is sent one form field, "packagename", holding this app's package
				// name.
				nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
				httppost.setEntity(entity);

				HttpResponse response;
				try {
					response = httpclient.execute(httppost);
	                
					//get response from httprequest
					responseText = EntityUtils.toString(response.getEntity());
				} catch (Exception e) {
					e.toString();
					// A transport failure leaves arrAdData as it was, so the picker finds nothing
					// and the list stays empty.
					return;
				}
						
				JSONObject objJson = new JSONObject(responseText);
				

				JSONArray jArr = objJson.getJSONArray("data");
				
				for (int i = 0; i < jArr.length(); i++){
				     JSONObject obj = jArr.getJSONObject(i);
				     
				     String app_name = obj.getString("app_name");
				     String app_desc = obj.getString("app_desc");
				     String package_name = obj.getString("package_name");
				     String app_icon = obj.getString("app_icon");
				     
				     AdData adData = new AdData();
				     adData.setApp_name(app_name);
				     adData.setApp_desc(app_desc);
				     adData.setPackage_name(package_name);
				     adData.setApp_icon(app_icon);
				     
				     arrAdData.add(adData);
				     
				     // Hands the growing list to AdData on every pass, so AdData ends up with
				     // whatever was parsed before any error.
				     AdData.setArrAdDataExit(arrAdData);
				 }
			} catch (JSONException e) {
				e.toString();
			} catch (IOException e) {
				e.toString();
			}
		}
	}

	/** Fixlink Image API calling */
	private void getADFixDataExit() {
		if(!fixlink.equals("")) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			
			HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 0);
            HttpConnectionParams.setSoTimeout(httpParameters, 0);

            new DefaultHttpClient(httpParameters);
            
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);	

			HttpPost httppost = new HttpPost(fixlink);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
				httppost.setEntity(entity);

				HttpResponse response;
				try {
					response = httpclient.execute(httppost);
	                
					//get response from httprequest
					responseText = EntityUtils.toString(response.getEntity());
				} catch (Exception e) {
					e.toString();
					return;
				}
						
				JSONObject objJson = new JSONObject(responseText);
				

				JSONArray jArr = objJson.getJSONArray("data");
				
				// Runs exactly once and reads only element 0. If the array is empty,
				// getJSONObject(0) throws a JSONException that is caught below, so fixAdData stays
				// null.
				for (int i = 0; i < 1; i++){
				     JSONObject obj = jArr.getJSONObject(i);
				     
				     String app_name = obj.getString("app_name");
				     String app_desc = obj.getString("app_desc");
				     String package_name = obj.getString("package_name");
				     String app_icon = obj.getString("app_icon");
				     
				     fixAdData = new AdData();
				     fixAdData.setApp_name(app_name);
				     fixAdData.setApp_desc(app_desc);
				     fixAdData.setPackage_name(package_name);
				     fixAdData.setApp_icon(app_icon);
				 }
			} catch (JSONException e) {
				e.toString();
			} catch (IOException e) {
				e.toString();
			}
		}
	}
	
	/**
	 * Asks for confirmation before leaving the app. On "Yes" it opens the store's app URI for
	 * packagename and falls back to the web details page when no app handles that URI.
	 */
	private void gotoAppStore(final String appname, final String packagename) {
		
		AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(mContext);
		alertDialog1.setTitle(appname);
		
		alertDialog1.setCancelable(false);
		alertDialog1.setMessage("Are you sure you want to open "+appname+" in Play Store?")
		.setCancelable(false)
	     .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   
      			dialog.dismiss();
      			try {
      				mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
      						Uri.parse("market://details?id="+packagename)));
      			} catch (ActivityNotFoundException anfe) {
      				mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
      						Uri.parse("http://play.google.com/store/apps/details?id="+packagename)));
      			}
           }
       })
       .setNegativeButton("No", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
           }
       });
	AlertDialog alert1 = alertDialog1.create();
	alert1.show();
	}
	
	/** Function to set data to ListView */
	private void setContentView() 
	{
		// Create default options which will be used for every image
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// Uses one placeholder image for loading, empty-URI and failed loads. Memory and disc
		// caching stop repeat binds from downloading icons again, and RGB_565 stores 2 bytes per
		// pixel instead of 4.
		image_loader_options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.sample_loading)
			.showImageForEmptyUri(R.drawable.sample_loading)
			.showImageOnFail(R.drawable.sample_loading) 
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true) 
			.bitmapConfig(Bitmap.Config.RGB_565).build();

		btnYes = (Button) findViewById(R.id.bhavik_exit_btnyes);
		btnNo = (Button) findViewById(R.id.bhavik_exit_btnno);

		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);

		// Both fetches run independently, and each fills only its own area when it finishes. When
		// offline, only the alert is shown and both ad areas keep their layout defaults.
		if (isOnline()) {
			new AdDataExitFetch().execute();
			
			new ADFixDataExitFetch().execute();
		} else {
			String mess = "Please Check Internet Connection!!!!";
			dialog_message(mess);

		}
	}
	
	/**
	 * Called on the UI thread from ADFixDataExitFetch.onPostExecute, after getADFixDataExit() has
	 * finished.
	 */
	private void showAd() 
	{	
		// Nothing to show when the fix link request failed
		if (fixAdData == null) {
			return;
		}

		RelativeLayout fixlink_lay = (RelativeLayout) findViewById(R.id.bhavik_exit_fixlink_lay);
		ImageView fixicon = (ImageView) findViewById(R.id.bhavik_exit_img_icon);
		TextView fixappname = (TextView) findViewById(R.id.bhavik_exit_txt_app_name);
		TextView fixappdesc = (TextView) findViewById(R.id.bhavik_exit_txt_app_desc);
		ImageView ratingView = (ImageView) findViewById(R.id.bhavik_exit_apprating);
		
		String appname = fixAdData.getApp_name();
		String appdesc = fixAdData.getApp_desc();
		
		fixappname.setText(appname);
		fixappdesc.setText(appdesc);
		        
		imageLoader.displayImage(fixAdData.getApp_icon(), fixicon, image_loader_options);
		
		//--For redirect to url on click on fixlink
		fixlink_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reads fixAdData when the row is clicked, so the click always uses the entry that
				// was displayed.
				gotoAppStore(fixAdData.getApp_name(), fixAdData.getPackage_name());
			}
		});
	}
	
	// calling function when ad is not visible 
    private void callWhenAdNotVisible()
    {
    }

	/** Function for show ListView Ad */
	private void showAd(final ArrayList<AdData> data) 
	{	
		boolean isShowAd = true;
		if(isShowAd) {
			listView = (ListView) findViewById(R.id.bhavik_exit_listView1);
			ListViewAdapter listViewAdapter = new ListViewAdapter(this, R.layout.exit_row_layout, data);
			listView.setAdapter(listViewAdapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					
					gotoAppStore(data.get(position).getApp_name(), data.get(position).getPackage_name());
					
				}
			});
		} else {
			callWhenAdNotVisible();
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		// Sends the task to the background, finishes the screen, then kills its own process and
		// exits the VM, so nothing of the app keeps running.
		case R.id.bhavik_exit_btnyes:
			moveTaskToBack(true);
			finish();
			int pid = android.os.Process.myPid();
	         android.os.Process.killProcess(pid);
	         System.exit(0);
			break;
		
		case R.id.bhavik_exit_btnno:
			// Returns to the main screen and removes this one from the back stack.
			Intent i = new Intent(getApplicationContext(), Main_Activity.class);
            startActivity(i);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only when there is an active network and it reports connected-or-connecting,
	 * available and connected. A null network info gives false.
	 */
	public boolean isOnline() 
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Shows a non-cancelable alert that the user can close only with its single OK button.
	 */
	public void dialog_message(String msg) 
	{
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Alert !");
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(false);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/** ViewHolder class */
	static class RecordHolder {
		TextView appName;
		TextView appDescription;
		ImageView appIcon;
		ImageView appRating;
	}

	/** ListViewAdapter class - for Custom ListView */
	private class ListViewAdapter extends ArrayAdapter<AdData> 
	{
		int layoutResourceId;
		Context context;
		ArrayList<AdData> data = new ArrayList<AdData>();

		public ListViewAdapter(Context context, int layoutResourceId,
				ArrayList<AdData> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row = convertView;

			// map to row_layout
			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				recordHolder = new RecordHolder();				
				recordHolder.appIcon = (ImageView) row.findViewById(R.id.exitrow_img_icon);
				recordHolder.appRating = (ImageView) row.findViewById(R.id.exitrow_apprating);
				recordHolder.appName = (TextView) row.findViewById(R.id.exitrow_txt_app_name);
				recordHolder.appDescription = (TextView) row.findViewById(R.id.exitrow_txt_app_desc);

				row.setTag(recordHolder);
			} else {
				recordHolder = (RecordHolder) row.getTag();
			}
			
			AdData adData = data.get(position);
			
			imageLoader.displayImage(adData.getApp_icon(), recordHolder.appIcon, image_loader_options);
			
			recordHolder.appName.setText(adData.getApp_name());
			recordHolder.appDescription.setText(adData.getApp_desc());
			
			// The font is loaded from assets again on every bind, including for recycled rows.
			Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "Aller_Rg.ttf");
			
			recordHolder.appName.setTypeface(custom_font);
			recordHolder.appDescription.setTypeface(custom_font);
			
			recordHolder.appRating.setImageResource(R.drawable.exit_ad_star3);
			
			// nextInt(2) returns 0 or 1, so each bind shows one of the first two star images at
			// random, and a row may change its stars when it is re-bound.
			Random rand = new Random();
			int index = rand.nextInt(2);
			
			switch(index) {
				case 0:
					recordHolder.appRating.setImageResource(R.drawable.exit_ad_star3);
					break;
				case 1:
					recordHolder.appRating.setImageResource(R.drawable.exit_ad_star2);
					break;
				case 2:
					recordHolder.appRating.setImageResource(R.drawable.exit_ad_star1);
					break;
                default:
                	recordHolder.appRating.setImageResource(R.drawable.exit_ad_star3);
                	recordHolder = (RecordHolder) row.getTag();
                    break;
			}

			return row;
		}
	}

	// Fetches the exit ad list in the background
	private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);			
			showAd(arraydata);
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
			getAdDataExit();
			
			if(arrAdData.size() > 0) {
				Random rand = new Random();
	
				arraydata = new ArrayList<AdData>(4);
				rands = new ArrayList<Integer>(4);
				int i = 0;
				// pick up to three distinct random entries
				while(i < 3 && i < arrAdData.size()){
	                int index = rand.nextInt(arrAdData.size());
	                if (rands.contains(index)) continue;
	                rands.add(index);
	                
	                arraydata.add(arrAdData.get(index));
	                i++;
	            }
			}
			return null;
		}
	}

	// Fetches the fix link ad in the background
	private class ADFixDataExitFetch extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);			
			showAd();
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
			getADFixDataExit();
			return null;
		} 
	}

    /**
     * Same teardown as the "yes" button: back pressed here ends the whole process instead of
     * returning to the previous screen.
     */
    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
        moveTaskToBack(true);
        finish();
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        System.exit(0);
    }
}
