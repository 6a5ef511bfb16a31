/*
 * Lets a banner adapter report a failed ad request and its error code.
 */
package com.google.ads.mediation;

@Deprecated
public interface MediationBannerListener {

   void onFailedToReceiveAd(MediationBannerAdapter<?, ?> adapter, com.google.ads.AdRequest.ErrorCode code);
}
