/*
 * Checks the slash-separated text form of locations and LatLngs, then the round-screen inset and
 * density helpers.
 */
package io.quavadex.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.location.Location;

import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20. */
@RunWith(RobolectricTestRunner.class)
public class ConversionsScreenTest {

    @Test
    public void locationsGoToTextAndBack() {
        Location location = new Location("test");
        location.setLatitude(46.02);
        location.setLongitude(-7.75);
        location.setBearing(135);
        // Latitude, longitude and bearing all survive the trip exactly; a string with only
        // latitude and longitude parses with no bearing set.
        Location back = Conversions.stringToLocation(Conversions.locationToString(location));
        assertEquals(46.02, back.getLatitude(), 0);
        assertEquals(-7.75, back.getLongitude(), 0);
        assertEquals(135, back.getBearing(), 0);
        assertEquals(false, Conversions.stringToLocation("46.02/-7.75").hasBearing());
        // stringToLatLng also reads the three-part location string, and latLngToString writes only
        // latitude/longitude.
        LatLng latLng = Conversions.stringToLatLng(Conversions.locationToString(location));
        assertEquals(-7.75, latLng.getLongitude(), 0);
        assertEquals("46.02/-7.75", Conversions.latLngToString(latLng));
        // A single number is not a location, so both parsers return null.
        assertNull(Conversions.stringToLocation("46.02"));
        assertNull(Conversions.stringToLatLng("46.02"));
    }

    @Test
    public void roundScreenInsetsDpAndDensity() {
        // The three-argument form returns a whole 26 where the two-argument one gives about 26.79.
        assertEquals(26, Screen.getRoundScreenEdge(400, 100, 0), 0);
        assertEquals(26.79f, Screen.getRoundScreenEdge(400, 100), 0.01f);
        // The wider inset of the band's top and bottom edges: here the bottom's.
        assertEquals(26, Screen.getRoundScreenEdge(400, 200, 100), 0);

        Context context = RuntimeEnvironment.getApplication();
        // The conversions below depend on this 320 dpi: 23 dp becomes 46 px and 4 dp becomes 8 px,
        // a factor of two.
        Screen.changeDensity(context, 320);
        assertEquals(320, Screen.getDensityDefault(context));
        assertEquals(46, Screen.dpToPixelBucket(23, context), 0);
        assertEquals(8, Screen.dpToPx(context, 4), 0);
    }
}
