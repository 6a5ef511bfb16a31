/*
 * Adds interstitial support to the adapter contract: a request call taking the listener, the
 * activity, the request details and both parameter sets but no size, plus a call to show the ad.
 */
package com.google.ads.mediation;

import android.app.Activity;

@Deprecated
public interface MediationInterstitialAdapter<ADDITIONAL_PARAMETERS extends NetworkExtras, SERVER_PARAMETERS extends MediationServerParameters> extends MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

   void requestInterstitialAd(MediationInterstitialListener listener, Activity activity, SERVER_PARAMETERS serverParameters, MediationAdRequest mediationAdRequest, ADDITIONAL_PARAMETERS additionalParameters);

   void showInterstitial();
}
