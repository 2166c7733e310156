// Stand-in for Google Play services' Result: the outcome of a call.
package com.google.android.gms.common.api;

public interface Result {
}
