/*
 * Declares what every mediated ad adapter provides: teardown, plus the classes of its additional
 * and server parameter types.
 */
package com.google.ads.mediation;

@Deprecated
public interface MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS extends MediationServerParameters> {

   void destroy();

   Class<ADDITIONAL_PARAMETERS> getAdditionalParametersType();

   Class<SERVER_PARAMETERS> getServerParametersType();
}
