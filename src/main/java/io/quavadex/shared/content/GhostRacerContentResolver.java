/*
 * Reads the newest track from the content provider under a fixed authority, turns its point rows
 * into a LatLng list and hands that list to a Listener, then reloads whenever point data changes.
 * The constructor loads once and registers a TrackObserver on the points URI, and its onChange
 * reruns the same load. Because the observer is built without a Handler, those reloads and
 * listener calls run on the thread that delivers the change notification. onDestroy unregisters
 * the observer and is needed to stop the reloads.
 */
package io.quavadex.shared.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GhostRacerContentResolver {

    public static final String AUTHORITY = "com.bravetheskies.ghostracer";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONTENT_URI_TRACKS = Uri.withAppendedPath(CONTENT_URI, "tracks");
    public static final Uri CONTENT_URI_POINTS = Uri.withAppendedPath(CONTENT_URI, "trackpoints");

    private Context context;
    private Listener listener;
    private TrackObserver observer;

    private PolylineOptions trackOptions = null;
    private List<LatLng> trackPoints = new ArrayList<>();

    public GhostRacerContentResolver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;

        // Loading happens before the observer is registered, so the listener can already be called
        // from inside this constructor.
        getGhostracerTrack();
        registerObserver(context.getContentResolver(), CONTENT_URI_POINTS);
    }

    public interface Listener {
        void onTrackUpdated(List<LatLng> track);
    }

    public void onDestroy(){
        context.getContentResolver().unregisterContentObserver(observer);
    }

    // Loads the points of the most recent track.
    private void getGhostracerTrack() {
        final ContentResolver resolver = context.getContentResolver();

        // Sorting by _id descending puts the newest track first; column 0 of that row is used as
        // the key that selects its points.
        Cursor cursor = resolver.query(CONTENT_URI_TRACKS, null, null, null, "_id DESC");
        if (cursor != null && cursor.moveToFirst()) {
            String whereClause = "( key = ?)";
            String args[] = new String[1];
            args[0] = cursor.getLong(0) + "";
            Cursor trackCursor = resolver.query(CONTENT_URI_POINTS, null, whereClause, args, null);
            // A track with zero or one point is ignored: the listener is not called and the
            // previous list stays in place.
            if (trackCursor.getCount() > 1) {
                setPointsList(context, trackCursor);
            }
            trackCursor.close();
        }
        if (cursor != null)
            cursor.close();
    }

    private void setPointsList(Context context, Cursor cursor) {
        // Each reload fills a new list, so a list that the listener already holds is not changed
        // while the observer's thread reloads.
        List<LatLng> trackPoints = new ArrayList<>();
        int latitudeIndex = cursor.getColumnIndex("latitude");
        int longitudeIndex = cursor.getColumnIndex("longitude");
        // A fresh cursor sits before the first row, so moveToNext visits every row once.
        while (cursor.moveToNext()) {
            double latitude = cursor.getDouble(latitudeIndex);
            // Rows with a latitude above 90 are skipped; for example, a row at 91.0 adds no point.
            if (latitude <= 90.0) {
                trackPoints.add(new LatLng(latitude, cursor.getDouble(longitudeIndex)));
            }
        }

        this.trackPoints = trackPoints;
        if (listener != null)
            listener.onTrackUpdated(trackPoints);
    }

    /*
     * Registers an observer for data changes.
     */
    private void registerObserver(ContentResolver resolver, Uri uri) {
        observer = new TrackObserver(null);
        // Passing true also reports changes at URIs below trackpoints.
        resolver.registerContentObserver(uri, true, observer);
    }

    class TrackObserver extends ContentObserver {

        public TrackObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            getGhostracerTrack();
        }
    }

    public PolylineOptions getTrackOptions() {
        return trackOptions;
    }

    /**
     * Returns the list of the latest reload; a later reload replaces it.
     */
    public List<LatLng> getTrackPoints() {
        return trackPoints;
    }
}
