// Stand-in for the Google Mobile Ads listener: the app overrides onAdLoaded, which the stand-in
// never calls because no ad is ever loaded.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
