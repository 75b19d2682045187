package com.fennoro.app.ui.screens

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.core.UseCaseGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.fennoro.app.R
import com.fennoro.app.api.FennoRoApi
import com.fennoro.app.data.CaptureSignals
import com.fennoro.app.data.IdentifyResult
import com.fennoro.app.data.PlayerLocation
import com.fennoro.app.data.SensorSampler
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.theme.FennoRoColors
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.Locale
import java.util.concurrent.ExecutionException

@Composable
fun CaptureScreen(
    location: PlayerLocation?,
    sensorSampler: SensorSampler,
    onBack: () -> Unit,
    onResult: (IdentifyResult?) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    var capture by remember { mutableStateOf<ImageCapture?>(null) }
    var busy by remember { mutableStateOf(false) }
    var lastResult by remember { mutableStateOf<IdentifyResult?>(null) }
    var status by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var count by remember { mutableStateOf<Int?>(null) }
    var statusLabel by remember { mutableStateOf<String?>(null) }
    var previewView by remember { mutableStateOf<PreviewView?>(null) }
    var showSheet by remember { mutableStateOf(false) }
    var showGrid by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }

    // Zoom : contrôle sur le Camera (lié au use case au bindToLifecycle ci-dessous).
    var camera by remember { mutableStateOf<Camera?>(null) }
    var zoom by remember { mutableFloatStateOf(1f) }
    var zoomRange by remember { mutableStateOf<ClosedFloatingPointRange<Float>?>(null) }

    // Réticule de mise au point : point (en pixels de la vue) + clé qui relance l'animation.
    var focusPoint by remember { mutableStateOf<Offset?>(null) }

    // Avis de modération.
    var showNotice by remember { mutableStateOf(true) }
    // Bumped on every tap so the reticle animation restarts even when the same point is tapped
    // twice.
    var focusKey by remember { mutableIntStateOf(0) }

    // Facteur < 1 dézoome ; le résultat reste dans la plage de la caméra.
    fun zoomBy(factor: Float) {
        val state = camera?.cameraInfo?.zoomState?.value ?: return
        camera?.cameraControl?.setZoomRatio(
            clampedZoom(state.zoomRatio, factor, state.minZoomRatio, state.maxZoomRatio),
        )
    }

    fun resetZoom() {
        val info = camera?.cameraInfo?.zoomState?.value ?: return
        camera?.cameraControl?.setZoomRatio(resetZoomTarget(info.minZoomRatio, info.maxZoomRatio))
    }

    // Rebinds whenever the PreviewView or lifecycle owner changes, and the old binding is released
    // in onDispose first.
    DisposableEffect(previewView, lifecycleOwner) {
        // Until the AndroidView factory publishes the view, nothing is bound and disposal has
        // nothing to undo.
        val store = previewView ?: return@DisposableEffect onDispose { }
        val appContext = context.applicationContext
        val providerFuture = ProcessCameraProvider.getInstance(appContext)
        val executor = ContextCompat.getMainExecutor(context)
        // Stays null until the provider future completes, so a dispose that runs earlier has
        // nothing to unbind here.
        var provider: ProcessCameraProvider? = null
        providerFuture.addListener({
            try {
                provider = providerFuture.get()
                // Set before the surface provider is attached below.
                store.implementationMode = PreviewView.ImplementationMode.PERFORMANCE
                val selector = CameraSelector.DEFAULT_BACK_CAMERA
                val preview = Preview.Builder().build().also { it.setSurfaceProvider(store.surfaceProvider) }
                val imageCapture = ImageCapture.Builder().build()
                @Suppress("DEPRECATION")
                val useCaseGroup = UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(imageCapture)
                    .build()
                try {
                    // Clears use cases left on the process-wide provider by an earlier run, so
                    // preview and capture are bound as one group.
                    provider!!.unbindAll()
                    camera = provider!!.bindToLifecycle(
                        lifecycleOwner,
                        selector,
                        useCaseGroup,
                    )
                    // Published only after a successful bind, so takePhoto stays a no-op until the
                    // camera is ready.
                    capture = imageCapture
                    // zoom receives the linear value in 0..1, while zoomRange holds zoom ratios,
                    // not linear values.
                    camera?.cameraInfo?.zoomState?.observe(lifecycleOwner) { state ->
                        zoom = state.linearZoom
                        zoomRange = state.minZoomRatio..state.maxZoomRatio
                    }
                } catch (e: IllegalArgumentException) {
                    message = context.getString(R.string.err_capture, e.message.orEmpty())
                } catch (e: Exception) {
                    message = context.getString(R.string.err_capture, e.message.orEmpty())
                }
            } catch (e: ExecutionException) {
                message = context.getString(R.string.err_capture, e.message.orEmpty())
            } catch (e: Exception) {
                message = context.getString(R.string.err_capture, e.message.orEmpty())
            }
        }, executor)
        // Resetting here keeps taps, zoom buttons and the shutter from reaching a camera that is
        // no longer bound.
        onDispose {
            provider?.unbindAll()
            camera = null
            capture = null
            zoom = 1f
            zoomRange = null
        }
    }

    Box(Modifier.fillMaxSize()) {
        AndroidView(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(camera) {
                    detectTapGestures(onTap = { tap ->
                        // À la touche de l'écran : on montre le réticule à cet endroit et on
                        // demande la mise au point dessus.
                        focusPoint = tap
                        focusKey++
                        camera?.cameraControl?.let { control ->
                            val factory = SurfaceOrientedMeteringPointFactory(
                                size.width.toFloat(),
                                size.height.toFloat(),
                            )
                            val point = factory.createPoint(tap.x, tap.y)
                            control.startFocusAndMetering(
                                FocusMeteringAction.Builder(point).build(),
                            )
                        }
                    })
                },
            factory = { ctx ->
                PreviewView(ctx).apply {
                    // Publishing the view here is what lets the DisposableEffect start binding.
                    previewView = this
                    scaleType = PreviewView.ScaleType.FILL_CENTER
                }
            },
            update = { view -> previewView = view },
        )

        Column(
            modifier = Modifier.matchParentSize(),
            verticalArrangement = Arrangement.Bottom,
        ) {
            CameraControls(
                busy = busy,
                zoom = zoom,
                zoomRange = zoomRange,
                onBack = onBack,
                onGallery = { showSheet = true },
                onPlus = { zoomBy(1.25f) },
                onMinus = { zoomBy(0.8f) },
                onReset = { resetZoom() },
                onGrid = { showGrid = !showGrid },
                onCapture = {
                    takePhoto(
                        context = context,
                        capture = capture,
                        location = location,
                        sampler = sensorSampler,
                        onBusy = {
                            busy = it
                            if (it) {
                                error = null
                                // Any status other than "recognized" shows the ModerationNotice,
                                // so "LOADING" displays the pending wording while the upload runs.
                                status = "LOADING"
                                statusLabel = null
                                message = null
                            }
                        },
                        onResult = { result ->
                            lastResult = result
                            status = result.status
                            statusLabel = result.statusLabel
                            error = null
                            if (result.status == "recognized") {
                                // count and onResult change only on a recognised photo, and other
                                // statuses stay on this screen behind the notice.
                                count = result.creatures.size
                                onResult(result)
                            }
                        },
                        onError = {
                            error = it
                            message = it
                        },
                    )
                },
            )
        }

        if (showGrid) {
            Canvas(Modifier.matchParentSize()) {
                val color = FennoRoColors.pink.copy(alpha = 0.28f)
                val width = size.width
                val height = size.height
                // Rule-of-thirds lines, e.g. a 1080 px wide view gets vertical lines at x = 360
                // and x = 720.
                drawLine(color, Offset(width / 3f, 0f), Offset(width / 3f, height), strokeWidth = 1f)
                drawLine(color, Offset(2f * width / 3f, 0f), Offset(2f * width / 3f, height), strokeWidth = 1f)
                drawLine(color, Offset(0f, height / 3f), Offset(width, height / 3f), strokeWidth = 1f)
                drawLine(color, Offset(0f, 2f * height / 3f), Offset(width, 2f * height / 3f), strokeWidth = 1f)
            }
        }

        // Errors from binding and capture both land here, and Continue dismisses the card and
        // leaves the screen.
        message?.let { text ->
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(bottom = 140.dp),
            ) {
                GlassCard(modifier = Modifier.fillMaxWidth(), fill = Color(0xCC1F0E2E)) {
                    androidx.compose.foundation.layout.Row(
                        modifier = Modifier.padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                text = text,
                                color = FennoRoColors.textPrimary,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        Spacer(Modifier.width(12.dp))
                        SheetButton(
                            text = stringResource(R.string.continue_btn),
                            tint = FennoRoColors.rose,
                            onClick = { message = null; onBack() },
                            modifier = Modifier.width(100.dp),
                            enabled = true,
                        )
                    }
                }
            }
        }

        if (showSheet) {
            // Feuille « depuis la galerie ».
            androidx.compose.foundation.layout.Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(20.dp),
            ) {
                GlassCard(modifier = Modifier.fillMaxWidth(), fill = Color(0xCC1F0E2E)) {
                    Column(Modifier.padding(22.dp)) {
                        Text(
                            text = stringResource(R.string.gallery_title),
                            color = FennoRoColors.textPrimary,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = stringResource(R.string.gallery_body),
                            color = FennoRoColors.textSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Spacer(Modifier.height(16.dp))
                        SheetButton(
                            text = stringResource(R.string.back_to_capture),
                            tint = FennoRoColors.rose,
                            onClick = { showSheet = false },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = true,
                        )
                    }
                }
            }
        }

        // Avis de modération : au-dessus de tout.
        status?.takeIf { itStatus -> itStatus != "recognized" }?.let { waiting ->
            ModerationNotice(
                status = waiting,
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .padding(horizontal = 28.dp),
                onBack = onBack,
            )
        }
    }
}

