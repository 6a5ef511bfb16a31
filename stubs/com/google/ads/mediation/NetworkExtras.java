// Stand-in for the old AdMob SDK's NetworkExtras (the real SDK is not served here).
package com.google.ads.mediation;

public interface NetworkExtras {
}
