/*
 * Wraps a com.google.android.gms.ads.AdSize and forwards width, height, equality, hashing and text
 * to it. The static block creates the six constants through the private constructor, and other
 * sizes come in through the public constructor.
 */
package com.google.ads;

/**
 * Fixed sizes are built from width and height; SMART_BANNER uses -1 by -2.
 */
@Deprecated
public final class AdSize {
   public static final AdSize SMART_BANNER;
   public static final AdSize BANNER;
   public static final AdSize IAB_MRECT;
   public static final AdSize IAB_BANNER;
   public static final AdSize IAB_LEADERBOARD;
   public static final AdSize IAB_WIDE_SKYSCRAPER;
   /**
    * This is the one wrapped size that every member reads, and it is set once at construction.
    */
   private final com.google.android.gms.ads.AdSize adSize;


   private AdSize(int width, int height, String type) {
      this(new com.google.android.gms.ads.AdSize(width, height));
   }

   public AdSize(com.google.android.gms.ads.AdSize adSize) {
      this.adSize = adSize;
   }

   public int getHeight() {
      return this.adSize.getHeight();
   }

   public int getWidth() {
      return this.adSize.getWidth();
   }

   /**
    * Equality and hash both delegate to adSize, so they stay consistent with each other.
    */
   public boolean equals(Object o) {
      boolean result;
      if(!(o instanceof AdSize)) {
         result = false;
      } else {
         AdSize other = (AdSize)o;
         // Two distinct wrappers compare equal whenever their wrapped sizes do, for example both
         // wrapping 320 by 50.
         result = this.adSize.equals(other.adSize);
      }

      return result;
   }

   public int hashCode() {
      return this.adSize.hashCode();
   }

   public String toString() {
      return this.adSize.toString();
   }

   static {
      // Every constant is assigned exactly once here, because each field is final.
      SMART_BANNER = new AdSize(-1, -2, "mb");
      BANNER = new AdSize(320, 50, "mb");
      IAB_MRECT = new AdSize(300, 250, "as");
      IAB_BANNER = new AdSize(468, 60, "as");
      IAB_LEADERBOARD = new AdSize(728, 90, "as");
      IAB_WIDE_SKYSCRAPER = new AdSize(160, 600, "as");
   }
}
