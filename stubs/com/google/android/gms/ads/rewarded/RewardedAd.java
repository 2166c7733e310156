// Stand-in for Google Mobile Ads' RewardedAd: loads at once (no fill once after the test hook) and, when shown, plays through.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public class RewardedAd {
    private static boolean noFillOnNextLoad;

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Test hook: the next load, and only that one, finds no fill. */
    public static void noFillOnNextLoad() {
        noFillOnNextLoad = true;
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest adRequest,
            RewardedAdLoadCallback loadCallback) {
        if (noFillOnNextLoad) {
            noFillOnNextLoad = false;
            loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            return;
        }
        // Calls back synchronously inside load, unlike Google Mobile Ads, which delivers the
        // result later on the main thread.
        loadCallback.onAdLoaded(new RewardedAd(adUnitId));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener userEarnedRewardListener) {
        Log.i("RewardedAd", "show " + adUnitId);
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        // Reward and dismissal both happen inside show here.
        userEarnedRewardListener.onUserEarnedReward(new RewardItem());
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
