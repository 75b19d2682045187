/*
 * Stand-in for the MapLibre Android SDK (stubs/maplibre): its native renderer cannot load on the
 * JVM. Only the members the app calls, with the SDK's signatures; it keeps the camera, projects
 * with Web-Mercator math and draws no tiles. On the test and start class path it comes first.
 */
package org.maplibre.android.maps;

public class Style {
    private Style() {
    }

    public static class Builder {
        public Builder fromUri(String uri) {
            return this;
        }
    }
}
