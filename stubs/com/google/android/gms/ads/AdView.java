// Stand-in for Google Mobile Ads' AdView: a blank view; loadAd sends nothing and no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * The real AdView throws IllegalStateException when the size or unit ID is unset; this never
     * throws.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
