/*
 * Stand-in for CameraX 1.5.3 (stubs/camera): these machines have no camera device. Only the
 * members the app calls, with CameraX's signatures; a picture is the JPEG file that the system
 * property fennoro.camera.jpeg names. On the test and start class path it comes first.
 */
package androidx.camera.core;

/** A point in the camera's normalised 0..1 space. */
public class MeteringPoint {
    final float x;
    final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
