// Stand-in for Google's User Messaging Platform ConsentForm: holds the listener that hears a consent form dismissed.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
