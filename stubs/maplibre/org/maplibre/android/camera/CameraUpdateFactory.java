/*
 * Stand-in for the MapLibre Android SDK (stubs/maplibre): its native renderer cannot load on the
 * JVM. Only the members the app calls, with the SDK's signatures; it keeps the camera, projects
 * with Web-Mercator math and draws no tiles. On the test and start class path it comes first.
 */
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).build();
    }

    public static CameraUpdate zoomBy(double amount) {
        return map -> {
            CameraPosition current = map.getCameraPosition();
            double zoom = Math.max(0, Math.min(22, current.zoom + amount));
            return new CameraPosition.Builder(current).zoom(zoom).build();
        };
    }
}
