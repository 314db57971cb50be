/*
 * Ambient callbacks for update, enter with details, and exit, which these fragments implement.
 */
package io.quavadex.maps.fragments;

import android.os.Bundle;

public interface WearFragment {
    void onUpdateAmbient();
    void onEnterAmbient(Bundle ambientDetails);
    void onExitAmbient();
}
