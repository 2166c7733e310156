// Stand-in for Google's User Messaging Platform ConsentRequestParameters: the parameters of a consent info update, made by its Builder.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
