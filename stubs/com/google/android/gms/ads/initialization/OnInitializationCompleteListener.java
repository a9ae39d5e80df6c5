// Stand-in for the Google Mobile Ads SDK, which is not served: no ad service is rebuilt.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
