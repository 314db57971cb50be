/*
 * Starts the app the way the launcher does, checks the default map style and the visible controls,
 * then draws the window into a PNG and prints the tree of shown views. The other tests check that
 * a style number stored before the first start is remapped once, and that a missing network brings
 * a toast. Native graphics mode makes the decor view draw real pixels into the bitmap.
 */
package io.quavadex.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.quavadex.offlinemaps.MapStyle;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1, and the README's start command: the launcher intent opens the app; its screen is saved
 * as a PNG (-Dscreenshot=FILE, target/screenshot.png by default) and its visible views printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensTheMapWithItsButtonsAndDrawer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity is read from the manifest's launch intent and loaded by name, so
        // the test follows whichever activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the views are
        // laid out and sized before they are drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        AppHost.idle();

        // With no stored preferences the map opens on style 7.
        assertEquals(MapStyle.STYLE_URL[7], AppHost.map(activity).getStyleUrl());
        for (int id : new int[]{R.id.zoom_in, R.id.zoom_out, R.id.my_location, R.id.btn_compass,
                R.id.top_navigation_drawer}) {
            assertTrue(activity.findViewById(id).isShown());
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path comes from the screenshot system property and falls back to a path relative to
        // the working directory.
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        print(root, "");
        assertTrue(file.length() > 0);
    }

    /**
     * Walks the tree depth first and skips any view that is not shown, together with all its
     * children. Each shown view prints one line: its class, #resource-name when it has an id, and
     * a TextView's text in quotes. Each level is indented two more spaces.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void firstStartAfterUpgradeRemapsTheOldStyleOnce() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("map_style", 1).commit();
        // Style 1, stored before any start, is moved to URL 6 on the first start.
        assertEquals(MapStyle.STYLE_URL[6], AppHost.map(AppHost.start().get()).getStyleUrl());

        // version_code is stored now: a later style 1 stays 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("map_style", 1).commit();
        assertEquals(MapStyle.STYLE_URL[1], AppHost.map(AppHost.start().get()).getStyleUrl());
    }

    @Test
    public void toastWhenThereIsNoNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info means no connection at all, which the app reports in a toast
        // during start.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.start();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }
}
