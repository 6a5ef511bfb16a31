/*
 * Adds banner support to the adapter contract: one call that requests a banner, given the
 * listener, the activity, the ad size, the request details and both parameter sets, and one getter
 * for the banner's view.
 */
package com.google.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;

/**
 * Narrows the additional parameters to NetworkExtras, keeping server parameters bounded by MediationServerParameters.
 */
@Deprecated
public interface MediationBannerAdapter<ADDITIONAL_PARAMETERS extends NetworkExtras, SERVER_PARAMETERS extends MediationServerParameters> extends MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

   void requestBannerAd(MediationBannerListener listener, Activity activity, SERVER_PARAMETERS serverParameters, AdSize adSize, MediationAdRequest mediationAdRequest, ADDITIONAL_PARAMETERS additionalParameters);

   View getBannerView();
}
