package com.zalterix.chat.video.overlay;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An avatar's editable settings, kept exactly as the server sends them. Equal settings make equal
 * configs.
 */
public class PropInfoP2aConfig {
    private final Map<String, Object> settings = new LinkedHashMap<>();

    @JsonAnySetter
    public void set(String name, Object value) {
        settings.put(name, value);
    }

    @JsonAnyGetter
    public Map<String, Object> settings() {
        return settings;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PropInfoP2aConfig && settings.equals(((PropInfoP2aConfig) o).settings);
    }

    @Override
    public int hashCode() {
        return settings.hashCode();
    }
}
