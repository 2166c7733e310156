// Stand-in for Google Mobile Ads' MobileAds: initialize logs and reports completion at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("MobileAds", "initialized");
        // Reported before initialize returns; the real SDK reports completion later.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
