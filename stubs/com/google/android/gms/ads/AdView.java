// Stand-in for the Google Mobile Ads banner view: an ad service is not rebuilt here. It is a plain,
// empty View that the layouts hold, and loadAd loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
