// Stand-in for the ad network's InterstitialAd: there is no ad network here, so an ad is never
// reported as loaded and nothing is ever shown. Each call is logged under the tag "Ads".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    /**
     * The context is ignored here; the real class uses it to load and display ads.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "loadAd " + adUnitId + ": no ad network");
    }

    public boolean isLoaded() {
        Log.i("Ads", "isLoaded: false");
        return false;
    }

    public void show() {
    }
}
