// Stand-in for Google Mobile Ads' RewardedInterstitialAd: loads at once and, when shown, plays through.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest adRequest,
            RewardedInterstitialAdLoadCallback loadCallback) {
        // Always loads, synchronously inside load; the real library can fail with no fill and
        // calls back later.
        loadCallback.onAdLoaded(new RewardedInterstitialAd(adUnitId));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener userEarnedRewardListener) {
        Log.i("RewardedInterstitialAd", "show " + adUnitId);
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        // Always rewards, inside show.
        userEarnedRewardListener.onUserEarnedReward(new RewardItem());
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
