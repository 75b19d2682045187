/*
 * Starts CameraX for the back camera once a preview view exists and publishes the results through
 * shared Compose state. The provider future resolves on the main executor, where preview and
 * low-latency capture are bound to the lifecycle owner. Then the camera and capture use case are
 * stored, and a zoom observer is attached that mirrors the ratio and range. The returned disposal
 * sets the flag the listener checks, detaches the observer, unbinds everything and clears the
 * camera.
 */
package com.fennoro.app.ui.screens

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.ZoomState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.fennoro.app.R
import kotlin.ranges.ClosedFloatingPointRange

/**
 * Binds CameraX to the preview view, installs the zoom-state observer,
 * and tears both down when the composable leaves composition.
 */
internal class CameraDisposableEffect(
    private val context: Context,
    private val previewViewState: MutableState<PreviewView?>,
    private val lifecycleOwner: LifecycleOwner,
    private val cameraState: MutableState<Camera?>,
    private val imageCaptureState: MutableState<ImageCapture?>,
    private val zoomRatioState: MutableFloatState,
    private val zoomRangeState: MutableState<ClosedFloatingPointRange<Float>?>,
    private val errorState: MutableState<String?>,
) : (DisposableEffectScope) -> DisposableEffectResult {

    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // Without a preview view nothing is bound, so the returned disposal has nothing to undo.
        val view = previewViewState.value ?: return object : DisposableEffectResult {
            override fun dispose() { }
        }
        val providerFuture = ProcessCameraProvider.getInstance(context)
        val executor = ContextCompat.getMainExecutor(context)
        // Filled in only after binding succeeds, so dispose can detach the observer only when one
        // was installed.
        var zoomObserver: Observer<ZoomState>? = null
        // Set by dispose, so a provider that resolves after teardown binds nothing.
        var disposed = false
        // Runs on the main executor, so the state writes below happen on the main thread.
        providerFuture.addListener({
            if (disposed) return@addListener
            try {
                val provider = providerFuture.get()
                val preview = Preview.Builder().build().apply {
                    setSurfaceProvider(view.surfaceProvider)
                }
                val capture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .build()
                // Drops any use cases bound earlier, so this preview and capture are the only ones
                // on the camera.
                provider.unbindAll()
                val bound = provider.bindToLifecycle(
                    lifecycleOwner,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                    capture,
                )
                cameraState.value = bound
                imageCaptureState.value = capture

                // Keeps ratio and range in sync with the camera, e.g. a state with min 1.0 and max
                // 8.0 stores 1.0..8.0.
                val observer = Observer<ZoomState> { state ->
                    zoomRatioState.floatValue = state.zoomRatio
                    zoomRangeState.value = state.minZoomRatio..state.maxZoomRatio
                }
                zoomObserver = observer
                bound.cameraInfo.zoomState.observe(lifecycleOwner, observer)
            } catch (e: Exception) {
                // Any failure from resolving the provider or binding becomes one error string,
                // with "?" when the exception has no message.
                errorState.value = context.getString(R.string.err_camera, e.message ?: "?")
            }
        }, executor)
        return object : DisposableEffectResult {
            override fun dispose() {
                disposed = true
                // Failures while detaching are swallowed, so teardown still proceeds to unbinding.
                zoomObserver?.let { obs ->
                    runCatching { cameraState.value?.cameraInfo?.zoomState?.removeObserver(obs) }
                }
                // Waits on the provider future and unbinds all use cases, ignoring any failure.
                runCatching { ProcessCameraProvider.getInstance(context).get().unbindAll() }
                cameraState.value = null
            }
        }
    }
}
