/*
 * Checks that OfflineListAdapter shows stored offline regions under a header row. Two regions with
 * different styles are created through OfflineManager, with names encoded by OfflineUtils. Idling
 * the main looper lets the create callbacks fill the item list, which is then bound to a
 * RecyclerView laid out at 320 by 470. The test checks each row's name, style label and tinted
 * dot, then taps a row and expects that region's id in the click callback.
 */
package io.quavadex.maps;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import io.quavadex.maps.adapters.OfflineListAdapter;
import io.quavadex.offlinemaps.MapStyle;
import io.quavadex.offlinemaps.OfflineItem;
import io.quavadex.offlinemaps.OfflineServiceTest;
import io.quavadex.offlinemaps.OfflineUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 16. */
@RunWith(RobolectricTestRunner.class)
public class OfflineListAdapterTest {

    @Test
    public void showsItemsWithTheirStylesUnderTheHeaderAndATappedRowReportsItsId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<OfflineItem> items = new ArrayList<>();
        int[] styles = {MapStyle.OUTDOORS_B, MapStyle.DARK};
        for (int style : styles) {
            // Both regions use the same bounds, zoom 0 to 14 and pixel ratio 1; only the style and
            // the name differ: Zermatt with OUTDOORS_B, Chamonix with DARK.
            OfflineManager.getInstance(activity).createOfflineRegion(
                    new OfflineTilePyramidRegionDefinition(MapStyle.STYLE_URL[style],
                            OfflineServiceTest.area(7).getBounds(), 0, 14, 1),
                    OfflineUtils.convertRegionName(style == MapStyle.DARK ? "Chamonix" : "Zermatt"), new OfflineManager.CreateOfflineRegionCallback() {
                        @Override
                        public void onCreate(OfflineRegion region) {
                            items.add(new OfflineItem(region, null));
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
        }
        // The create callbacks run on the main looper, so items stays empty until this idle.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        long[] tapped = {0};
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The lambda stores the tapped id in a one-element array because it can only capture
        // effectively final locals; the adapter gets a copy of the list.
        list.setAdapter(new OfflineListAdapter(activity, id -> tapped[0] = id, new ArrayList<>(items)));
        activity.setContentView(list);
        list.measure(0, 0);
        list.layout(0, 0, 320, 470);

        // Three children: row 0 is the header and rows 1 and 2 are the regions in creation order,
        // so row 2 is the DARK region named Chamonix.
        assertEquals(3, list.getChildCount());
        TextView title = list.getChildAt(2).findViewById(R.id.text_title);
        assertEquals("Chamonix", title.getText().toString());
        String[] styleNames = {"Outdoors B", "Dark"};
        for (int row = 1; row <= 2; row++) {
            TextView styleText = list.getChildAt(row).findViewById(R.id.text_style);
            assertEquals(styleNames[row - 1], styleText.getText().toString());
            ImageView dot = list.getChildAt(row).findViewById(R.id.image_view);
            // The dot must be tinted with the style's colour in SRC_ATOP mode.
            assertEquals(new PorterDuffColorFilter(MapStyle.getStyleColor(styles[row - 1]),
                    PorterDuff.Mode.SRC_ATOP), dot.getColorFilter());
        }
        list.getChildAt(2).performClick();
        // Row 2 corresponds to item index 1, so the callback must receive that region's id.
        assertEquals(items.get(1).getId(), tapped[0]);
    }
}
