/*
 * Drives rewarded and rewarded interstitial ads from the Google Mobile Ads SDK for the base plugin
 * framework, and invoke dispatches requests to them by name. init passes the consent state known
 * at start to InMobi and Unity Ads and starts gathering fresh consent. It tries to initialize the
 * SDK both right away and when gathering finishes; an atomic flag lets only one attempt through,
 * and that attempt preloads a rewarded ad. Each ad type lives in one field that holds at most one
 * loaded ad, which is cleared when the ad is dismissed or fails to show. Results of showing a
 * rewarded ad reach JavaScript as showVideo notifications, while load requests are answered at
 * once through _handlerCallback.
 */
package com.seldavo.sdk.admob;

import android.content.Context;
import android.util.Log;

import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.ump.FormError;
import com.seldavo.sdk.base.Constants;
import com.unity3d.ads.metadata.MetaData;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class Plugins extends com.seldavo.sdk.base.Plugins {
    /**
     * The last instance to run init; null before that.
     */
    public static Plugins main;
    /**
     * Context given to init, used for ad loads, MobileAds initialization and the Unity Ads
     * metadata.
     */
    private static Context sContext;

    private final static String TAG = "admob";

    public Plugins() {
        // Registers this plugin under the "admob" tag as a video ad plugin.
        super(TAG, Constants.PLUGINS_ENUM_AD_VIDEO);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        sContext = context;

        main = this;

        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(sContext.getApplicationContext());
        // The flags carry the consent known at start, which an earlier session obtained.
        boolean consent = googleMobileAdsConsentManager.canRequestAds();

        JSONObject data = new JSONObject();
        try {
            // InMobi gets a boolean consent flag and gdpr set to the string 1; a JSONException
            // here only prints a stack trace, and the object is passed on as far as it was built.
            data.put("gdpr_consent_available", consent);
            data.put("gdpr","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InMobiConsent.updateGDPRConsent(data);

        // Unity Ads gets the same start-time flag for both its GDPR and its CCPA key, each in its
        // own MetaData committed separately.
        MetaData gdprMetaData = new MetaData(sContext);
        //Set this to true if user has provided consent for GDPR in your app
        gdprMetaData.set("gdpr.consent", consent);
        gdprMetaData.commit();

        MetaData ccpaMetaData = new MetaData(sContext);
        //Set this to true if user has provided consent for CCPA in your app
        ccpaMetaData.set("privacy.consent", consent);
        ccpaMetaData.commit();

        // Gathering uses the activity held by the base class; when it finishes, a non-null error
        // is only logged and SDK initialization is attempted either way.
        googleMobileAdsConsentManager.gatherConsent(
                mActivity,
                new GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener() {
                    @Override
                    public void onConsentGatheringComplete(FormError error) {
                        if (error != null)
                            Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                        // Consent has been gathered.
                        initializeMobileAdsSdk();
                        googleMobileAdsConsentManager.isPrivacyOptionsRequired();
                    }
                });
        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        initializeMobileAdsSdk();
    }

    private void initializeMobileAdsSdk() {
        // The SDK starts only once consent allows ad requests.
        if (!googleMobileAdsConsentManager.canRequestAds()) {
            return;
        }
        // This check comes after the consent check, so a refused attempt does not use up the flag:
        // if init's direct call finds no consent, the call from the gathering listener can still
        // initialize once consent is granted.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(
                sContext,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

        // The preload starts right after initialize is requested, without waiting for the
        // completion listener, which does nothing.
        loadRewardedAd();
    }

    public void showDebugView() {
    }

    //=====================GoogleMobileAdsLibrary Start=====================
    private static final String AD_AWARD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";
    private static final String AD_INTERSTITIAL_UNIT_ID = "YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID";

    /**
     * Set by the first call that passes the consent check in initializeMobileAdsSdk, and never
     * reset.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Holds one loaded rewarded ad; null when none is loaded, after a failed load, or once the ad
     * is dismissed or fails to show.
     */
    private RewardedAd rewardedAd;
    /**
     * True from the start of a rewarded load until either load callback clears it; loadVideo and
     * showRewardedVideo check it before calling loadRewardedAd.
     */
    boolean isLoadingAd = false;
    /**
     * Set just before a rewarded ad is shown and cleared by the reward, failure or dismissal
     * callbacks; showRewardedVideo refuses to show while it is set.
     */
    boolean isShowingAd = false;

    private int retryAttempt;
    private int interAdRetryTime;
    /**
     * Stored by setUserId from the game_player_id param; empty until then.
     */
    private String game_player_id = "";
    /**
     * Written into the request params as ad_price by _setVideoPriceCallbackParams.
     */
    private double lastPlayerRevenue = 0;

    // Reference to the RewardedInterstitialAd.
    private RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * Obtained in init; every load and initialization path asks it whether ads may be requested,
     * so init must run before any ad call.
     */
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    //=====================GoogleMobileAdsLibrary End=====================

    private JSONObject mVideoParams = null;

    // 加载奖励广告
    private void loadRewardedAd() {
        // Does nothing while an ad is already held or consent does not allow ad requests. isLoadingAd
        // is the only guard against starting two loads at the same time.
        if (rewardedAd == null && googleMobileAdsConsentManager.canRequestAds()) {
            isLoadingAd = true;

            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

            RewardedAd.load(sContext, AD_AWARD_UNIT_ID,
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A failed load leaves the slot empty and clears the loading flag
                            // without retrying; the next loadVideo or showVideo request starts
                            // another attempt.
                            Log.d(TAG, loadAdError.getMessage());
                            rewardedAd = null;
                            isLoadingAd = false;
                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;
                            Log.d(TAG, "onAdLoaded");
                            isLoadingAd = false;
                        }
                    });
        }
    }

    /**
     * Set only by the reward listener and reset when an ad is shown, fails or is dismissed, so the
     * dismissal callback can tell an ad watched to the reward from an early close.
     */
    private boolean _isUserEarnedReward = false;// 可以用于是否看完整广告
    private void showRewardedVideo() {
        // With no ad ready, a load starts unless one is already running, and JavaScript is told at
        // once that showing failed; the caller has to ask again after the load completes.
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");

            if (!isLoadingAd)
                loadRewardedAd();

            this.notifyCapacitorJavascript("showVideo", "{success:false, error:'loading ad video'}");
            return;
        }

        if (!isShowingAd) {
            // Set before show, so another showVideo arriving while this ad is on screen is refused
            // with the showing ad video error.
            isShowingAd = true;

            rewardedAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(TAG, "onAdShowedFullScreenContent");
                            // 广告被调用
                            _isUserEarnedReward = false;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(TAG, "onAdFailedToShowFullScreenContent");

                            // A failed show drops the ad but starts no new load; the next
                            // showVideo starts one.
                            rewardedAd = null;
                            isShowingAd = false;
                            _isUserEarnedReward = false;

                            notifyCapacitorJavascript("showVideo", "{success:false, error:'onAdFailedToShowFullScreenContent'}");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d(TAG, "onAdDismissedFullScreenContent");

                            // Dropping the ad before the reload below lets loadRewardedAd pass its
                            // rewardedAd == null check.
                            rewardedAd = null;
                            isShowingAd = false;

                            // Success is reported only when the reward listener ran before
                            // dismissal; closing early reports a failure.
                            if (_isUserEarnedReward)
                                notifyCapacitorJavascript("showVideo", "{success:true}");
                            else
                                notifyCapacitorJavascript("showVideo", "{success:false, error:'onAdDismissedFullScreenContent'}");

                            _isUserEarnedReward = false;

                            loadRewardedAd();
                        }
                    });

            rewardedAd.show(
                    mActivity,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            Log.d(TAG, "The user earned the reward.");
                            isShowingAd = false;
                            // Read by the dismissal callback to choose the success payload.
                            _isUserEarnedReward = true;
                        }
                    });
        } else {
            this.notifyCapacitorJavascript("showVideo", "{success:false, error:'showing ad video'}");
        }
    }

    private void loadRewardedInterstitialAd() {
        // Same guards as the rewarded load, but no loading flag exists here, so only a held ad or
        // missing consent stops a new request.
        if (rewardedInterstitialAd == null && googleMobileAdsConsentManager.canRequestAds()) {
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

            // Load the RewardedInterstitialAd with the ad unit ID and request
            RewardedInterstitialAd.load(sContext, AD_INTERSTITIAL_UNIT_ID, adRequest,
                    new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedInterstitialAd ad) {
                            Log.d(TAG, "onAdLoaded");
                            rewardedInterstitialAd = ad;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                            // A failure is not retried; loadFreeVideo or a show callback starts
                            // the next load.
                            rewardedInterstitialAd = null;
                        }
                    });
        }
    }

    private void showRewardedInterstitialVideo() {
        // Unlike showVideo, a missing ad here is neither reported to JavaScript nor reloaded.
        if (rewardedInterstitialAd == null) {
            Log.d(TAG, "The rewarded interstitial ad wasn't ready yet.");
            return;
        }

        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "onAdShowedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                // Don't forget to set the ad reference to null so you
                // don't show the ad a second time.
                rewardedInterstitialAd = null;

                // The reload after a failed show skips the consent check the dismissal path adds,
                // but loadRewardedInterstitialAd applies that check itself.
                loadRewardedInterstitialAd();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Don't forget to set the ad reference to null so you
                // don't show the ad a second time.
                rewardedInterstitialAd = null;
                Log.d(TAG, "onAdDismissedFullScreenContent");


                // Reloading after dismissal, like every load, only happens when consent allows requests.
                if (googleMobileAdsConsentManager.canRequestAds()) {
                    loadRewardedInterstitialAd();
                }
            }
        });
        // The reward is only logged, and no callback in this method notifies JavaScript of any
        // outcome.
        rewardedInterstitialAd.show(mActivity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Handle the reward.
                Log.d(TAG, "The user earned the reward.");
            }
        });
    }

    /**
     * Writes code, and msg when it is non-null, into the current request's params; does nothing
     * when no params are stored.
     */
    private void _setVideoCallbackParams(int code, String msg) {
        if (mVideoParams == null) {
            return;
        }

        try {
            mVideoParams.put("code", code);

            if (msg != null) {
                mVideoParams.put("msg", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the last stored revenue as ad_price and the fixed currency label USD to the current
     * request's params, if there are any.
     */
    private void _setVideoPriceCallbackParams(int code, String msg) {
        if (mVideoParams == null) {
            return;
        }

        try {
            mVideoParams.put("ad_price", lastPlayerRevenue);
            mVideoParams.put("ad_label", "USD");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers the current request through _handlerCallback with the code and msg stored in its
     * params; a missing msg becomes an empty string.
     */
    private void _handleVideoCallback() {
        if (mVideoParams == null) {
            return;
        }

        // A missing "code" is treated as an ad failure.
        int code = mVideoParams.optInt("code", Constants.ERROR_CODE_AD_FAIL);
        String msg = mVideoParams.optString("msg");

        _handlerCallback(mVideoParams, code, msg);
    }

    @Override
    public String invoke(String funcName, JSONObject params) {
        boolean isHandled = false;
        // Stored so the _setVideo helpers and _handleVideoCallback act on this request's params;
        // it is the caller's own object, so their writes are visible to the caller.
        this.mVideoParams = params;

        // funcName must be non-null, because a switch on a null String throws
        // NullPointerException; names without a case leave isHandled false.
        switch (funcName) {
            // 快捷登录/注册
            case "doLogin":
                isHandled = true;
                break;
            case "doLogout":
                isHandled = true;
                break;
            case "loadFreeVideo":
                // Success is answered as soon as the load is requested; the ad arrives later, or
                // never if the load fails or consent is missing.
                loadRewardedInterstitialAd();

                _handlerCallback(params, Constants.ERROR_CODE_SUCCESS, "加载插屏广告成功");
                isHandled = true;
                break;
            case "loadVideo":
                // While a rewarded ad is loading, no second load starts; the request is answered either way.
                if (!isLoadingAd)
                {
                    loadRewardedAd();
                }
                // Answered as success even when no load started because one was running, an ad is
                // already held, or consent is missing.
                _handlerCallback(params, Constants.ERROR_CODE_SUCCESS, "加载奖励广告成功");
                isHandled = true;
                break;
            case "showFreeVideo":
                // Show requests get no _handlerCallback answer: showVideo reports through
                // notifications and showFreeVideo reports nothing.
                showRewardedInterstitialVideo();
                isHandled = true;
                break;
            case "showVideo":
                showRewardedVideo();
                isHandled = true;
                break;
            case "setUserId":
                if (params != null) {
                    Log.v(TAG, "============================AdMobSdk user_id" + params.optString("user_id"));
                    // optString gives an empty string when game_player_id is absent, replacing any
                    // earlier id.
                    game_player_id = params.optString("game_player_id");
                    isHandled = true;
                } else {
                    Log.v(TAG, "============================AdMobSdk params is null");
                    isHandled = true;
                }
                break;
            case "doPay":
                isHandled = true;
                break;
        }

        JSONObject result = null;

        try {
            // Yields the text {"success":true} or {"success":false}; for example an unknown
            // funcName such as doShare gives {"success":false}.
            result = new JSONObject(String.format("{\"%s\":%s}", "success", (isHandled? "true" : "false")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null)
        {
            return result.toString();
        }

        // Reached only if building that JSON fails.
        return "";
    }
}
