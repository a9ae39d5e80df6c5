// Stand-in for the Google Mobile Ads SDK, which is not served: no ad service is rebuilt, so the
// banner slot stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Serves no ad. */
    public void loadAd(AdRequest adRequest) {
    }
}
