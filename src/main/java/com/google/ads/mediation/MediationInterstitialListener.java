/*
 * Lets an interstitial adapter report a failed ad request and its error code.
 */
package com.google.ads.mediation;

@Deprecated
public interface MediationInterstitialListener {

   void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> adapter, com.google.ads.AdRequest.ErrorCode code);
}
