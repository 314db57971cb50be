/*
 * Stand-in for the Mapbox reverse geocoding client, which is not served: a small working client over
 * retrofit 2.0.0-beta2. The endpoint is the system property com.mapbox.geocoder.baseUrl, or the
 * public one.
 */
package com.mapbox.geocoder;

import com.mapbox.geocoder.service.models.GeocoderResponse;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public class MapboxGeocoder {
    public static final String BASE_URL_PROPERTY = "com.mapbox.geocoder.baseUrl";
    private static final String DEFAULT_BASE_URL = "https://api.mapbox.com/";

    public interface GeocodingService {
        @GET("geocoding/v5/mapbox.places/{query}.json")
        Call<GeocoderResponse> getPlace(@Path("query") String query, @Query("types") String type,
                                        @Query("access_token") String accessToken);
    }

    private final Call<GeocoderResponse> call;

    private MapboxGeocoder(Builder builder) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        call = retrofit.create(GeocodingService.class).getPlace(
                builder.longitude + "," + builder.latitude, builder.type, builder.accessToken);
    }

    /** Asks for the place in the background; the callback runs on the main looper. */
    public void enqueue(Callback<GeocoderResponse> callback) {
        call.enqueue(callback);
    }

    public static class Builder {
        private String accessToken;
        private double longitude;
        private double latitude;
        private String type;

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setCoordinates(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public MapboxGeocoder build() {
            return new MapboxGeocoder(this);
        }
    }
}
