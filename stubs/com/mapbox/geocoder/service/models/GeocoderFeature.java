/*
 * Stand-in for the Mapbox reverse geocoding client, which is not served: a small working client over
 * retrofit 2.0.0-beta2. The endpoint is the system property com.mapbox.geocoder.baseUrl, or the
 * public one.
 */
package com.mapbox.geocoder.service.models;

public class GeocoderFeature {
    private String text;

    public String getText() {
        return text;
    }
}
