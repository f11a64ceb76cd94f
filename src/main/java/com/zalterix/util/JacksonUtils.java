/*
 * Writing gives null when the mapper throws. Reading a list builds a List-of-type collection type,
 * so its elements come back as that class.
 */
package com.zalterix.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * JSON through one shared mapper: public fields only, unknown properties ignored. Reads give null
 * for null or unreadable input.
 */
public class JacksonUtils {
    /**
     * Built once and shared by all three methods; a configured ObjectMapper can be used from
     * several threads, as ApiService does from its background threads.
     */
    public static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY);

    public static String writeAsString(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            Log.w("JSON write failed: " + e);
            return null;
        }
    }

    public static <T> T readAs(String json, Class<T> type) {
        try {
            // Null json returns null without touching the mapper; malformed json is caught, logged
            // as a warning and also gives null, so callers cannot tell the two apart.
            return json == null ? null : mapper.readValue(json, type);
        } catch (Exception e) {
            Log.w("JSON read failed: " + e);
            return null;
        }
    }

    public static <T> List<T> readListAs(String json, Class<T> type) {
        try {
            return json == null ? null : mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, type));
        } catch (Exception e) {
            Log.w("JSON read failed: " + e);
            return null;
        }
    }
}
