/*
 * Turns taps on the preview into camera focus actions and double taps into a zoom reset. A single
 * tap meters at the touch point and updates the state behind the on-screen focus marker.
 */
package com.fennoro.app.ui.screens

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.FocusMeteringAction
import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class TapListener(
    private val previewView: PreviewView,
    private val cameraState: MutableState<Camera?>,
    private val focusMarkerState: MutableState<Offset?>,
    private val focusVisibleState: MutableState<Boolean>,
    private val focusTickState: MutableIntState,
) : GestureDetector.SimpleOnGestureListener() {

    /**
     * Claims the down event, because GestureDetector delivers the later tap events only when
     * onDown returns true.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // With no bound camera the tap is ignored and not consumed.
        val cam = cameraState.value ?: return false
        val ctrl: CameraControl = cam.cameraControl ?: return false
        val mpf = previewView.meteringPointFactory
        // Maps view pixel coordinates into the camera's metering space for the tap position.
        val point = mpf.createPoint(e.x, e.y)
        val action = FocusMeteringAction.Builder(point).build()
        ctrl.startFocusAndMetering(action)
        focusMarkerState.value = Offset(e.x, e.y)
        focusVisibleState.value = true
        // Bumps a counter so that each tap changes state, even when the marker offset is
        // identical.
        focusTickState.intValue = focusTickState.intValue + 1
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        resetZoom(cameraState)
        return true
    }
}
