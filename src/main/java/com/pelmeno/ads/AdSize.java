package com.pelmeno.ads;

import com.pelmeno.android.gms.ads.d_2;

/**
 * Fixed sizes are built from width and height; a uses -1 by -2.
 */
@Deprecated
public final class AdSize {
   public static final AdSize a;
   public static final AdSize BANNER;
   public static final AdSize c;
   public static final AdSize d;
   public static final AdSize e;
   public static final AdSize f;
   private final d_2 g;


   private AdSize(int width, int height, String type) {
      this(new d_2(width, height));
   }

   public AdSize(d_2 g) {
      this.g = g;
   }

   public int a() {
      return this.g.b();
   }

   public int b() {
      return this.g.a();
   }

   /**
    * Equality and hash both delegate to g, so they stay consistent with each other.
    */
   public boolean equals(Object o) {
      boolean result;
      if(!(o instanceof AdSize)) {
         result = false;
      } else {
         AdSize other = (AdSize)o;
         result = this.g.equals(other.g);
      }

      return result;
   }

   public int hashCode() {
      return this.g.hashCode();
   }

   public String toString() {
      return this.g.toString();
   }

   static {
      a = new AdSize(-1, -2, "mb");
      BANNER = new AdSize(320, 50, "mb");
      c = new AdSize(300, 250, "as");
      d = new AdSize(468, 60, "as");
      e = new AdSize(728, 90, "as");
      f = new AdSize(160, 600, "as");
   }
}
