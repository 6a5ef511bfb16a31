package com.pelmeno.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.pelmeno.ads.AdSize;

/**
 * Narrows the additional parameters to i, keeping server parameters bounded by h.
 */
@Deprecated
public interface MediationBannerAdapter<ADDITIONAL_PARAMETERS extends i, SERVER_PARAMETERS extends h> extends MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

   /**
    * Server and additional parameters arrive typed by the adapter's own generics.
    */
   void requestBannerAd(MediationBannerListener listener, Activity activity, SERVER_PARAMETERS serverParameters, AdSize adSize, MediationAdRequest mediationAdRequest, ADDITIONAL_PARAMETERS additionalParameters);

   View getBannerView();
}
