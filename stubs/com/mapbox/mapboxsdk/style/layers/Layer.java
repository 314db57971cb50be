/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {
    private final String id;
    private final Map<String, PropertyValue<?>> properties = new HashMap<>();

    protected Layer(String id) {
        this.id = id;
        properties.put("visibility", PropertyFactory.visibility("visible"));
    }

    public String getId() {
        return id;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value);
        }
    }

    @SuppressWarnings("unchecked")
    public PropertyValue<String> getVisibility() {
        return (PropertyValue<String>) properties.get("visibility");
    }
}
