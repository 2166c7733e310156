// Stand-in for Google Mobile Ads' InitializationStatus: what initialization completes with.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
