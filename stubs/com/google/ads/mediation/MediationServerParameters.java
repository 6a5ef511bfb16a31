// Stand-in for the old AdMob SDK's MediationServerParameters (the real SDK is not served here).
package com.google.ads.mediation;

public abstract class MediationServerParameters {
}
