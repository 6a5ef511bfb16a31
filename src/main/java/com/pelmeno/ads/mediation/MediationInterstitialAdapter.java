package com.pelmeno.ads.mediation;

import android.app.Activity;

@Deprecated
public interface MediationInterstitialAdapter<ADDITIONAL_PARAMETERS extends i, SERVER_PARAMETERS extends h> extends MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

   /**
    * Parameters arrive already typed by the adapter's generics, with no ad size.
    */
   void requestInterstitialAd(MediationInterstitialListener listener, Activity activity, SERVER_PARAMETERS serverParameters, MediationAdRequest mediationAdRequest, ADDITIONAL_PARAMETERS additionalParameters);

   void showInterstitial();
}
