/*
 * Decides whether ads may be personalized and stores the answer in two places: the ads consent
 * library's ConsentInformation and the theme's ads flag. revisarAds asks the library for the
 * current status. PERSONALIZED and NON_PERSONALIZED are stored directly, and a failed request
 * falls back to non-personalized. Any other status turns the flag off and calls cargarFormulario,
 * which builds the consent form and shows it once it has loaded; the form's close callback then
 * stores the user's choice. setAds writes a status to the library only, without touching the theme
 * flag.
 */
package com.renravex.questionizer.ui;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentimientoEEE {


    /**
     * Kept as a field so that the load callback can show the same form instance that is built
     * below.
     */
    private ConsentForm form;

    /**
     * Builds the form on the main activity with both ad options. The form is shown from
     * onConsentFormLoaded, not right after load. If the URL fails to parse, privacyUrl stays null
     * when it is passed to the builder.
     */
    private void cargarFormulario() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://app-policy.example/Politics");
        } catch (MalformedURLException e) {}
        try {
            form = new ConsentForm.Builder(Manager.getManager().getMainActivity(), privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        ConsentInformation.getInstance(Questionizer.app).setConsentStatus(consentStatus);
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            Manager.getManager().getTema().setADs(true);
                        } else {
                            Manager.getManager().getTema().setADs(false);
                        }

                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

            form.load();
        } catch (Exception ex) {

        }
    }

    /**
     * Only the unknown or unlisted status reaches the form. Exceptions thrown while requesting the
     * update are ignored.
     */
    public void revisarAds() {
        try {
            // The form is loaded only when the status fetched below is still unknown.
            ConsentInformation consentInformation = ConsentInformation.getInstance(Questionizer.app);
            String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    ConsentInformation.getInstance(Questionizer.app).setConsentStatus(consentStatus);
                    if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                        Manager.getManager().getTema().setADs(true);
                    } else if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                        Manager.getManager().getTema().setADs(false);
                    } else {
                        Manager.getManager().getTema().setADs(false);
                        cargarFormulario();
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // With no answer from the library, the status falls back to non-personalized
                    // in both places.
                    ConsentInformation.getInstance(Questionizer.app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                    Manager.getManager().getTema().setADs(false);
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException at the if.
     */
    public void setAds(Boolean personalizado) {
        ConsentInformation.getInstance(Questionizer.app);
        if (personalizado) {
            ConsentInformation.getInstance(Questionizer.app).setConsentStatus(ConsentStatus.PERSONALIZED);
        } else {
            ConsentInformation.getInstance(Questionizer.app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        }

    }
}