/**
 * Example: ratio 2.0 × 1.25 in a 1..8 range gives 2.5, and 7.5 × 1.25 = 9.375 is held at 8.
 * coerceIn throws if min > max.
 */
fun clampedZoom(current: Float, factor: Float, min: Float, max: Float): Float =
    (current * factor).coerceIn(min, max)

/**
 * 1× when the camera allows it, otherwise the nearest limit, e.g. a range of 1.5..8 resets to 1.5.
 */
fun resetZoomTarget(min: Float, max: Float): Float = 1f.coerceIn(min, max)

/**
 * Locale.FRANCE uses a decimal comma, so 2.5 gives "2,5×".
 */
private fun zoomLabel(ratio: Float): String =
    String.format(Locale.FRANCE, "%.1f", ratio) + "\u00d7"

// Enregistre la photo dans les fichiers de l'app puis l'envoie à l'identification
// avec la position et les signaux des capteurs.
private fun takePhoto(
    context: Context,
    capture: ImageCapture?,
    location: PlayerLocation?,
    sampler: SensorSampler,
    onBusy: (Boolean) -> Unit,
    onResult: (IdentifyResult) -> Unit,
    onError: (String) -> Unit,
) {
    // Returns without calling onBusy, so the UI never enters the loading state when nothing is
    // bound.
    if (capture == null) return
    // Each name carries the current millisecond, so only two captures started in the same
    // millisecond share a file.
    val file = File(context.filesDir, "capture_" + System.currentTimeMillis() + ".jpg")
    val options = ImageCapture.OutputFileOptions.Builder(file).build()
    onBusy(true)
    capture.takePicture(
        options,
        ContextCompat.getMainExecutor(context),
        object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                // A failing sensor snapshot still lets the upload go ahead with default signals.
                val signals = runCatching { sampler.snapshot(file) }.getOrElse { CaptureSignals() }
                // Without a location the lat and lng parts are passed as null.
                FennoRoApi.instance.identify(
                    FennoRoApi.photoPart(file),
                    location?.let { FennoRoApi.plain(it.lat.toString()) },
                    location?.let { FennoRoApi.plain(it.lng.toString()) },
                    signals = FennoRoApi.plain(signals.toJson()),
                ).enqueue(object : Callback<IdentifyResult> {
                    override fun onResponse(call: Call<IdentifyResult>, response: Response<IdentifyResult>) {
                        // Busy is cleared before the result or error is delivered, on every path.
                        onBusy(false)
                        val body = response.body()
                        // A non-2xx reply or an empty body is reported with the HTTP status
                        // message.
                        if (response.isSuccessful && body != null) {
                            onResult(body)
                        } else {
                            onError.invoke(context.getString(R.string.err_capture, response.message()))
                        }
                    }

                    override fun onFailure(call: Call<IdentifyResult>, t: Throwable) {
                        onBusy(false)
                        onError.invoke(context.getString(R.string.err_capture, t.message))
                    }
                })
            }

            override fun onError(exc: ImageCaptureException) {
                onBusy(false)
                onError.invoke(context.getString(R.string.err_capture, exc.message))
            }
        },
    )
}

@Composable
private fun ModerationNotice(
    status: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // "pending" = en attente → rose.
    val tint = if (status == "pending") FennoRoColors.pink else FennoRoColors.rose
    // Any status other than "rejected" or "hidden", including the "LOADING" placeholder, gets the
    // pending wording.
    val title = when (status) {
        "rejected" -> stringResource(R.string.photo_rejected)
        "hidden" -> stringResource(R.string.photo_hidden)
        else -> stringResource(R.string.photo_pending)
    }
    val body = when (status) {
        "rejected" -> stringResource(R.string.photo_rejected_body)
        "hidden" -> stringResource(R.string.photo_hidden_body)
        else -> stringResource(R.string.photo_pending_body)
    }
    GlassCard(modifier = modifier, fill = FennoRoColors.card) {
        Column(Modifier.padding(16.dp)) {
            StatPill(title, tint, enabled = true)
            Spacer(Modifier.height(10.dp))
            Text(
                body,
                style = MaterialTheme.typography.bodySmall,
                color = FennoRoColors.textSecondary,
                lineHeight = 17.sp,
            )
            Spacer(Modifier.height(14.dp))
            SheetButton(
                text = stringResource(R.string.back_to_map),
                tint = tint,
                onClick = onBack,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
