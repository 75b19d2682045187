/*
 * Stand-in for the MapLibre Android SDK (stubs/maplibre): its native renderer cannot load on the
 * JVM. Only the members the app calls, with the SDK's signatures; it keeps the camera, projects
 * with Web-Mercator math and draws no tiles. On the test and start class path it comes first.
 */
package org.maplibre.android.geometry;

public class LatLng {
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
