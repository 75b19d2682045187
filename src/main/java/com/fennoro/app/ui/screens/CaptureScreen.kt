/*
 * Runs the camera screen in two Compose variants built on CameraX: each binds a back-camera
 * preview and an ImageCapture to the lifecycle, takes a photo into app storage and sends it with
 * location and sensor signals to the identify call through takePhoto. The first CaptureScreen
 * keeps the whole result flow on screen: the identify result opens ResultSheet, whose buttons
 * discard, confirm or contest through FennoRoApi, and a pending photo status swaps the shutter for
 * ModerationNotice before onFinished. The second CaptureScreen only captures; it hands a
 * "recognized" result to its caller and shows any other status in ModerationNotice. Both variants
 * wait for the AndroidView factory to publish a PreviewView into state, which starts the binding
 * effect; the shutter works only after binding has set the capture use case. The zoom helpers,
 * SheetButton and the status mappers at the end are shared pieces.
 */
package com.fennoro.app.ui.screens

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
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
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.fennoro.app.R
import com.fennoro.app.api.FennoRoApi
import com.fennoro.app.data.CaptureSignals
import com.fennoro.app.data.ConfirmResult
import com.fennoro.app.data.ContestResult
import com.fennoro.app.data.IdentifyResult
import com.fennoro.app.data.PlayerLocation
import com.fennoro.app.data.SensorSampler
import com.fennoro.app.data.Session
import com.fennoro.app.ui.AppViewModel
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.components.percentText
import com.fennoro.app.ui.theme.FennoRoColors
import java.io.File
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * These strings are compared with ConfirmResult.photoStatus and with the status handed to
 * ModerationNotice, so they must match the values the confirm call returns.
 */
private const val PHOTO_REJECTED = "rejected"
private const val PHOTO_HIDDEN = "hidden"
private const val PHOTO_PENDING = "pending"

/**
 * Moves through shutter, then takePhoto, then identifyResult, then ResultSheet, then one of
 * confirm, discard or contest. busy, error and contestNotice carry the progress and messages
 * between these steps, and onFinished is reached after a non-pending confirm or from the
 * moderation notice's back button.
 */
