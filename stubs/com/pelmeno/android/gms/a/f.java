// Stand-in for the analytics HitBuilders (shrunk name f): builders of hits as maps, which the tracker stand-in never sends.
package com.pelmeno.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class f {

    /** Event builder. */
    public static class a_2 {
        private final Map<String, String> hit = new HashMap<>();

        /** Category. */
        public a_2 a(String category) {
            hit.put("category", category);
            return this;
        }

        /** Action. */
        public a_2 b(String action) {
            hit.put("action", action);
            return this;
        }

        /** Build. */
        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }

    /** Screen view builder. */
    public static class d {

        /** Build. */
        public Map<String, String> a() {
            return new HashMap<>();
        }
    }
}
