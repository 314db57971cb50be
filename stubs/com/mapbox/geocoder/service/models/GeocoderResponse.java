/*
 * Stand-in for the Mapbox reverse geocoding client, which is not served: a small working client over
 * retrofit 2.0.0-beta2. The endpoint is the system property com.mapbox.geocoder.baseUrl, or the
 * public one.
 */
package com.mapbox.geocoder.service.models;

import java.util.ArrayList;
import java.util.List;

public class GeocoderResponse {
    private List<GeocoderFeature> features = new ArrayList<>();

    public List<GeocoderFeature> getFeatures() {
        return features;
    }
}
