/*
 * Stand-in for CameraX 1.5.3 (stubs/camera): these machines have no camera device. Only the
 * members the app calls, with CameraX's signatures; a picture is the JPEG file that the system
 * property fennoro.camera.jpeg names. On the test and start class path it comes first.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImmediateFuture;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {
    public static final Companion Companion = new Companion();
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 8f;
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private ProcessCameraProvider() {
    }

    public static final class Companion {
        private Companion() {
        }

        public ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
            return new ImmediateFuture<>(INSTANCE);
        }
    }

    public void unbindAll() {
    }

    /**
     * Ignores all arguments and returns a new camera at zoom 1 on each call, unlike CameraX, which
     * binds the given use cases to a device camera.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        return new BackCamera();
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCaseGroup group) {
        return new BackCamera();
    }

    /** A back camera: zoom calls change its zoom state; focus and metering are accepted. */
    private static final class BackCamera implements Camera, CameraControl, CameraInfo {
        private final MutableLiveData<ZoomState> zoom = new MutableLiveData<>(state(MIN_ZOOM));

        private static ZoomState state(float ratio) {
            return new ZoomState() {
                public float getZoomRatio() { return ratio; }
                public float getMaxZoomRatio() { return MAX_ZOOM; }
                public float getMinZoomRatio() { return MIN_ZOOM; }
                public float getLinearZoom() { return (ratio - MIN_ZOOM) / (MAX_ZOOM - MIN_ZOOM); }
            };
        }

        public CameraControl getCameraControl() { return this; }

        public CameraInfo getCameraInfo() { return this; }

        public ListenableFuture<Void> setZoomRatio(float ratio) {
            // Clamps the ratio into 1..8 and succeeds, unlike CameraX, which fails the future with
            // IllegalArgumentException for a ratio outside the range.
            zoom.setValue(state(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, ratio))));
            return new ImmediateFuture<>(null);
        }

        public ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action) {
            return new ImmediateFuture<>(null);
        }

        public LiveData<ZoomState> getZoomState() { return zoom; }

        public boolean isFocusMeteringSupported(FocusMeteringAction action) { return true; }
    }
}
