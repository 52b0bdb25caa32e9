/*
 * Adapts the Google consent SDK's ConsentInformation and ConsentForm to the app's IConsentManager.
 * init builds the single instance from the application context, and getInstance returns null
 * before that. setupConsentForm must run before updateStatus and callConsentForm, because they use
 * the publisher id and form URL it stores. updateStatus sets updating while its request runs and
 * sets statusUpdated once the request succeeds. needInitialConsent stays false until that success.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.brirelin.common.consent.IConsentFormListener;
import com.brirelin.common.consent.IConsentManager;
import com.brirelin.common.consent.IConsentUpdateStatusListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;

import java.net.URL;

public class ConsentHelper implements IConsentManager<Activity> {

    private static ConsentHelper instance;

    public Context context;
    public String formUrl;
    public String publisherId;
    /**
     * updating is true only while a consent info request is running; statusUpdated becomes true
     * after the first successful update and stays true.
     */
    public boolean updating;
    public boolean statusUpdated;
    /**
     * The last built form, kept in a field so that the loaded callback can show it.
     */
    public ConsentForm form;

    public ConsentHelper(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Each call replaces the instance, and the application context avoids keeping an Activity
        // alive.
        instance = new ConsentHelper(context.getApplicationContext());
    }

    public static ConsentHelper getInstance() {
        return instance;
    }

    public static ConsentStatus toConsentStatus(com.google.ads.consent.ConsentStatus status) {
        // PERSONALIZED maps to OPT_IN and NON_PERSONALIZED to OPT_OUT; anything else, null
        // included, maps to UNKNOWN.
        if (status == com.google.ads.consent.ConsentStatus.PERSONALIZED) {
            return ConsentStatus.OPT_IN;
        }
        if (status == com.google.ads.consent.ConsentStatus.NON_PERSONALIZED) {
            return ConsentStatus.OPT_OUT;
        }
        return ConsentStatus.UNKNOWN;
    }

    public ConsentInformation info() {
        // The SDK's ConsentInformation is fetched for the stored context on each call rather than
        // kept in a field.
        return ConsentInformation.getInstance(context);
    }

    public boolean isConsentStatusUpdateAvailable() {
        return !updating;
    }

    public void setupConsentForm(String[] locales, String formUrl, String publisherId) {
        // Stores the URL and publisher id for later use by callConsentForm and updateStatus.
        this.formUrl = formUrl;
        this.publisherId = publisherId;
    }

    @Override
    public boolean isAffectedByGDPR() {
        // True when the SDK places the request in the EEA or cannot tell where it comes from.
        return info().isRequestLocationInEeaOrUnknown();
    }

    @Override
    public ConsentStatus getStatus() {
        return toConsentStatus(info().getConsentStatus());
    }

    @Override
    public void setStatus(ConsentStatus status) {
        // The reverse of toConsentStatus: OPT_IN becomes PERSONALIZED, OPT_OUT becomes
        // NON_PERSONALIZED, and anything else becomes UNKNOWN.
        info().setConsentStatus(status == ConsentStatus.OPT_IN ? com.google.ads.consent.ConsentStatus.PERSONALIZED
                : status == ConsentStatus.OPT_OUT ? com.google.ads.consent.ConsentStatus.NON_PERSONALIZED : com.google.ads.consent.ConsentStatus.UNKNOWN);
    }

    @Override
    public boolean needInitialConsent() {
        // Consent is asked for only after a successful update, and only for a user in the EEA or
        // at an unknown location who has no recorded choice. Before updateStatus succeeds, this is
        // false even for such a user.
        return statusUpdated && isAffectedByGDPR() && getStatus() == ConsentStatus.UNKNOWN;
    }

    @Override
    public boolean shouldBeAbleToChangeConsent() {
        // Only a user covered by GDPR who has already made a choice can change it.
        return isAffectedByGDPR() && getStatus() != ConsentStatus.UNKNOWN;
    }

    @Override
    public void updateStatus(final IConsentUpdateStatusListener listener) {
        // updating is set before the request, so isConsentStatusUpdateAvailable reports false
        // until a result or a failure arrives.
        updating = true;
        // The request uses the single publisher id from setupConsentForm; afterwards the status is
        // read through getStatus.
        info().requestConsentInfoUpdate(new String[]{publisherId}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(com.google.ads.consent.ConsentStatus consentStatus) {
                updating = false;
                statusUpdated = true;
                // The listener must not be null, and it is called only when the update succeeds.
                listener.consentStatusUpdated();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                // A failed update clears updating but leaves statusUpdated unchanged, and the
                // listener is not called.
                updating = false;
                Log.e("varrav_tmplt_2z", "consent info update failed: " + reason);
            }
        });
    }

    @Override
    public void callConsentForm(final IConsentFormListener listener, Activity activity) {
        URL url;
        try {
            // A null or malformed formUrl, for example before setupConsentForm has run, is
            // reported through the listener instead of being thrown.
            url = new URL(formUrl);
        } catch (Exception e) {
            listener.onConsentFormError("bad form url " + formUrl);
            return;
        }
        // The form offers both personalized and non-personalized ads.
        form = new ConsentForm.Builder(activity, url)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        listener.onConsentFormLoaded();
                        // The listener is told first, and then the form shows itself as soon as it
                        // has loaded.
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        listener.onConsentFormOpened();
                    }

                    @Override
                    public void onConsentFormClosed(com.google.ads.consent.ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // On close, the chosen status is converted to the app's enum and reported
                        // together with whether the user prefers an ad-free version.
                        listener.onConsentFormClosed(toConsentStatus(consentStatus), userPrefersAdFree);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        listener.onConsentFormError(errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // The form is shown only from onConsentFormLoaded, after this load has finished.
        form.load();
    }
}
