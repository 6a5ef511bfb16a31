package com.pelmeno.ads.mediation;

import android.location.Location;

import java.util.Date;
import java.util.Set;

@Deprecated
public class MediationAdRequest {
   private final Date a;
   private final com.pelmeno.ads.a_2.b_2 b;
   private final Set<String> c;
   private final boolean d;
   private final Location e;


   /**
    * The values are stored as passed. The keyword set is held by reference, so later changes by
    * the caller show through.
    */
   public MediationAdRequest(Date birthday, com.pelmeno.ads.a_2.b_2 gender, Set<String> keywords, boolean forTesting, Location location) {
      this.a = birthday;
      this.b = gender;
      this.c = keywords;
      this.d = forTesting;
      this.e = location;
   }
}
