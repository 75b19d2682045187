/*
 * Stand-in for the MapLibre Android SDK (stubs/maplibre): its native renderer cannot load on the
 * JVM. Only the members the app calls, with the SDK's signatures; it keeps the camera, projects
 * with Web-Mercator math and draws no tiles. On the test and start class path it comes first.
 */
package org.maplibre.android.maps;

import android.graphics.PointF;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.geometry.VisibleRegion;

/** Web-Mercator projection of the map's camera onto its view, 512 px tiles scaled by density. */
public class Projection {
    private static final double TILE = 512;
    private final MapView view;
    private final CameraPosition camera;

    Projection(MapView view, CameraPosition camera) {
        this.view = view;
        this.camera = camera;
    }

    private double worldSize() {
        return TILE * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density;
    }

    private static double worldX(double lng, double size) {
        return (lng + 180) / 360 * size;
    }

    private static double worldY(double lat, double size) {
        double phi = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat)));
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * size;
    }

    public PointF toScreenLocation(LatLng latLng) {
        double size = worldSize();
        double x = worldX(latLng.getLongitude(), size) - worldX(camera.target.getLongitude(), size) + view.getWidth() / 2.0;
        double y = worldY(latLng.getLatitude(), size) - worldY(camera.target.getLatitude(), size) + view.getHeight() / 2.0;
        return new PointF((float) x, (float) y);
    }

    public LatLng fromScreenLocation(PointF point) {
        double size = worldSize();
        double wx = point.x - view.getWidth() / 2.0 + worldX(camera.target.getLongitude(), size);
        double wy = point.y - view.getHeight() / 2.0 + worldY(camera.target.getLatitude(), size);
        double lng = wx / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        return new LatLng(lat, lng);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northWest = fromScreenLocation(new PointF(0, 0));
        LatLng southEast = fromScreenLocation(new PointF(view.getWidth(), view.getHeight()));
        return new VisibleRegion(LatLngBounds.from(northWest.getLatitude(), southEast.getLongitude(),
            southEast.getLatitude(), northWest.getLongitude()));
    }
}
