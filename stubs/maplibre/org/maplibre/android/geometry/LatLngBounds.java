/*
 * Stand-in for the MapLibre Android SDK (stubs/maplibre): its native renderer cannot load on the
 * JVM. Only the members the app calls, with the SDK's signatures; it keeps the camera, projects
 * with Web-Mercator math and draws no tiles. On the test and start class path it comes first.
 */
package org.maplibre.android.geometry;

public class LatLngBounds {
    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }

    public final double getLatNorth() {
        return latNorth;
    }

    public final double getLatSouth() {
        return latSouth;
    }

    public final double getLonEast() {
        return lonEast;
    }

    public final double getLonWest() {
        return lonWest;
    }
}
