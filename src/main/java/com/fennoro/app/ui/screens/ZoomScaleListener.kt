/*
 * Forwards each pinch step's scale factor to zoomBy for the currently bound camera.
 */
package com.fennoro.app.ui.screens

import android.view.ScaleGestureDetector
import androidx.camera.core.Camera
import androidx.compose.runtime.MutableState

internal class ZoomScaleListener(private val cameraState: MutableState<Camera?>) :
    ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // The factor is relative to the previous scale event, e.g. 1.05 while the fingers spread
        // slightly.
        zoomBy(cameraState, detector.scaleFactor)
        return true
    }
}
