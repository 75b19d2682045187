/*
 * Stand-in for the MapLibre Android SDK (stubs/maplibre): its native renderer cannot load on the
 * JVM. Only the members the app calls, with the SDK's signatures; it keeps the camera, projects
 * with Web-Mercator math and draws no tiles. On the test and start class path it comes first.
 */
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;

public final class CameraPosition {
    public final LatLng target;
    public final double zoom;

    CameraPosition(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private double zoom;

        public Builder() {
        }

        public Builder(CameraPosition previous) {
            if (previous != null) {
                target = previous.target;
                zoom = previous.zoom;
            }
        }

        public final Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public final Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public final CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
