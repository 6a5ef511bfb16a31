// Stand-in for the old ad SDK's mediation server parameters (shrunk name h).
package com.pelmeno.ads.mediation;

public interface h {
}
