/*
 * Checks that OfflineRegionActivity, started through its newIntent factory, shows the area's name,
 * size, tile count and style, and that the delete button finishes the activity with an OK result
 * carrying the area id.
 */
package io.quavadex.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 15. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRegionActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAreaAndDeleteReturnsItsId() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments as the asserts read them: id 42, name Zermatt, style 1 shown as Dark, 12
        // shown as "12 MB" and 3400 as "3400 tiles".
        OfflineRegionActivity activity = Robolectric.buildActivity(OfflineRegionActivity.class,
                OfflineRegionActivity.newIntent(host, 42, "Zermatt", 1, 12, 3400)).setup().get();
        assertEquals("Zermatt", text(activity, R.id.textViewName));
        assertEquals("12 MB", text(activity, R.id.textViewSize));
        assertEquals("3400 tiles", text(activity, R.id.textViewCount));
        assertEquals("Style: Dark", text(activity, R.id.textViewStyle));

        activity.findViewById(R.id.imageButtonDelete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of -1 makes a missing id extra fail the check.
        assertEquals(42, shadowOf(activity).getResultIntent().getLongExtra("id", -1));
        assertTrue(activity.isFinishing());
    }
}
