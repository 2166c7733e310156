package com.seldavo.sdk.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's consent through Google's User Messaging Platform and tells whether ads may
 * be requested. There is one instance for the application; it is made again only when asked from
 * a different application (as happens between Robolectric tests).
 */
public final class GoogleMobileAdsConsentManager {
    private static GoogleMobileAdsConsentManager instance;

    private final Context applicationContext;
    private final ConsentInformation consentInformation;

    private GoogleMobileAdsConsentManager(Context applicationContext) {
        this.applicationContext = applicationContext;
        this.consentInformation = UserMessagingPlatform.getConsentInformation(applicationContext);
    }

    public static synchronized GoogleMobileAdsConsentManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (application == null) {
            application = context;
        }
        if (instance == null || instance.applicationContext != application) {
            instance = new GoogleMobileAdsConsentManager(application);
        }
        return instance;
    }

    /**
     * Requests a consent information update, then loads and shows the consent form if one is
     * required. The listener gets the form's error, or the update's error if the update failed,
     * or null when there was none.
     */
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity,
                        formError -> listener.onConsentGatheringComplete(formError)),
                requestConsentError -> listener.onConsentGatheringComplete(requestConsentError));
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public interface OnConsentGatheringCompleteListener {
        void onConsentGatheringComplete(FormError error);
    }
}
