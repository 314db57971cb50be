package io.quavadex.maps;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import io.quavadex.maps.adapters.OfflineListAdapter;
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
    public void showsItemsUnderTheHeaderAndATappedRowReportsItsId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<OfflineItem> items = new ArrayList<>();
        for (String name : new String[]{"Zermatt", "Chamonix"}) {
            OfflineManager.getInstance(activity).createOfflineRegion(OfflineServiceTest.area(7),
                    OfflineUtils.convertRegionName(name), new OfflineManager.CreateOfflineRegionCallback() {
                        @Override
                        public void onCreate(OfflineRegion region) {
                            items.add(new OfflineItem(region, null));
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        long[] tapped = {0};
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new OfflineListAdapter(activity, id -> tapped[0] = id, new ArrayList<>(items)));
        activity.setContentView(list);
        list.measure(0, 0);
        list.layout(0, 0, 320, 470);

        assertEquals(3, list.getChildCount());
        TextView title = list.getChildAt(2).findViewById(R.id.text_title);
        assertEquals("Chamonix", title.getText().toString());
        list.getChildAt(2).performClick();
        assertEquals(items.get(1).getId(), tapped[0]);
    }
}
