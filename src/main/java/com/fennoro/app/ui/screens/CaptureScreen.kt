package com.fennoro.app.ui.screens

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.fennoro.app.R
import com.fennoro.app.api.FennoRoApi
import com.fennoro.app.data.CaptureConfirmResult
import com.fennoro.app.data.ContestRequest
import com.fennoro.app.data.ContestResponse
import com.fennoro.app.data.IdentifyResult
import com.fennoro.app.data.PlayerLocation
import com.fennoro.app.data.SensorSampler
import com.fennoro.app.data.Session
import com.fennoro.app.ui.AppViewModel
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.theme.FennoRoColors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Status value handed to ModerationNotice. PHOTO_PENDING is the one set on this screen, when the
 * server queues a confirmed photo.
 */
private const val PHOTO_REJECTED = "rejected"
private const val PHOTO_HIDDEN = "hidden"
private const val PHOTO_PENDING = "pending"

@Composable
fun CaptureScreen(
    session: Session,
    appViewModel: AppViewModel,
    location: PlayerLocation?,
    onFinished: () -> Unit
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // Remembered so one sampler lives for the whole screen. It runs only while the screen is
    // composed and is handed to takePhoto on each shot.
    val sampler = remember { SensorSampler(context) }
    DisposableEffect(Unit) {
        sampler.start()
        onDispose { sampler.stop() }
    }
    // Stays null until the camera provider is ready, and the shutter stays disabled while it is
    // null.
    var imageCapture by remember { mutableStateOf<ImageCapture?>(null) }
    var previewView by remember { mutableStateOf<PreviewView?>(null) }
    var busy by remember { mutableStateOf(false) }
    var identifyResult by remember { mutableStateOf<IdentifyResult?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var nameInput by remember { mutableStateOf("") }
    var lastPoints by remember { mutableStateOf<Int?>(null) }
    var moderationStatus by remember { mutableStateOf<String?>(null) }
    var contestConfirm by remember { mutableStateOf(false) }
    var contesting by remember { mutableStateOf(false) }
    var contestNotice by remember { mutableStateOf<String?>(null) }
    var camera by remember { mutableStateOf<Camera?>(null) }
    var zoomRatio by remember { mutableFloatStateOf(1f) }
    // Starts as the placeholder 1..1 until the first zoom state arrives, which keeps the zoom pill
    // hidden.
    var zoomRange by remember { mutableStateOf(1f..1f) }
    var focusMarker by remember { mutableStateOf<Offset?>(null) }
    var focusVisible by remember { mutableStateOf(false) }
    var focusTick by remember { mutableIntStateOf(0) }

    // Does nothing until a camera is bound. The zoom observer then updates zoomRatio back to 1.
    fun resetZoom() {
        camera?.cameraControl?.setZoomRatio(1f)
    }

    // Keyed on previewView, which the AndroidView factory publishes, so binding starts once the
    // view exists and runs again if the view or lifecycle owner changes.
    DisposableEffect(previewView, owner) {
        val pv = previewView
        // Before the factory has run there is nothing to bind. DisposableEffect still has to
        // return an onDispose.
        if (pv == null) {
            onDispose { }
        } else {
            val providerFuture = ProcessCameraProvider.getInstance(context)
            // Runs on the main executor because it writes Compose state and calls bindToLifecycle,
            // which must run on the main thread.
            providerFuture.addListener({
                val provider = providerFuture.get()
                val preview = Preview.Builder().build().also { it.setSurfaceProvider(pv.surfaceProvider) }
                // Favours shutter speed over image quality.
                val capture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .build()
                imageCapture = capture
                try {
                    // Clears use cases left from an earlier binding, such as a previous key of
                    // this effect, before binding the new preview and capture pair.
                    provider.unbindAll()
                    val bound = provider.bindToLifecycle(
                        owner,
                        CameraSelector.DEFAULT_BACK_CAMERA,
                        preview,
                        capture
                    )
                    camera = bound
                    // Observed with the owner's lifecycle. Every change refreshes both the label
                    // ratio and the range that decides whether the zoom pill shows.
                    bound.cameraInfo.zoomState.observe(owner) { state ->
                        zoomRatio = state.zoomRatio
                        zoomRange = state.minZoomRatio..state.maxZoomRatio
                    }
                } catch (e: IllegalArgumentException) {
                    // bindToLifecycle failures are split into two messages:
                    // IllegalArgumentException here, IllegalStateException below.
                    error = context.getString(R.string.error_camera_bind_failed)
                } catch (e: IllegalStateException) {
                    error = context.getString(R.string.error_camera_unavailable)
                }
            }, ContextCompat.getMainExecutor(context))

            onDispose {
                try {
                    // Any exception while unbinding is swallowed so disposal itself never throws.
                    providerFuture.get().unbindAll()
                } catch (e: Exception) {
                }
            }
        }
    }

    // Hide the focus reticle 1.1 s after the last tap-to-focus.
    LaunchedEffect(focusTick) {
        // The tick starts at 0, so the first composition never hides anything. Each tap changes
        // the key, which cancels the pending delay and starts a fresh one.
        if (focusTick != 0) {
            delay(1100)
            focusVisible = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(FennoRoColors.paper),
        contentAlignment = Alignment.TopStart
    ) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                PreviewView(ctx).apply {
                    // FILL_CENTER crops the preview to fill the view. meteringPointFactory
                    // accounts for that crop when mapping taps.
                    scaleType = PreviewView.ScaleType.FILL_CENTER
                    val scaleDetector = ScaleGestureDetector(
                        ctx,
                        object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                            override fun onScale(detector: ScaleGestureDetector): Boolean {
                                // Returns true even without a camera so the detector keeps
                                // consuming the gesture, and scaleFactor stays relative to the
                                // previous event.
                                val control = camera?.cameraControl ?: return true
                                val state =
                                    camera?.cameraInfo?.zoomState?.value ?: return true
                                // Scales the camera's current ratio and clamps it to its range.
                                // Example: ratio 2.0 times factor 1.1 gives 2.2, cut down to the
                                // maximum if that is lower.
                                val next = (state.zoomRatio * detector.scaleFactor)
                                    .coerceIn(state.minZoomRatio, state.maxZoomRatio)
                                control.setZoomRatio(next)
                                return true
                            }
                        }
                    )
                    val tapDetector = GestureDetector(
                        ctx,
                        object : GestureDetector.SimpleOnGestureListener() {
                            // Claiming ACTION_DOWN makes the touch listener return true, so the
                            // view receives the rest of the gesture and onSingleTapUp can fire.
                            override fun onDown(e: MotionEvent): Boolean = true

                            override fun onSingleTapUp(e: MotionEvent): Boolean {
                                val cam = camera ?: return false
                                if (!cam.cameraInfo.isFocusMeteringSupported) return false
                                // Rejects taps before layout, and taps outside the view, before a
                                // metering point is built from them.
                                if (width <= 0 || height <= 0) return false
                                if (e.x !in 0f..width.toFloat() || e.y !in 0f..height.toFloat()) {
                                    return false
                                }
                                // Converts view coordinates into a camera metering point, taking
                                // the preview's crop into account.
                                val point = meteringPointFactory.createPoint(e.x, e.y)
                                // Focuses and meters exposure at the tapped point. After 3 s the
                                // action is cancelled and the camera returns to its own focus and
                                // exposure.
                                val action = FocusMeteringAction
                                    .Builder(
                                        point,
                                        FocusMeteringAction.FLAG_AF or
                                            FocusMeteringAction.FLAG_AE
                                    )
                                    .setAutoCancelDuration(3, TimeUnit.SECONDS)
                                    .build()
                                cam.cameraControl.startFocusAndMetering(action)
                                // Report the tap as a click for accessibility.
                                performClick()
                                // Stored in view pixels. The reticle Canvas also fills the same
                                // Box, so the coordinates line up.
                                focusMarker = Offset(e.x, e.y)
                                focusVisible = true
                                focusTick++
                                return true
                            }
                        }
                    )
                    // The scale detector sees every event first. While a pinch is in progress the
                    // tap detector is skipped, so a two-finger zoom never triggers focus.
                    setOnTouchListener { _, event ->
                        val scaled = scaleDetector.onTouchEvent(event)
                        if (scaleDetector.isInProgress) {
                            scaled
                        } else {
                            tapDetector.onTouchEvent(event) || scaled
                        }
                    }
                    // Publishing the view re-keys the binding effect above, which starts the
                    // camera.
                    previewView = this
                }
            }
        )

        // A scrim darkens the top and bottom edges so the overlaid cards and shutter stay readable
        // over the preview.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0xCC0A0E1A), Color.Transparent, Color(0xCC0A0E1A))
                    )
                )
        )

        // Focus reticle: corners around the tapped point, a wider halo pass under a pink pass.
        val marker = focusMarker
        // Fades in quickly (90 ms) and out more slowly (260 ms).
        val reticleAlpha by animateFloatAsState(
            targetValue = if (focusVisible) 1f else 0f,
            animationSpec = tween(if (focusVisible) 90 else 260),
            label = "focusReticle"
        )
        // Stops drawing once the fade-out is effectively finished. The marker itself is kept and
        // is overwritten by the next tap.
        if (marker != null && reticleAlpha > 0.01f) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                val arm = 34.dp.toPx()
                val len = 13.dp.toPx()
                // Clamps the centre so the whole reticle stays on screen. coerceAtLeast keeps max
                // no smaller than min, since coerceIn throws otherwise. Example: arm 102 px at
                // density 3 on a 1080 px width gives cx in 102..978.
                val cx = marker.x.coerceIn(arm, (size.width - arm).coerceAtLeast(arm))
                val cy = marker.y.coerceIn(arm, (size.height - arm).coerceAtLeast(arm))
                val l = cx - arm
                val r = cx + arm
                val t = cy - arm
                val b = cy + arm
                // Each corner is two segments of length len that meet at the corner point. There
                // are eight segments for four corners.
                val corners = listOf(
                    Offset(l, t + len) to Offset(l, t),
                    Offset(l, t) to Offset(l + len, t),
                    Offset(r - len, t) to Offset(r, t),
                    Offset(r, t) to Offset(r, t + len),
                    Offset(l, b - len) to Offset(l, b),
                    Offset(l, b) to Offset(l + len, b),
                    Offset(r - len, b) to Offset(r, b),
                    Offset(r, b) to Offset(r, b - len)
                )
                // The wider, dimmer halo is drawn first so the thinner pink pass sits on top of
                // it.
                corners.forEach { (from, to) ->
                    drawLine(
                        color = FennoRoColors.border.copy(alpha = reticleAlpha * 0.75f),
                        start = from,
                        end = to,
                        strokeWidth = 4.dp.toPx(),
                        cap = StrokeCap.Square
                    )
                }
                corners.forEach { (from, to) ->
                    drawLine(
                        color = FennoRoColors.pink.copy(alpha = reticleAlpha),
                        start = from,
                        end = to,
                        strokeWidth = 2.dp.toPx(),
                        cap = StrokeCap.Square
                    )
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .imePadding()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                GlassCard {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = if (location != null && location.hasFix) {
                                stringResource(R.string.capture_gps_active)
                            } else {
                                stringResource(R.string.capture_gps_waiting)
                            },
                            color = if (location != null && location.hasFix) FennoRoColors.mint else FennoRoColors.pink,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
                Spacer(Modifier.width(8.dp))
                GlassCard {
                    Text(
                        text = stringResource(R.string.capture),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
                        color = FennoRoColors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
                // Shown only when the camera reports a real zoom range. The 0.01 margin ignores
                // float noise.
                if (zoomRange.endInclusive > zoomRange.start + 0.01f) {
                    Spacer(Modifier.weight(1f))
                    // Tapping the pill resets zoom to 1x.
                    GlassCard(
                        modifier = Modifier.clickable { resetZoom() }
                    ) {
                        Text(
                            text = zoomLabel(zoomRatio),
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                            color = if (zoomRatio > 1.02f) {
                                FennoRoColors.pinkDeep
                            } else {
                                FennoRoColors.textSecondary
                            },
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
            }

            Spacer(Modifier.weight(1f))

            // Copied to a local because delegated state properties cannot be smart-cast.
            val err = error
            if (err != null) {
                GlassCard(
                    modifier = Modifier.fillMaxWidth(),
                    color = FennoRoColors.cardHigh
                ) {
                    Text(err, modifier = Modifier.padding(14.dp), color = FennoRoColors.rose, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(12.dp))
            }

            val notice = contestNotice
            if (notice != null) {
                GlassCard(
                    modifier = Modifier.fillMaxWidth(),
                    color = FennoRoColors.card
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        StatPill(stringResource(R.string.contest_queued), FennoRoColors.mint, Modifier, true)
                        Spacer(Modifier.height(8.dp))
                        Text(notice, color = FennoRoColors.textSecondary, lineHeight = 17.sp, style = MaterialTheme.typography.bodySmall)
                    }
                }
                Spacer(Modifier.height(12.dp))
            }

            val result = identifyResult
            if (result != null) {
                val totalPoints = lastPoints
                ResultSheet(
                    result = result,
                    name = nameInput,
                    onName = { nameInput = it },
                    points = totalPoints,
                    busy = busy,
                    onNew = { contestConfirm = true },
                    onDiscard = {
                        result.pendingId?.let { pending ->
                            FennoRoApi.instance.confirm(
                                FennoRoApi.plain(pending),
                                FennoRoApi.plain("discard")
                            ).enqueue(noopConfirm())
                        }
                        identifyResult = null
                        lastPoints = null
                    },
                    onConfirm = { decisionValue ->
                        val pendingId = result.pendingId ?: return@ResultSheet
                        busy = true
                        val newName = if (decisionValue == "new") nameInput.ifBlank {
                            // A blank name falls back to the first suggested name, then to the
                            // default string. Decisions other than "new" send no name.
                            result.suggestedNames.firstOrNull() ?: context.getString(R.string.capture_default_cat_name)
                        } else {
                            null
                        }
                        val catId = result.match?.cat?.id
                        FennoRoApi.instance.confirm(
                            FennoRoApi.plain(pendingId),
                            FennoRoApi.plain(decisionValue),
                            newName?.let { FennoRoApi.plain(it) },
                            catId?.let { FennoRoApi.plain(it.toString()) }
                        ).enqueue(
                            object : Callback<CaptureConfirmResult> {
                                override fun onResponse(
                                    call: Call<CaptureConfirmResult>,
                                    response: Response<CaptureConfirmResult>
                                ) {
                                    // Busy is cleared first so every response path re-enables the
                                    // sheet.
                                    busy = false
                                    if (!response.isSuccessful) {
                                        // Any 4xx is reported to the view model as an auth
                                        // rejection, and the error with its code is still shown.
                                        if (response.code() in 400..499) {
                                            appViewModel.onAuthRejected(session)
                                        }
                                        error = context.getString(R.string.error_confirm_failed_with_code, response.code())
                                        return
                                    }
                                    val confirm = response.body()
                                    // A successful response clears the result and the name,
                                    // whether or not the photo was queued.
                                    identifyResult = null
                                    nameInput = ""
                                    lastPoints = null
                                    // A queued photo shows the pending moderation notice, and
                                    // onFinished waits until that notice is dismissed.
                                    if (confirm != null && confirm.queued) {
                                        moderationStatus = PHOTO_PENDING
                                        error = null
                                        return
                                    }
                                    // An unqueued confirm, or an empty body, ends the screen at
                                    // once.
                                    onFinished()
                                }

                                override fun onFailure(
                                    call: Call<CaptureConfirmResult>,
                                    t: Throwable
                                ) {
                                    busy = false
                                    // A transport failure shows the throwable's message, or the
                                    // generic string when it has none.
                                    error = t.message ?: context.getString(R.string.error_confirm_failed)
                                }
                            }
                        )
                    }
                )
                Spacer(Modifier.height(14.dp))
            }

            val ms = moderationStatus
            // While a moderation notice is shown it takes the shutter's place, so no new photo can
            // be taken.
            if (ms != null) {
                ModerationNotice(
                    status = ms,
                    onDone = {
                        moderationStatus = null
                        onFinished()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(bottom = 96.dp)
                )
            } else {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(bottom = 96.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Greyed out and not clickable while busy or before ImageCapture exists.
                    Box(
                        modifier = Modifier
                            .size(74.dp)
                            .clip(CircleShape)
                            .background(
                                if (busy || imageCapture == null) FennoRoColors.cardHigh else FennoRoColors.pink
                            )
                            .border(3.dp, FennoRoColors.textPrimary.copy(alpha = 0.85f), CircleShape)
                            .clickable(enabled = !busy && imageCapture != null) {
                                // Stale error and contest messages are cleared before a new shot.
                                error = null
                                contestNotice = null
                                // takePhoto drives the busy flag through onStart. A new result
                                // also resets any typed name.
                                takePhoto(
                                    context = context,
                                    imageCapture = imageCapture,
                                    location = location,
                                    sampler = sampler,
                                    onStart = { value -> busy = value },
                                    onResult = { value ->
                                        identifyResult = value
                                        nameInput = ""
                                    },
                                    onError = { value -> error = value }
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        if (busy) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                color = FennoRoColors.textPrimary,
                                strokeWidth = 2.5.dp
                            )
                        } else {
                            Icon(
                                imageVector = Icons.Filled.CameraAlt,
                                contentDescription = stringResource(R.string.capture),
                                modifier = Modifier.size(30.dp),
                                tint = FennoRoColors.border
                            )
                        }
                    }
                }
            }
        }

        if (contestConfirm) {
            // Read at composition time. The confirm button is disabled when this is blank, and
            // onClick checks again.
            val captureId = identifyResult?.captureId
            // While a contest request is in flight, outside taps and the cancel button are
            // ignored, so the dialog stays up until the response.
            AlertDialog(
                onDismissRequest = {
                    if (!contesting) {
                        contestConfirm = false
                    }
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            if (captureId.isNullOrBlank()) {
                                error = context.getString(R.string.contest_no_capture)
                                return@TextButton
                            }
                            contesting = true
                            error = null
                            FennoRoApi.instance.contest(ContestRequest(captureId)).enqueue(
                                object : Callback<ContestResponse> {
                                    override fun onResponse(
                                        call: Call<ContestResponse>,
                                        response: Response<ContestResponse>
                                    ) {
                                        // Cleared on every response so the dialog buttons
                                        // re-enable after a failure.
                                        contesting = false
                                        if (response.isSuccessful) {
                                            // On success the dialog closes and the result state is
                                            // dropped. The server's message is shown, or the
                                            // queued string when the body has none.
                                            contestConfirm = false
                                            identifyResult = null
                                            nameInput = ""
                                            lastPoints = null
                                            contestNotice = response.body()?.message
                                                ?: context.getString(R.string.contest_queued)
                                        } else {
                                            // The same 4xx handling as confirm: an auth rejection
                                            // plus the coded error, with the dialog left open.
                                            if (response.code() in 400..499) {
                                                appViewModel.onAuthRejected(session)
                                            }
                                            error = context.getString(R.string.error_contest_failed_with_code, response.code())
                                        }
                                    }

                                    override fun onFailure(
                                        call: Call<ContestResponse>,
                                        t: Throwable
                                    ) {
                                        contesting = false
                                        error = t.message ?: context.getString(R.string.error_contest_failed)
                                    }
                                }
                            )
                        },
                        enabled = !contesting && !captureId.isNullOrBlank(),
                        colors = ButtonDefaults.textButtonColors(
                            containerColor = FennoRoColors.pink,
                            contentColor = FennoRoColors.border
                        )
                    ) { Text(stringResource(R.string.capture_contest_yes)) }
                },
                dismissButton = {
                    TextButton(
                        onClick = { contestConfirm = false },
                        enabled = !contesting
                    ) { Text(stringResource(R.string.capture_contest_no)) }
                },
                title = { Text(stringResource(R.string.capture_contest_title)) },
                text = { Text(stringResource(R.string.capture_contest_text)) },
                shape = RoundedCornerShape(0.dp),
                containerColor = FennoRoColors.card
            )
        }
    }
}
