// Stand-in for UMP's ConsentForm: only its dismissed listener is used here; no form exists.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** The form is gone; the error is null when nothing went wrong. */
        void onConsentFormDismissed(FormError formError);
    }
}
