package io.quavadex.maps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.support.wear.ambient.AmbientMode;
import android.support.wear.widget.drawer.WearableNavigationDrawerView;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import io.quavadex.offlinemaps.OfflineService;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** What Android (here Robolectric) does for the app: start it, bind its service, go ambient. */
final class AppHost {
    private AppHost() {
    }

    static ActivityController<MapActivity> start() {
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        idle();
        return controller;
    }

    static MapboxMap map(Activity activity) {
        return ((MapActivity) activity).getMapBoxMap();
    }

    /** Runs what is due on the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by the given time. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for answers from other threads. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (long deadline = System.currentTimeMillis() + 10000; !condition.call(); ) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** Lets bindService reach a created OfflineService, as Android would. */
    static ServiceController<OfflineService> offlineService() {
        ServiceController<OfflineService> service = Robolectric.buildService(OfflineService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), OfflineService.class),
                service.get().onBind(null));
        return service;
    }

    static AmbientMode ambient(Activity activity) {
        return (AmbientMode) activity.getFragmentManager().findFragmentByTag(AmbientMode.FRAGMENT_TAG);
    }

    /** Opens the drawer from its handle at the top and taps the item at the position. */
    static void selectInDrawer(Activity activity, int position) {
        ViewGroup drawer = (WearableNavigationDrawerView) activity.findViewById(R.id.top_navigation_drawer);
        drawer.getChildAt(0).performClick();
        ((ViewGroup) drawer.getChildAt(1)).getChildAt(position).performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    static int imageRes(Activity activity, int id) {
        return shadowOf(((android.widget.ImageView) activity.findViewById(id)).getDrawable())
                .getCreatedFromResId();
    }
}
