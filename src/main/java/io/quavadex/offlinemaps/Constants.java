/*
 * Holds shared string keys, the download notification id and the name of its notification channel
 * for the offline maps code.
 */
package io.quavadex.offlinemaps;

public class Constants {

    public static final String MAP_OFFLINE_LIST_UPDATED = "mapOfflineListUpdated";
    public static final String MAP_OFFLINE_LIST_CHANGED = "mapOfflineListChanged";

    public static final int NOTIFICATION_DOWNLOAD_ID = 4321;
    public static final String NOTIFICATION_CHANNEL_DOWNLOAD = "offline";
}
