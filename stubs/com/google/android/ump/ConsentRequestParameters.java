// Stand-in for UMP's ConsentRequestParameters: what a consent info update is asked with.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static final class Builder {
        /**
         * Ignored here; the real builder sends this tag with the consent request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
