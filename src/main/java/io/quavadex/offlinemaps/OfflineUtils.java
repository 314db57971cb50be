package io.quavadex.offlinemaps;

import android.util.Log;

import org.json.JSONObject;

import static io.quavadex.shared.OfflineHelper.JSON_CHARSET;
import static io.quavadex.shared.OfflineHelper.JSON_FIELD_REGION_NAME;

/**
 * Region metadata: a JSON object holding the region name, the format shared OfflineHelper reads.
 */
public class OfflineUtils {
    private static final String TAG = "OfflineUtils";

    public static byte[] convertRegionName(String regionName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JSON_FIELD_REGION_NAME, regionName);
            return jsonObject.toString().getBytes(JSON_CHARSET);
        } catch (Exception e) {
            Log.e(TAG, "Failed to encode metadata: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null when the metadata holds no region name.
     */
    public static String convertRegionName(byte[] metadata) {
        try {
            return new JSONObject(new String(metadata, JSON_CHARSET)).getString(JSON_FIELD_REGION_NAME);
        } catch (Exception e) {
            Log.e(TAG, "Failed to decode metadata: " + e.getMessage());
            return null;
        }
    }
}
