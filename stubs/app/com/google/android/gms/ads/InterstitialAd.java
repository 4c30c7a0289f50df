/*
 * Stand-in for Google Play services' full-screen ad (an ad service that can't be had here). No ad
 * ever arrives, so it is never loaded and show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	String ad_unit_id;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String ad_unit_id) {
		this.ad_unit_id = ad_unit_id;
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
