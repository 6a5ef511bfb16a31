// Stand-in for Google Analytics' HitBuilders (the real SDK is not served here): builders of hits as maps, which the tracker stand-in never sends.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** Event builder. */
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        /** Category. */
        public EventBuilder setCategory(String category) {
            // Plain keys are used here, while the SDK uses its own parameter keys and also records
            // the hit type, as it does for screen views.
            hit.put("category", category);
            return this;
        }

        /** Action. */
        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        /** Build. */
        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    /** Screen view builder. */
    public static class ScreenViewBuilder {

        /** Build. */
        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
