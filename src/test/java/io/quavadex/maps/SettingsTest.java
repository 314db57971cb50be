/*
 * Robolectric tests of the settings list on MapActivity. Each test starts the activity through
 * AppHost, switches the drawer to item 2 and lays the list out, then taps a row. It then checks
 * the value stored in the default SharedPreferences and that value's effect on the running app.
 * Row 0 cycles the map style, row 1 the density, which recreates the activity, and row 2 the
 * rotate mode.
 */
package io.quavadex.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.quavadex.maps.adapters.WearableListAdapter;
import io.quavadex.offlinemaps.MapStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * These are the same default preferences the app writes. Each read uses -1 as the fallback, so
     * a tap that stores nothing fails the assertion instead of matching a default.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Without the measure and layout pass the list has no attached children, and
     * findViewHolderForAdapterPosition returns null. An exact 320 by 320 pixel square gives every
     * test the same rows and the same centred one.
     */
    private static WearableListView settings(MapActivity activity) {
        AppHost.selectInDrawer(activity, 2);
        WearableListView list = (WearableListView) activity.findViewById(R.id.wearable_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 320);
        return list;
    }

    /**
     * Works only for positions the last layout attached; any other position gives a null holder
     * and a NullPointerException.
     */
    private static TextView row(WearableListView list, int position) {
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name);
    }

    @Test
    public void tappingStyleCyclesItStoresItAndTheMapLoadsIt() {
        MapActivity activity = AppHost.start().get();
        WearableListView list = settings(activity);
        assertEquals("Style: Outdoors B", row(list, 0).getText().toString());

        // One tap moves the style from Outdoors B to Streets, which is stored as index 0, the
        // first URL in MapStyle.STYLE_URL.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        assertEquals(0, prefs.getInt("map_style", -1));
        assertEquals("Style: Streets", row(list, 0).getText().toString());
        assertEquals(MapStyle.STYLE_URL[0], AppHost.map(activity).getStyleUrl());
    }

    /**
     * Density cycles through four values. The first tap stores 1 and gives 240 dpi, and three more
     * taps wrap back to 0 at 160 dpi.
     */
    @Test
    public void tappingDensityStoresItAndRecreatesTheActivityAtThatDpi() {
        ActivityController<MapActivity> controller = AppHost.start();
        MapActivity before = controller.get();
        WearableListView list = settings(before);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.idle();
        assertEquals(1, prefs.getInt("app_density", -1));
        // After the recreation the controller hands out a new instance, so the old activity no
        // longer equals its current one.
        assertNotEquals(before, controller.get());
        assertEquals(240, controller.get().getResources().getDisplayMetrics().densityDpi);

        // Three more taps come back to Default: the device's density, not the last one chosen.
        for (int tap = 0; tap < 3; tap++) {
            // The list is fetched and laid out again on each pass because every tap recreates the
            // activity and its views.
            settings(controller.get()).findViewHolderForAdapterPosition(1).itemView.performClick();
            AppHost.idle();
        }
        assertEquals(0, prefs.getInt("app_density", -1));
        assertEquals(160, controller.get().getResources().getDisplayMetrics().densityDpi);
    }

    @Test
    public void tappingRotateSwitchesTheCompassSensor() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // The rotation vector sensor is added before start so the compass button has a sensor to
        // register with; clicking the button must leave at least one listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        MapActivity activity = AppHost.start().get();
        AppHost.click(activity, R.id.btn_compass);
        assertTrue(!shadowOf(sensors).getListeners().isEmpty());

        WearableListView list = settings(activity);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHost.idle();
        // Tapping rotate stores 0, labels the row GPS and leaves no sensor listener registered.
        assertEquals(0, prefs.getInt("compass_mode", -1));
        assertEquals("Rotate: GPS", row(list, 2).getText().toString());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void theCentredRowIsWhiteAndTheOthersGrey() {
        MapActivity activity = AppHost.start().get();
        WearableListView list = settings(activity);
        int white = activity.getColor(R.color.white);
        int grey = activity.getColor(R.color.grey);
        // In the 320 pixel list the row at position 1 is white and its neighbours are grey.
        assertEquals(white, row(list, 1).getCurrentTextColor());
        assertEquals(grey, row(list, 0).getCurrentTextColor());
        assertEquals(grey, row(list, 2).getCurrentTextColor());

        // A row bound before it is laid out has a grey icon.
        WearableListAdapter adapter = (WearableListAdapter) list.getAdapter();
        // This holder is created and bound directly and never attached to the list, so it has had
        // no layout pass; its grey SRC_IN filter comes from binding alone.
        WearableListView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(new PorterDuffColorFilter(grey, PorterDuff.Mode.SRC_IN),
                ((ImageView) holder.itemView.findViewById(R.id.circle)).getColorFilter());
    }
}
