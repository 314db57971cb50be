/*
 * Checks two style classes. The shared MapStyle is looked up by number or by URL, with fallbacks
 * for unknown ones; the offline MapStyle is a table looked up by index.
 */
package io.quavadex.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 18 and 19: the two style tables. */
@RunWith(RobolectricTestRunner.class)
public class MapStyleTest {

    @Test
    public void sharedStylesByNumberOrUrl() {
        MapStyle dark = MapStyle.createMapStyle(MapStyle.DARK);
        assertEquals(Color.CYAN, dark.getColor());
        assertEquals("water", dark.getAmbientLayers()[0]);
        // Number 0 round-trips through its URL back to OUTDOORS.
        assertEquals(MapStyle.OUTDOORS, MapStyle.getMapStyleInt(MapStyle.createMapStyle(0).getStyleUrl()));
        assertEquals("Dark", MapStyle.getStyleName(MapStyle.getMapStyleInt(dark.getStyleUrl())));
        assertEquals(Color.YELLOW, MapStyle.getMapStyleColor(MapStyle.Outdoors.STYLE_URL));
        assertEquals(dark.getStyleUrl(), MapStyle.getMapStyle(dark.getStyleUrl()).getStyleUrl());
    }

    @Test
    public void sharedStylesFallBackForUnknownOnes() {
        // Unknown inputs give null from the factories, -1 from the URL lookup, "unknown" for the
        // name and gray for the colour; 2, 5 and 7 are numbers these lookups do not know.
        assertNull(MapStyle.createMapStyle(2));
        assertNull(MapStyle.getMapStyle("mapbox://styles/none"));
        assertEquals("unknown", MapStyle.getStyleName(5));
        assertEquals(-1, MapStyle.getMapStyleInt("mapbox://styles/none"));
        assertEquals(Color.GRAY, MapStyle.getMapStyleColor(7));
        assertEquals(Color.GRAY, MapStyle.getMapStyleColor("mapbox://styles/none"));
    }

    @Test
    public void offlineStylesByIndex() {
        assertEquals("Outdoors B", io.quavadex.offlinemaps.MapStyle.getStyleName(
                RuntimeEnvironment.getApplication(), io.quavadex.offlinemaps.MapStyle.OUTDOORS_B));
        // The offline table answers by plain index: 4 is red, and dark-v9 sits at 3.
        assertEquals(Color.RED, io.quavadex.offlinemaps.MapStyle.getStyleColor(4));
        assertEquals(3, io.quavadex.offlinemaps.MapStyle.getMapStyleInt("mapbox://styles/mapbox/dark-v9"));
        assertEquals(-1, io.quavadex.offlinemaps.MapStyle.getMapStyleInt("mapbox://styles/none"));
    }
}
