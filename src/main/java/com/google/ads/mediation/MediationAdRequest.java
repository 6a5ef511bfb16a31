/*
 * Holds the targeting details of one mediated ad request: a birthday, a gender, a keyword set, a
 * test flag and a location, each set once by the constructor and never changed afterwards.
 */
package com.google.ads.mediation;

import android.location.Location;

import java.util.Date;
import java.util.Set;

@Deprecated
public class MediationAdRequest {
   private final Date birthday;
   private final com.google.ads.AdRequest.Gender gender;
   private final Set<String> keywords;
   private final boolean forTesting;
   private final Location location;


   public MediationAdRequest(Date birthday, com.google.ads.AdRequest.Gender gender, Set<String> keywords, boolean forTesting, Location location) {
      this.birthday = birthday;
      this.gender = gender;
      this.keywords = keywords;
      this.forTesting = forTesting;
      this.location = location;
   }
}