@Composable
fun CaptureScreen(
    session: Session,
    appViewModel: AppViewModel,
    location: PlayerLocation?,
    onFinished: () -> Unit
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // The sampler is remembered so one instance lives across recompositions. The DisposableEffect
    // below keeps it running for as long as the screen is composed, so takePhoto can snapshot live
    // sensor values.
    val sampler = remember { SensorSampler(context) }
    DisposableEffect(Unit) {
        sampler.start()
        onDispose { sampler.stop() }
    }
    // Stays null until the provider listener builds the capture use case; the shutter is disabled
    // and greyed while it is null.
    var imageCapture by remember { mutableStateOf<ImageCapture?>(null) }
    var previewView by remember { mutableStateOf<PreviewView?>(null) }
    // Set through takePhoto's onBusy and around the confirm request; while true it disables the
    // shutter and the sheet's buttons and shows the spinner.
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
    // Mirrored from the bound camera's zoomState. The range starts at 1..1, so the zoom chip stays
    // hidden until the camera reports a wider range.
    var zoomRatio by remember { mutableFloatStateOf(1f) }
    var zoomRange by remember { mutableStateOf(1f..1f) }
    // A tap sets all three: the marker position, visibility for the fade, and a tick whose change
    // restarts the hide timer, so repeated taps keep the reticle up.
    var focusMarker by remember { mutableStateOf<Offset?>(null) }
    var focusVisible by remember { mutableStateOf(false) }
    var focusTick by remember { mutableIntStateOf(0) }

    // Asks for 1× directly from the ratio the chip shows, without clamping to the reported range;
    // does nothing while no camera is bound.
    fun resetZoom() {
        camera?.cameraControl?.setZoomRatio(1f)
    }

    // Keyed on the PreviewView and the lifecycle owner, so binding starts once the factory
    // publishes the view. If either key changes, onDispose runs first and the effect binds again.
    DisposableEffect(previewView, owner) {
        val pv = previewView
        if (pv == null) {
            // With no view there is nothing to bind, but DisposableEffect still needs a
            // DisposeResult, so an empty one is returned.
            onDispose { }
        } else {
            // getInstance returns a future. Its listener runs on the main executor, so the state
            // writes and bindToLifecycle below happen on the main thread.
            val providerFuture = ProcessCameraProvider.getInstance(context)
            // Set by onDispose, so a provider that resolves after teardown binds nothing.
            var disposed = false
            providerFuture.addListener({
                if (disposed) return@addListener
                // The listener runs only after the future has completed, so get() returns at once
                // here instead of waiting.
                val provider = providerFuture.get()
                val preview = Preview.Builder().build().also { it.setSurfaceProvider(pv.surfaceProvider) }
                val capture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .build()
                imageCapture = capture
                try {
                    // Clearing earlier bindings first stops use cases from a previous effect run
                    // from stacking on the same provider alongside the new preview and capture.
                    provider.unbindAll()
                    val bound = provider.bindToLifecycle(
                        owner,
                        CameraSelector.DEFAULT_BACK_CAMERA,
                        preview,
                        capture
                    )
                    camera = bound
                    // The observer is tied to owner's lifecycle. Each zoom state updates the
                    // chip's ratio and range; pinches and resets change the camera, and the chip
                    // follows through this path.
                    bound.cameraInfo.zoomState.observe(owner) { state ->
                        zoomRatio = state.zoomRatio
                        zoomRange = state.minZoomRatio..state.maxZoomRatio
                    }
                } catch (e: IllegalArgumentException) {
                    // Binding failures become an on-screen message instead of a crash, with a
                    // different string for each of the two exception types.
                    error = context.getString(R.string.error_camera_bind_failed)
                } catch (e: IllegalStateException) {
                    error = context.getString(R.string.error_camera_unavailable)
                }
            }, ContextCompat.getMainExecutor(context))

            onDispose {
                disposed = true
                try {
                    // Teardown unbinds everything from the provider. Any exception from the future
                    // or from unbindAll is dropped, so disposing never throws.
                    providerFuture.get().unbindAll()
                } catch (e: Exception) {
                }
            }
        }
    }

    // Hide the focus reticle 1.1 s after the last tap-to-focus.
    LaunchedEffect(focusTick) {
        // The tick starts at 0, so the first composition does not schedule a hide. Each later tick
        // cancels the running delay, because the effect restarts when its key changes.
        if (focusTick != 0) {
            delay(1100)
            focusVisible = false
        }
    }

    // Children stack in order: camera preview, gradient scrim, focus reticle, controls column, and
    // the contest dialog last on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(FennoRoColors.paper),
        contentAlignment = Alignment.TopStart
    ) {
        // The factory runs once per view. Pinch and tap are read by an Android touch listener on
        // the PreviewView, not by Compose pointer input.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                PreviewView(ctx).apply {
                    // FILL_CENTER crops the preview to fill the view. The view's own
                    // meteringPointFactory, used for taps below, maps points through that crop.
                    scaleType = PreviewView.ScaleType.FILL_CENTER
                    val scaleDetector = ScaleGestureDetector(
                        ctx,
                        object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                            // Multiplies the current ratio by the detector's step factor and
                            // clamps the result. For example, 2.0 × 1.1 gives 2.2, and 7.5 × 1.1 =
                            // 8.25 is held at a max of 8.0. Returning true marks the step as
                            // handled, so the next scaleFactor is measured from this point.
                            override fun onScale(detector: ScaleGestureDetector): Boolean {
                                // Returning true while no camera is bound still consumes the
                                // pinch, so no factor builds up for a later binding.
                                val control = camera?.cameraControl ?: return true
                                val state =
                                    camera?.cameraInfo?.zoomState?.value ?: return true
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
                            // Claiming the down event is what lets GestureDetector follow the
                            // gesture through to onSingleTapUp.
                            override fun onDown(e: MotionEvent): Boolean = true

                            override fun onSingleTapUp(e: MotionEvent): Boolean {
                                val cam = camera ?: return false
                                // Rejects taps while the view has no size, or when the point lies
                                // outside it, before a metering point is built from the
                                // coordinates.
                                if (width <= 0 || height <= 0) return false
                                if (e.x !in 0f..width.toFloat() || e.y !in 0f..height.toFloat()) {
                                    return false
                                }
                                // Turns the view-space tap into a metering point in the camera's
                                // coordinate space.
                                val point = meteringPointFactory.createPoint(e.x, e.y)
                                // Both autofocus and auto-exposure are metered at the point. After
                                // 3 seconds the action is cancelled and the camera goes back to
                                // its default metering.
                                val action = FocusMeteringAction
                                    .Builder(
                                        point,
                                        FocusMeteringAction.FLAG_AF or
                                            FocusMeteringAction.FLAG_AE
                                    )
                                    .setAutoCancelDuration(3, TimeUnit.SECONDS)
                                    .build()
                                // If the camera cannot meter this action, the tap returns early,
                                // before any reticle state is set, so no marker appears for focus
                                // that never started.
                                if (!cam.cameraInfo.isFocusMeteringSupported(action)) return false
                                cam.cameraControl.startFocusAndMetering(action)
                                // Report the tap as a click for accessibility.
                                performClick()
                                // The reticle is placed only after focus was requested, at the raw
                                // tap position; the Canvas clamps it later.
                                focusMarker = Offset(e.x, e.y)
                                focusVisible = true
                                focusTick++
                                return true
                            }
                        }
                    )
                    // Every event goes to the scale detector first. While a pinch is in progress
                    // the tap detector is skipped, so two-finger moves are not read as taps.
                    // Otherwise the event counts as consumed if either detector took it.
                    setOnTouchListener { _, event ->
                        val scaled = scaleDetector.onTouchEvent(event)
                        if (scaleDetector.isInProgress) {
                            scaled
                        } else {
                            tapDetector.onTouchEvent(event) || scaled
                        }
                    }
                    // Publishing the view into state recomposes and starts the binding effect
                    // keyed on previewView.
                    previewView = this
                }
            }
        )

        // A vertical gradient darkens the top and bottom edges and leaves the middle clear, so the
        // overlaid chips and controls stay readable over the live image.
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
        // Fades in over 90 ms and out over 260 ms. Hiding only flips focusVisible, so the marker
        // position stays set while the fade-out runs.
        val reticleAlpha by animateFloatAsState(
            targetValue = if (focusVisible) 1f else 0f,
            animationSpec = tween(if (focusVisible) 90 else 260),
            label = "focusReticle"
        )
        // Once alpha falls to 0.01 or below, the Canvas leaves composition instead of drawing an
        // invisible reticle.
        if (marker != null && reticleAlpha > 0.01f) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // arm is half the side of the reticle square and len is the length of each corner
                // stroke, both turned into pixels for the current density.
                val arm = 34.dp.toPx()
                val len = 13.dp.toPx()
                // Clamps the centre so the whole square stays on screen. At 3× density arm is 102
                // px, so a tap at x = 20 is drawn at x = 102. coerceAtLeast keeps the upper bound
                // no lower than the lower one when the view is narrower than two arms, because
                // coerceIn throws when max < min.
                val cx = marker.x.coerceIn(arm, (size.width - arm).coerceAtLeast(arm))
                val cy = marker.y.coerceIn(arm, (size.height - arm).coerceAtLeast(arm))
                val l = cx - arm
                val r = cx + arm
                val t = cy - arm
                val b = cy + arm
                // Two segments per corner, eight in all, each pair forming an L that points into
                // the square.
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
                // Both passes scale their colour by reticleAlpha, so the halo and the pink strokes
                // fade together.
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

        // imePadding lifts the sheet and shutter above the keyboard while the name field has
        // focus.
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
                        // The chip reads active only when a location is present and reports a fix.
                        // A null location and a location without a fix both show the waiting text
                        // in pink.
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
                // The zoom chip appears only when max exceeds min by more than 0.01. That hides it
                // before binding, while the range is 1..1, and on cameras without zoom. Tapping it
                // calls resetZoom.
                if (zoomRange.endInclusive > zoomRange.start + 0.01f) {
                    Spacer(Modifier.weight(1f))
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

            // This weighted spacer takes the free height and pushes the messages, the sheet and
            // the shutter row to the bottom.
            Spacer(Modifier.weight(1f))

            // Copies the delegated state into a local so the null check smart-casts for the Text
            // below.
            val err = error
            if (err != null) {
                GlassCard(
                    modifier = Modifier.fillMaxWidth(),
                    tint = FennoRoColors.cardHigh
                ) {
                    Text(err, modifier = Modifier.padding(14.dp), color = FennoRoColors.rose, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(12.dp))
            }

            // Set after a successful contest and cleared when the shutter is pressed again.
            val notice = contestNotice
            if (notice != null) {
                GlassCard(
                    modifier = Modifier.fillMaxWidth(),
                    tint = FennoRoColors.card
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        StatPill(stringResource(R.string.contest_queued), FennoRoColors.mint, Modifier, true)
                        Spacer(Modifier.height(8.dp))
                        Text(notice, color = FennoRoColors.textSecondary, lineHeight = 17.sp, style = MaterialTheme.typography.bodySmall)
                    }
                }
                Spacer(Modifier.height(12.dp))
            }

            // The sheet shows while identifyResult is non-null. Discard, a successful confirm and
            // a successful contest each set it back to null.
            val result = identifyResult
            if (result != null) {
                val totalPoints = lastPoints
                // Discard fires a "discard" confirm for the pending id and ignores the outcome
                // through noopConfirm; it clears the sheet at once without waiting. Confirm does
                // nothing without a pendingId. It sends a name only for the "new" decision, and
                // sends the matched cat's id whenever the result has one.
                ResultSheet(
                    result = result,
                    nameInput = nameInput,
                    onNameChange = { nameInput = it },
                    points = totalPoints,
                    busy = busy,
                    onContest = { contestConfirm = true },
                    onCancel = {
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
                            // A blank name falls back to the first suggestion, then to the default
                            // string. For example, a blank field with suggestions ["Milo",
                            // "Pixel"] sends "Milo", and a blank field with no suggestions sends
                            // the default name.
                            result.suggestedNames.firstOrNull() ?: context.getString(R.string.capture_default_cat_name)
                        } else {
                            // Decisions other than "new" send no name part, because newName?.let
                            // below yields null.
                            null
                        }
                        val catId = result.match?.cat?.id
                        FennoRoApi.instance.confirm(
                            FennoRoApi.plain(pendingId),
                            FennoRoApi.plain(decisionValue),
                            newName?.let { FennoRoApi.plain(it) },
                            catId?.let { FennoRoApi.plain(it.toString()) }
                        ).enqueue(
                            object : Callback<ConfirmResult> {
                                // Retrofit delivers callbacks on Android's main thread by default,
                                // which is what lets these callbacks write Compose state directly.
                                override fun onResponse(
                                    call: Call<ConfirmResult>,
                                    response: Response<ConfirmResult>
                                ) {
                                    // busy is cleared before any branch, so every response
                                    // re-enables the sheet and the shutter.
                                    busy = false
                                    if (!response.isSuccessful) {
                                        // Any 4xx response is passed to onAuthRejected together
                                        // with the session. In every failure case the sheet stays
                                        // open and an error with the status code is shown.
                                        if (response.code() in 400..499) {
                                            appViewModel.onAuthRejected(session)
                                        }
                                        error = context.getString(R.string.error_confirm_failed_with_code, response.code())
                                        return
                                    }
                                    // On success the sheet, name and points are reset before the
                                    // photo status is checked, so the sheet closes whichever
                                    // branch follows.
                                    val confirm = response.body()
                                    identifyResult = null
                                    nameInput = ""
                                    lastPoints = null
                                    // A pending photo keeps the player on this screen: the
                                    // moderation notice replaces the shutter row, and onFinished
                                    // waits for its back button. Any other status, or a missing
                                    // body, finishes at once.
                                    if (confirm != null && confirm.photoStatus == PHOTO_PENDING) {
                                        moderationStatus = PHOTO_PENDING
                                        error = null
                                        return
                                    }
                                    onFinished()
                                }

                                override fun onFailure(
                                    call: Call<ConfirmResult>,
                                    t: Throwable
                                ) {
                                    // A transport failure keeps the sheet open so the player can
                                    // try again; the throwable's message is used when it has one.
                                    busy = false
                                    error = t.message ?: context.getString(R.string.error_confirm_failed)
                                }
                            }
                        )
                    }
                )
                Spacer(Modifier.height(14.dp))
            }

            val ms = moderationStatus
            // While a moderation status is set, the notice takes the shutter row's place, so no
            // new capture can start until the player leaves through its back button.
            if (ms != null) {
                ModerationNotice(
                    status = ms,
                    onBack = {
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
                    // The shutter greys out and ignores clicks while a request runs or before the
                    // capture use case exists.
                    Box(
                        modifier = Modifier
                            .size(74.dp)
                            .clip(CircleShape)
                            .background(
                                if (busy || imageCapture == null) FennoRoColors.cardHigh else FennoRoColors.pink
                            )
                            .border(3.dp, FennoRoColors.textPrimary.copy(alpha = 0.85f), CircleShape)
                            .clickable(enabled = !busy && imageCapture != null) {
                                // Clears the previous error and contest notice so they do not
                                // linger over the new attempt.
                                error = null
                                contestNotice = null
                                // The new result also clears nameInput, so a name typed for an
                                // earlier cat does not carry over.
                                takePhoto(
                                    context = context,
                                    capture = imageCapture,
                                    location = location,
                                    sampler = sampler,
                                    onBusy = { value -> busy = value },
                                    onResult = { value ->
                                        identifyResult = value
                                        nameInput = ""
                                    },
                                    onError = { value -> error = value }
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The spinner replaces the camera icon for as long as busy is true, which
                        // covers both the capture and the confirm request.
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
            // Read at composition from the result currently shown. A null or blank id disables the
            // confirm button.
            val captureId = identifyResult?.captureId
            AlertDialog(
                onDismissRequest = {
                    if (!contesting) {
                        // The dialog cannot be dismissed while the contest request is in flight,
                        // so its outcome always lands on an open dialog.
                        contestConfirm = false
                    }
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            if (captureId.isNullOrBlank()) {
                                // Repeats the enabled check, so a click that arrives with no
                                // capture id gives an error instead of a request.
                                error = context.getString(R.string.contest_no_capture)
                                return@TextButton
                            }
                            contesting = true
                            error = null
                            FennoRoApi.instance.contest(FennoRoApi.plain(captureId)).enqueue(
                                object : Callback<ContestResult> {
                                    override fun onResponse(
                                        call: Call<ContestResult>,
                                        response: Response<ContestResult>
                                    ) {
                                        // contesting is cleared on every response, which
                                        // re-enables both dialog buttons.
                                        contesting = false
                                        if (response.isSuccessful) {
                                            // Success closes the dialog and the sheet, and shows
                                            // the server's message in the notice card or the
                                            // default queued text when the body has none.
                                            contestConfirm = false
                                            identifyResult = null
                                            nameInput = ""
                                            lastPoints = null
                                            contestNotice = response.body()?.message
                                                ?: context.getString(R.string.contest_queued)
                                        } else {
                                            // Same handling as confirm: a 4xx goes to
                                            // onAuthRejected with the session, and the dialog
                                            // stays open with an error carrying the code.
                                            if (response.code() in 400..499) {
                                                appViewModel.onAuthRejected(session)
                                            }
                                            error = context.getString(R.string.error_contest_failed_with_code, response.code())
                                        }
                                    }

                                    override fun onFailure(
                                        call: Call<ContestResult>,
                                        t: Throwable
                                    ) {
                                        // A transport failure leaves the dialog open so the
                                        // contest can be retried.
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

/**
 * Capture-only variant. It binds the camera, takes the photo through takePhoto and passes only
 * "recognized" results to onResult; any other status, including the "LOADING" set while a request
 * runs, raises ModerationNotice. Errors show in a message card whose button calls onBack. The
 * sensor sampler comes from the caller and is not started or stopped here.
 */
@Composable
fun CaptureScreen(
    location: PlayerLocation?,
    sensorSampler: SensorSampler,
    onBack: () -> Unit,
    onResult: (IdentifyResult?) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Set only after bindToLifecycle succeeds, so takePhoto returns early when binding failed.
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
    // Holds the camera's linear zoom, 0 to 1, not a ratio; CameraControls shows it as a
    // percentage, so 0.25 is passed as 25.
    var zoom by remember { mutableFloatStateOf(1f) }
    // Null before binding and again after dispose. CameraControls hides its zoom buttons while it
    // is null.
    var zoomRange by remember { mutableStateOf<ClosedFloatingPointRange<Float>?>(null) }

    // Réticule de mise au point : point (en pixels de la vue) + clé qui relance l'animation.
    var focusPoint by remember { mutableStateOf<Offset?>(null) }

    // Avis de modération.
    var showNotice by remember { mutableStateOf(true) }
    var focusKey by remember { mutableIntStateOf(0) }

    // Facteur < 1 dézoome ; le résultat reste dans la plage de la caméra.
    fun zoomBy(factor: Float) {
        // Reads the live zoom state on every call and does nothing before a camera is bound or
        // before it has reported a state.
        val state = camera?.cameraInfo?.zoomState?.value ?: return
        camera?.cameraControl?.setZoomRatio(
            clampedZoom(state.zoomRatio, factor, state.minZoomRatio, state.maxZoomRatio),
        )
    }

    fun resetZoom() {
        val info = camera?.cameraInfo?.zoomState?.value ?: return
        // Targets 1× clamped into the camera's range, so a camera whose minimum ratio is 2.0
        // resets to 2.0.
        camera?.cameraControl?.setZoomRatio(resetZoomTarget(info.minZoomRatio, info.maxZoomRatio))
    }

    DisposableEffect(previewView, lifecycleOwner) {
        // Without a view the effect only returns an empty DisposeResult. Once the factory or
        // update publishes the view, the key changes and binding starts.
        val store = previewView ?: return@DisposableEffect onDispose { }
        val appContext = context.applicationContext
        // The provider is requested with the application context, while the listener runs on the
        // main executor of the composition's context.
        val providerFuture = ProcessCameraProvider.getInstance(appContext)
        val executor = ContextCompat.getMainExecutor(context)
        // Assigned inside the listener; onDispose unbinds through it only once it is set.
        var provider: ProcessCameraProvider? = null
        providerFuture.addListener({
            try {
                provider = providerFuture.get()
                // PERFORMANCE mode is set before the preview takes this view's surface provider on
                // the next lines, so the view can pick its SurfaceView-based path where the device
                // supports it.
                store.implementationMode = PreviewView.ImplementationMode.PERFORMANCE
                val selector = CameraSelector.DEFAULT_BACK_CAMERA
                val preview = Preview.Builder().build().also { it.setSurfaceProvider(store.surfaceProvider) }
                // Uses CameraX's default capture mode, unlike the latency-minimizing mode of the
                // first variant.
                val imageCapture = ImageCapture.Builder().build()
                // Preview and capture are bound together as one group; the annotation silences the
                // deprecation warning raised here.
                @Suppress("DEPRECATION")
                val useCaseGroup = UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(imageCapture)
                    .build()
                try {
                    // Earlier bindings are cleared first, so rebinding after a key change does not
                    // add a second preview and capture.
                    provider!!.unbindAll()
                    camera = provider!!.bindToLifecycle(
                        lifecycleOwner,
                        selector,
                        useCaseGroup,
                    )
                    capture = imageCapture
                    // Each zoom state updates the percentage label and the range that makes the
                    // zoom buttons appear.
                    camera?.cameraInfo?.zoomState?.observe(lifecycleOwner) { state ->
                        zoom = state.linearZoom
                        zoomRange = state.minZoomRatio..state.maxZoomRatio
                    }
                } catch (e: IllegalArgumentException) {
                    // Every binding failure shows its exception text in the message card through
                    // err_capture.
                    message = context.getString(R.string.err_capture, e.message.orEmpty())
                } catch (e: Exception) {
                    message = context.getString(R.string.err_capture, e.message.orEmpty())
                }
            } catch (e: ExecutionException) {
                // ExecutionException comes from providerFuture.get() when the provider failed to
                // initialize; it goes to the same message path.
                message = context.getString(R.string.err_capture, e.message.orEmpty())
            } catch (e: Exception) {
                message = context.getString(R.string.err_capture, e.message.orEmpty())
            }
        }, executor)
        // Resets camera, capture and zoom state so the controls hide zoom and the shutter does
        // nothing until a new binding completes.
        onDispose {
            provider?.unbindAll()
            camera = null
            capture = null
            zoom = 1f
            zoomRange = null
        }
    }

    Box(Modifier.fillMaxSize()) {
        // Here tap-to-focus uses Compose pointerInput on the AndroidView. The block is keyed on
        // camera, so it restarts with the new instance after each bind.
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
                            // The builder's default flags meter AF, AE and AWB together at the
                            // point.
                            control.startFocusAndMetering(
                                FocusMeteringAction.Builder(point).build(),
                            )
                        }
                    })
                },
            factory = { ctx ->
                PreviewView(ctx).apply {
                    // The view is published from both factory and update, so the binding effect
                    // sees the current PreviewView.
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
            // Plus and minus use reciprocal factors, 1.25 and 0.8, so the steps cancel out; the
            // grid button only toggles the overlay.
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
                                // Starting a capture clears the error, label and message and sets
                                // status to "LOADING". Because that value is not "recognized", the
                                // moderation notice at the end shows with its default, pending
                                // texts until a result replaces it.
                                error = null
                                status = "LOADING"
                                statusLabel = null
                                message = null
                            }
                        },
                        onResult = { result ->
                            lastResult = result
                            status = result.status
                            statusLabel = null
                            error = null
                            if (result.status == "recognized") {
                                // Only a "recognized" result records how many top entries came
                                // back and reaches the caller. Other statuses stay in status and
                                // raise the moderation notice.
                                count = result.top.size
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

        // Rule-of-thirds grid: on a 1080 px wide view the vertical lines fall at x = 360 and x =
        // 720, and the horizontal lines likewise at one and two thirds of the height.
        if (showGrid) {
            Canvas(Modifier.matchParentSize()) {
                val color = FennoRoColors.pink.copy(alpha = 0.28f)
                val width = size.width
                val height = size.height
                drawLine(color, Offset(width / 3f, 0f), Offset(width / 3f, height), strokeWidth = 1f)
                drawLine(color, Offset(2f * width / 3f, 0f), Offset(2f * width / 3f, height), strokeWidth = 1f)
                drawLine(color, Offset(0f, height / 3f), Offset(width, height / 3f), strokeWidth = 1f)
                drawLine(color, Offset(0f, 2f * height / 3f), Offset(width, 2f * height / 3f), strokeWidth = 1f)
            }
        }

        // Shown for capture and binding errors. Continue clears the message and leaves through
        // onBack instead of retrying.
        message?.let { text ->
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(bottom = 140.dp),
            ) {
                GlassCard(modifier = Modifier.fillMaxWidth(), tint = Color(0xCC1F0E2E)) {
                    Row(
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
                        // The button keeps a fixed 100 dp width while the weighted column takes
                        // the rest of the row for the text.
                        SheetButton(
                            text = stringResource(R.string.continue_btn),
                            color = FennoRoColors.rose,
                            onClick = { message = null; onBack() },
                            modifier = Modifier.width(100.dp),
                            enabled = true,
                        )
                    }
                }
            }
        }

        // The gallery sheet only shows text and a way back; nothing here reads from the gallery.
        if (showSheet) {
            // Feuille « depuis la galerie ».
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(20.dp),
            ) {
                GlassCard(modifier = Modifier.fillMaxWidth(), tint = Color(0xCC1F0E2E)) {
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
                            color = FennoRoColors.rose,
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

/** Bottom bar of the camera: back, gallery sheet, zoom out / reset / in, grid and the shutter. */
@Composable
private fun CameraControls(
    busy: Boolean,
    zoom: Float,
    zoomRange: ClosedFloatingPointRange<Float>?,
    onBack: () -> Unit,
    onGallery: () -> Unit,
    onPlus: () -> Unit,
    onMinus: () -> Unit,
    onReset: () -> Unit,
    onGrid: () -> Unit,
    onCapture: () -> Unit,
) {
    // SpaceBetween spreads the buttons across the row. The three zoom buttons join the middle only
    // when a range is known, so the row holds four or seven buttons.
    Row(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SheetButton(stringResource(R.string.back_to_map), FennoRoColors.rose, onBack, Modifier.width(64.dp))
        SheetButton(stringResource(R.string.gallery_title), FennoRoColors.lilac, onGallery, Modifier.width(64.dp))
        // The zoom buttons show only once the camera reports a range.
        if (zoomRange != null) {
            // Plus and minus are disabled while busy. The centre reset button keeps its default
            // enabled state.
            SheetButton("−", FennoRoColors.mint, onMinus, Modifier.width(36.dp), enabled = !busy)
            // Shows zoom × 100 truncated to an int, so a linear zoom of 0.437 becomes 43.
            SheetButton(percentText((zoom * 100).toInt()), FennoRoColors.mint, onReset, Modifier.width(64.dp))
            SheetButton("+", FennoRoColors.mint, onPlus, Modifier.width(36.dp), enabled = !busy)
        }
        SheetButton("#", FennoRoColors.lilac, onGrid, Modifier.width(36.dp))
        SheetButton(stringResource(R.string.capture), FennoRoColors.pink, onCapture, Modifier.width(84.dp), enabled = !busy)
    }
}

/** Multiplies the bound camera's zoom by [factor] within its range. */
internal fun zoomBy(cameraState: MutableState<Camera?>, factor: Float) {
    // Same clamping as the local zoomBy, but reads the camera from a MutableState holder instead
    // of a captured variable; it returns early while no camera or zoom state exists.
    val camera = cameraState.value ?: return
    val state = camera.cameraInfo.zoomState.value ?: return
    camera.cameraControl.setZoomRatio(clampedZoom(state.zoomRatio, factor, state.minZoomRatio, state.maxZoomRatio))
}

/** Back to 1× (or the nearest limit) on the bound camera. */
internal fun resetZoom(cameraState: MutableState<Camera?>) {
    // Like the local resetZoom in the second variant, it targets 1× clamped into the reported
    // range.
    val camera = cameraState.value ?: return
    val state = camera.cameraInfo.zoomState.value ?: return
    camera.cameraControl.setZoomRatio(resetZoomTarget(state.minZoomRatio, state.maxZoomRatio))
}

/**
 * Kotlin's coerceIn throws when min > max, so callers pass the camera's own range. For example,
 * current 4.0 with factor 1.25 on range 1..4 stays 4.0.
 */
fun clampedZoom(current: Float, factor: Float, min: Float, max: Float): Float =
    (current * factor).coerceIn(min, max)

/**
 * Returns 1 when it lies inside the range. For min 0.6 and max 10 that gives 1.0; for min 2 and
 * max 8 it gives 2.0.
 */
fun resetZoomTarget(min: Float, max: Float): Float = 1f.coerceIn(min, max)

/**
 * Uses the French locale, so the decimal separator is a comma: 2.5 becomes "2,5" followed by the
 * multiplication sign, and 1.04 rounds to "1,0".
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
    // With no capture use case this returns without calling onBusy, so the screen's state does not
    // change.
    if (capture == null) return
    // The current time in milliseconds names the file, so each capture writes a new JPEG in the
    // app's private files directory.
    val file = File(context.filesDir, "capture_" + System.currentTimeMillis() + ".jpg")
    val options = ImageCapture.OutputFileOptions.Builder(file).build()
    // busy is raised before the capture starts. onError below lowers it after a failed capture;
    // after a successful save, onBusy is handed to IdentifyCallback.
    onBusy(true)
    capture.takePicture(
        options,
        ContextCompat.getMainExecutor(context),
        object : ImageCapture.OnImageSavedCallback {
            // Runs on the main executor after the JPEG is written. The sensor snapshot is taken
            // for that file, and any exception falls back to empty CaptureSignals so the upload
            // still goes out.
            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                val signals = runCatching { sampler.snapshot(file) }.getOrElse { CaptureSignals() }
                // Sends the photo as a multipart part, latitude and longitude only when a location
                // exists, and the signals as a JSON text part. A null result reaches onResult as
                // nothing, because of result?.let.
                FennoRoApi.instance.identify(
                    FennoRoApi.photoPart(file),
                    location?.let { FennoRoApi.plain(it.lat.toString()) },
                    location?.let { FennoRoApi.plain(it.lng.toString()) },
                    captureSignals = FennoRoApi.plain(signals.toJson()),
                ).enqueue(IdentifyCallback(onBusy, onError, context) { result -> result?.let(onResult) })
            }

            override fun onError(exc: ImageCaptureException) {
                // A failed capture lowers busy and reports the CameraX message through the
                // err_capture string.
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
    val tint = if (status == PHOTO_PENDING) FennoRoColors.pink else FennoRoColors.rose
    // Rejected and hidden get their own title and body. Every other value, pending or not, falls
    // through to the pending texts, while only PHOTO_PENDING itself gets the pink tint.
    val title = when (status) {
        PHOTO_REJECTED -> stringResource(R.string.photo_rejected)
        PHOTO_HIDDEN -> stringResource(R.string.photo_hidden)
        else -> stringResource(R.string.photo_pending)
    }
    val body = when (status) {
        PHOTO_REJECTED -> stringResource(R.string.photo_rejected_body)
        PHOTO_HIDDEN -> stringResource(R.string.photo_hidden_body)
        else -> stringResource(R.string.photo_pending_body)
    }
    // The back button reuses the tint, so pending notices get a pink button and every other status
    // a rose one.
    GlassCard(modifier = modifier, tint = FennoRoColors.card) {
        Column(Modifier.padding(16.dp)) {
            StatPill(title, tint, filled = true)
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
                color = tint,
                onClick = onBack,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

// ─── 面板按钮 ─────────────────────────────────────────────────────────────────

@Composable
private fun SheetButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Disabled buttons mute the text and drop the background alpha from 0.18 to 0.07, so the same
    // colour reads as greyed out.
    val textColor = if (enabled) FennoRoColors.border else FennoRoColors.textMuted

    // The height is fixed at 44 dp; width comes from the caller's modifier, either a fixed width
    // or a row weight.
    Box(
        modifier
            .height(44.dp)
            .clip(RoundedCornerShape(0.dp))
            .background(color.copy(if (enabled) 0.18f else 0.07f))
            .clickable(enabled = enabled) { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = textColor,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
    }
}

// ─── 辅助函数 ─────────────────────────────────────────────────────────────────

@Composable
private fun statusLabel(status: String): String =
    when (status) {
        "match" -> stringResource(R.string.capture_status_match)
        "new" -> stringResource(R.string.capture_status_new)
        "not_cat" -> stringResource(R.string.capture_status_not_cat)
        "uncertain" -> stringResource(R.string.capture_status_uncertain)
        // 未知状态原样显示
        else -> status
    }

/**
 * Statuses without their own colour, including "uncertain", are drawn in lilac.
 */
private fun statusColor(status: String): Color =
    when (status) {
        "match" -> FennoRoColors.mint
        "new" -> FennoRoColors.pink
        "not_cat" -> FennoRoColors.rose
        else -> FennoRoColors.lilac
    }

/**
 * Ignores both outcomes. It is used for the discard request, whose result would not change
 * anything on screen because the sheet is already cleared.
 */
private fun noopConfirm(): Callback<ConfirmResult> =
    object : Callback<ConfirmResult> {
        override fun onResponse(call: Call<ConfirmResult>, response: Response<ConfirmResult>) {}
        override fun onFailure(call: Call<ConfirmResult>, t: Throwable) {}
    }

/**
 * Draws the result sheet shown after a capture: the status pills, the candidate summary,
 * anti-cheat notes, the name field and the action buttons.
 */
@Composable
private fun ResultSheet(
    result: IdentifyResult,
    nameInput: String,
    onNameChange: (String) -> Unit,
    points: Int?,
    busy: Boolean,
    onContest: () -> Unit,
    onCancel: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    val match = result.match
    val similarity = match?.similarity
    val cat = match?.cat
    // The name field and its suggestions appear only for new and uncertain results, the two cases
    // where the player may create a cat.
    val askName = result.status == "new" || result.status == "uncertain"
    GlassCard(Modifier.fillMaxWidth(), FennoRoColors.card) {
        Column(Modifier.padding(15.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                StatPill(statusLabel(result.status), statusColor(result.status), filled = true)
                Spacer(Modifier.width(8.dp))
                // The probability is multiplied by 100 and truncated, so 0.876 shows as 87.
                StatPill(
                    stringResource(R.string.cat_probability, (result.catProbability * 100).toInt()),
                    FennoRoColors.textSecondary,
                )
                if (similarity != null) {
                    Spacer(Modifier.width(8.dp))
                    // Appears only when the match carries a similarity, truncated the same way.
                    StatPill(
                        stringResource(R.string.similarity, (similarity * 100).toInt()),
                        FennoRoColors.pink,
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            // Picks the summary for the status. Match and uncertain name the matched cat, or a
            // generic known-cat text when no name is present; any unlisted status uses the
            // uncertain text.
            val s = when (result.status) {
                "not_cat" -> stringResource(R.string.capture_result_not_cat)
                "match" -> stringResource(
                    R.string.capture_result_match,
                    cat?.name ?: stringResource(R.string.capture_known_cat),
                )
                "new" -> stringResource(R.string.capture_result_new)
                else -> stringResource(
                    R.string.capture_result_uncertain,
                    cat?.name ?: stringResource(R.string.capture_known_cat),
                )
            }
            Text(
                s,
                color = FennoRoColors.textSecondary,
                lineHeight = 17.sp,
                style = MaterialTheme.typography.bodySmall,
            )
            val candidates = result.candidates
            if (candidates != null) {
                Spacer(Modifier.height(8.dp))
                // The plural form follows catsInRadius, and the radius is truncated to whole
                // metres; for example 3 cats within 250.7 m are written with 3 and 250.
                val cats = pluralStringResource(
                    R.plurals.capture_cats_in_radius,
                    candidates.catsInRadius,
                    candidates.catsInRadius,
                    candidates.radiusM.toInt(),
                )
                val photos = pluralStringResource(
                    R.plurals.capture_photos_compared,
                    candidates.photosCompared,
                    candidates.photosCompared,
                )
                // Joins the radius sentence, the database total and the photo count into one muted
                // line.
                val scope = stringResource(R.string.capture_scope_summary, cats, candidates.catsInDatabase, photos)
                Text(
                    scope,
                    color = FennoRoColors.textMuted,
                    lineHeight = 14.sp,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            val anticheat = result.anticheat
            if (anticheat != null) {
                val duplicate = stringResource(R.string.capture_anticheat_duplicate)
                val gpsFlag = stringResource(R.string.capture_anticheat_gps)
                val exifFlag = stringResource(R.string.capture_anticheat_exif)
                // Collects a label for a duplicate image, a GPS check that is not ok and
                // suspicious EXIF. Null gps or exif objects add nothing.
                val flags = buildList {
                    if (anticheat.duplicateImage) {
                        add(duplicate)
                    }
                    val gps = anticheat.gps
                    if (gps != null && !gps.ok) {
                        add(gpsFlag)
                    }
                    val exif = anticheat.exif
                    if (exif != null && exif.suspicious) {
                        add(exifFlag)
                    }
                }
                // The warning line appears only when at least one flag was collected; labels are
                // joined with ", ".
                if (flags.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        stringResource(R.string.capture_anticheat_label, flags.joinToString(", ")),
                        color = FennoRoColors.rose,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            if (askName) {
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = nameInput,
                    onValueChange = onNameChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.capture_name_label)) },
                    singleLine = true,
                    shape = RoundedCornerShape(0.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = FennoRoColors.textPrimary,
                        unfocusedTextColor = FennoRoColors.textPrimary,
                        cursorColor = FennoRoColors.pink,
                        focusedBorderColor = FennoRoColors.pink,
                        unfocusedBorderColor = FennoRoColors.border,
                        focusedLabelColor = FennoRoColors.pink,
                        unfocusedLabelColor = FennoRoColors.textMuted,
                    ),
                )
                // Shows at most the first three suggestions. Tapping one replaces the field's text
                // through onNameChange.
                if (result.suggestedNames.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                        for (name in result.suggestedNames.take(3)) {
                            Box(
                                Modifier
                                    .clip(RoundedCornerShape(0.dp))
                                    .background(FennoRoColors.cardAlt)
                                    .clickable { onNameChange(name) }
                                    .padding(horizontal = 11.dp, vertical = 6.dp)
                            ) {
                                Text(
                                    name,
                                    color = FennoRoColors.textPrimary,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
            }
            // The points line appears only when a value was passed in.
            if (points != null) {
                Spacer(Modifier.height(10.dp))
                Text(
                    stringResource(R.string.capture_points, points),
                    color = FennoRoColors.mint,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                // not_cat shows an "ignore" label and every other status shows "discard"; both run
                // the same onCancel.
                val ignore = if (result.status == "not_cat") {
                    stringResource(R.string.capture_ignore)
                } else {
                    stringResource(R.string.discard)
                }
                SheetButton(ignore, FennoRoColors.textMuted, onCancel, Modifier.weight(1f), !busy)
                if (result.status == "not_cat") {
                    // The contest button appears only when the result is contestable and has a
                    // non-blank capture id, the same id the contest dialog needs.
                    if (result.contestable && !result.captureId.isNullOrBlank()) {
                        SheetButton(
                            stringResource(R.string.contest),
                            FennoRoColors.pink,
                            onContest,
                            Modifier.weight(1f),
                            !busy,
                        )
                    }
                } else {
                    // The label follows the status: match confirms the match, new creates a cat,
                    // and any other status uses the generic confirm text.
                    val confirm = when (result.status) {
                        "match" -> stringResource(R.string.capture_confirm_match)
                        "new" -> stringResource(R.string.capture_create_cat)
                        else -> stringResource(R.string.capture_confirm_it)
                    }
                    // The confirm button passes the decision: "new" for a new cat, "match" otherwise.
                    // The uncertain-only new-cat button below always passes "new".
                    SheetButton(
                        confirm,
                        FennoRoColors.pink,
                        ResultConfirmAction(onConfirm, result),
                        Modifier.weight(1.4f),
                        !busy,
                    )
                }
            }
            // Uncertain results get a second, full-width action to create a new cat instead of
            // confirming the uncertain match.
            if (result.status == "uncertain") {
                Spacer(Modifier.height(8.dp))
                SheetButton(
                    stringResource(R.string.capture_new_cat),
                    FennoRoColors.mint,
                    ResultNewAction(onConfirm),
                    Modifier.fillMaxWidth(),
                    !busy,
                )
            }
        }
    }
}
