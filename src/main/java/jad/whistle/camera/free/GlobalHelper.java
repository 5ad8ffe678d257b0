/*
 * Holds app-wide static strings: the interstitial ad unit, the developer page and a store details
 * prefix.
 */
package jad.whistle.camera.free;

import android.app.Application;

public class GlobalHelper extends Application 
{
	static public String admob_interstial_ad_unit = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	static public String more_url = "https://play.google.com/store/apps/developer?id=Sample+Studio";
	
	static public String rate_url = "https://play.google.com/store/apps/details?id=";


}
