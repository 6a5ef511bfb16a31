// Stand-in for the old ad SDK's network extras (shrunk name i).
package com.pelmeno.ads.mediation;

public interface i {
}
