@file:JvmName("CaptureSignalsKt")

package com.fennoro.app.data

/**
 * Number of sensor / camera fields with non-null values.
 */
val CaptureSignals.measuredCount: Int
    get() = listOfNotNull(
        lux,
        magnetometerUt,
        gyroRps,
        proximityNear,
        steps,
        iso,
        exposureS,
        focalLengthMm,
        subjectDistanceM,
        flashFired,
    ).size
