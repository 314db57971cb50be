package io.quavadex.maps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getMapBoxMap());
    }
}
