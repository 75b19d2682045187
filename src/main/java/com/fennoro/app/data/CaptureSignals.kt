/*
 * Holds up to ten optional sensor and camera readings for one capture, writes the present ones to
 * a JSON string with snake_case keys, and counts how many were measured.
 */
package com.fennoro.app.data

import org.json.JSONObject

data class CaptureSignals(
    val lux: Float? = null,
    val magnetometerUt: Float? = null,
    val gyroRps: Float? = null,
    val proximityNear: Boolean? = null,
    val steps: Int? = null,
    val iso: Int? = null,
    val exposureS: Float? = null,
    val focalLengthMm: Float? = null,
    val subjectDistanceM: Float? = null,
    val flashFired: Boolean? = null
) {
    /**
     * Adds one key per non-null field, so a missing reading is left out rather than written as
     * null; with every field null the result is an empty object.
     */
    fun toJson(): String {
        val obj = JSONObject()
        lux?.let { obj.put("lux", it) }
        magnetometerUt?.let { obj.put("magnetometer_ut", it) }
        gyroRps?.let { obj.put("gyro_rps", it) }
        steps?.let { obj.put("steps", it) }
        iso?.let { obj.put("iso", it) }
        exposureS?.let { obj.put("exposure_s", it) }
        focalLengthMm?.let { obj.put("focal_length_mm", it) }
        subjectDistanceM?.let { obj.put("subject_distance_m", it) }
        proximityNear?.let { obj.put("proximity_near", it) }
        flashFired?.let { obj.put("flash_fired", it) }
        return obj.toString()
    }
}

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
