/*
 * Stand-in for the MapLibre Android SDK (stubs/maplibre): its native renderer cannot load on the
 * JVM. Only the members the app calls, with the SDK's signatures; it keeps the camera, projects
 * with Web-Mercator math and draws no tiles. On the test and start class path it comes first.
 */
package org.maplibre.android;

import android.content.Context;

public final class MapLibre {
    private static MapLibre instance;

    private MapLibre() {
    }

    public static synchronized MapLibre getInstance(Context context) {
        if (instance == null) instance = new MapLibre();
        return instance;
    }
}
