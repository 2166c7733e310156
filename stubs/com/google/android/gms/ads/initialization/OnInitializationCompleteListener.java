// Stand-in for Google Mobile Ads' OnInitializationCompleteListener: hears initialization complete.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
