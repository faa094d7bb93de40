/*
 * Stand-in for Google Analytics v3's hit builder (com.google.analytics.tracking.android.MapBuilder):
 * builds the hit's parameter map with the measurement protocol's field names.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().put("&t", "event").put("&ec", category).put("&ea", action)
                .put("&el", label).put("&ev", value);
    }

    public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue,
            Double tax, Double shipping, String currencyCode) {
        return new MapBuilder().put("&t", "transaction").put("&ti", transactionId).put("&ta", affiliation)
                .put("&tr", revenue).put("&tt", tax).put("&ts", shipping).put("&cu", currencyCode);
    }

    private MapBuilder put(String key, Object value) {
        if (value != null) {
            map.put(key, value.toString());
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
