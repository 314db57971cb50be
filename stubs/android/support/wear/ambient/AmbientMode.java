/*
 * Stand-in for the Wear support library, which the registries here do not serve: only the members
 * that this app calls, over the real Android and RecyclerView classes.
 */
package android.support.wear.ambient;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

/**
 * A headless fragment under FRAGMENT_TAG. On a watch the system moves the activity into and out
 * of ambient mode; here the host does, through enterAmbient, updateAmbient and exitAmbient.
 */
public final class AmbientMode extends Fragment {
    public static final String FRAGMENT_TAG = "android.support.wear.ambient.AmbientMode";

    private AmbientCallback callback;
    private boolean ambient;

    public interface AmbientCallbackProvider {
        AmbientCallback getAmbientCallback();
    }

    public abstract static class AmbientCallback {
        public void onEnterAmbient(Bundle ambientDetails) {
        }

        public void onExitAmbient() {
        }

        public void onUpdateAmbient() {
        }
    }

    public final class AmbientController {
        public boolean isAmbient() {
            return ambient;
        }
    }

    public static AmbientController attachAmbientSupport(Activity activity) {
        AmbientMode fragment = (AmbientMode) activity.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new AmbientMode();
            activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commit();
        }
        return fragment.new AmbientController();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AmbientCallbackProvider) {
            callback = ((AmbientCallbackProvider) context).getAmbientCallback();
        }
    }

    public void enterAmbient(Bundle ambientDetails) {
        ambient = true;
        if (callback != null) {
            callback.onEnterAmbient(ambientDetails);
        }
    }

    public void updateAmbient() {
        if (ambient && callback != null) {
            callback.onUpdateAmbient();
        }
    }

    public void exitAmbient() {
        ambient = false;
        if (callback != null) {
            callback.onExitAmbient();
        }
    }
}
