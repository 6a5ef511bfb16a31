package com.pelmeno.ads.mediation;

@Deprecated
public interface MediationBannerListener {

   /**
    * The callback receives the calling adapter with both type arguments left open.
    */
   void a(MediationBannerAdapter<?, ?> adapter, com.pelmeno.ads.a_2.a_3 code);
}
