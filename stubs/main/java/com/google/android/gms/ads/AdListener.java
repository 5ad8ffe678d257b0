/*
 * Stand-in for the ad service's AdListener (Google Mobile Ads): there is no ad network here, so
 * only the two callbacks that Main_Activity overrides are kept.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
