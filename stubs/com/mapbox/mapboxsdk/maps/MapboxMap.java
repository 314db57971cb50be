/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.BackgroundLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera, the loaded style's layers and the annotations. Camera changes apply at once;
 * a style loads with a plain set of layers and reports back on the main looper.
 */
public final class MapboxMap {
    private static final double MIN_ZOOM = 0;
    private static final double MAX_ZOOM = 25.5;

    final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Layer> layers = new ArrayList<>();
    private final List<Annotation> annotations = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private String styleUrl;

    public interface OnStyleLoadedListener {
        void onStyleLoaded(String style);
    }

    MapboxMap(MapView view) {
        this.view = view;
    }

    /**
     * Whatever the URL, this stub swaps in the same four fixed layers and fetches or parses
     * nothing, whereas the real SDK loads the style document and takes the layers from it.
     */
    public void setStyleUrl(final String url, final OnStyleLoadedListener listener) {
        styleUrl = url;
        layers.clear();
        layers.add(new BackgroundLayer("background"));
        layers.add(new FillLayer("landcover"));
        layers.add(new RasterLayer("hillshade"));
        layers.add(new LineLayer("road"));
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onStyleLoaded(url));
        }
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.getCameraPosition(this);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)),
                next.tilt, next.bearing);
    }

    /**
     * Easing and animating here, like resetNorth below, move the camera at once, unlike the real
     * SDK, which moves it over a duration.
     */
    public void easeCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void resetNorth() {
        camera = new CameraPosition(camera.target, camera.zoom, camera.tilt, 0);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        polyline.setMapboxMap(this);
        annotations.add(polyline);
        return polyline;
    }

    public Marker addMarker(MarkerViewOptions options) {
        Marker marker = options.getMarker();
        marker.setMapboxMap(this);
        annotations.add(marker);
        return marker;
    }

    public void removeAnnotation(Annotation annotation) {
        annotations.remove(annotation);
    }

    public void removeAnnotations(List<? extends Annotation> list) {
        annotations.removeAll(list);
    }

    public List<Polyline> getPolylines() {
        return annotations(Polyline.class);
    }

    public List<Marker> getMarkers() {
        return annotations(Marker.class);
    }

    private <T extends Annotation> List<T> annotations(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Annotation annotation : annotations) {
            if (type.isInstance(annotation)) {
                list.add(type.cast(annotation));
            }
        }
        return list;
    }
}
