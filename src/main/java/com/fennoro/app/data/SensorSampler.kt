package com.fennoro.app.data

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.ExifInterface
import java.io.File
import kotlin.math.sqrt

/**
 * Samples the light, magnetometer, gyroscope, proximity and step-counter
 * sensors, smoothing the continuous readings, and combines them with the
 * EXIF data of a captured file into [CaptureSignals].
 */
class SensorSampler(context: Context) {

    /**
     * Null if the service is missing; start() then does nothing and every reading stays null.
     */
    private val manager: SensorManager? =
        context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    @Volatile
    private var started = false

    /**
     * Each reading is null until its sensor first reports. The fields are written by sensor
     * callbacks and read by snapshot(), so each is volatile.
     */
    @Volatile
    private var lux: Float? = null
    @Volatile
    private var magnetometerUt: Float? = null
    @Volatile
    private var gyroRps: Float? = null
    @Volatile
    private var proximityNear: Boolean? = null
    @Volatile
    private var steps: Int? = null

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            when (event.sensor.type) {
                Sensor.TYPE_LIGHT -> lux = smooth(lux, event.values[0])
                Sensor.TYPE_MAGNETIC_FIELD -> {
                    // Only the length of the 3-axis vector is kept, e.g. (3, 4, 0) gives 5, so
                    // direction does not affect the value.
                    val magnitude = sqrt(
                        event.values[0] * event.values[0] +
                            event.values[1] * event.values[1] +
                            event.values[2] * event.values[2]
                    )
                    magnetometerUt = smooth(magnetometerUt, magnitude)
                }
                Sensor.TYPE_GYROSCOPE -> {
                    val magnitude = sqrt(
                        event.values[0] * event.values[0] +
                            event.values[1] * event.values[1] +
                            event.values[2] * event.values[2]
                    )
                    gyroRps = smooth(gyroRps, magnitude)
                }
                // A reading below half the sensor's maximum range counts as near.
                Sensor.TYPE_PROXIMITY ->
                    // Binary near/far relative to this sensor's own declared max range.
                    proximityNear = event.values[0] < event.sensor.maximumRange / 2f
                // The float count is truncated to Int, not smoothed.
                Sensor.TYPE_STEP_COUNTER -> steps = event.values[0].toInt()
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    /**
     * Exponential moving average that takes the first sample as is, e.g. previous 100 and sample
     * 200 give 0.3*200 + 0.7*100 = 130.
     */
    private fun smooth(previous: Float?, sample: Float): Float =
        if (previous == null) sample else SMOOTHING * sample + (1f - SMOOTHING) * previous

    /** Register listeners for each sampled sensor type that is available. Safe to call repeatedly. */
    fun start() {
        val mgr = manager ?: return
        // The flag keeps repeated calls from registering the listener again.
        if (started) return
        started = true
        val types = intArrayOf(
            Sensor.TYPE_LIGHT,
            Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_PROXIMITY,
            Sensor.TYPE_STEP_COUNTER
        )
        for (type in types) {
            // Sensor types the device lacks are skipped, and their readings stay null.
            val sensor = mgr.getDefaultSensor(type) ?: continue
            mgr.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
        }
    }

    /** Unregister all listeners. Safe to call repeatedly / if never started. */
    fun stop() {
        // Readings are not cleared, so snapshot() after stop() returns the last values. One
        // unregister call removes the listener from every sensor.
        if (!started) return
        started = false
        manager?.unregisterListener(listener)
    }

    /**
     * One point-in-time read of every signal in [CaptureSignals]: the most
     * recently smoothed sensor values plus the EXIF fields of [file].
     */
    fun snapshot(file: File): CaptureSignals {
        val exif = readExif(file)
        return CaptureSignals(
            lux = lux,
            magnetometerUt = magnetometerUt,
            gyroRps = gyroRps,
            proximityNear = proximityNear,
            steps = steps,
            iso = exif.iso,
            exposureS = exif.exposureS,
            focalLengthMm = exif.focalLengthMm,
            subjectDistanceM = exif.subjectDistanceM,
            flashFired = exif.flashFired
        )
    }

    private data class ExifFields(
        val iso: Int?,
        val exposureS: Float?,
        val focalLengthMm: Float?,
        val subjectDistanceM: Float?,
        val flashFired: Boolean?
    )

    /**
     * Reads the capture EXIF fields; a missing file, a missing or non-positive
     * value, or a read failure yields null for the affected fields.
     */
    private fun readExif(file: File): ExifFields {
        if (!file.exists()) {
            return ExifFields(null, null, null, null, null)
        }
        return try {
            val exif = ExifInterface(file.absolutePath)
            // The 0 default marks an absent tag, and takeIf turns it and any non-positive value
            // into null.
            ExifFields(
                iso = exif.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 0)
                    .takeIf { it > 0 },
                exposureS = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0.0)
                    .takeIf { it > 0.0 }?.toFloat(),
                focalLengthMm = exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0.0)
                    .takeIf { it > 0.0 }?.toFloat(),
                subjectDistanceM = exif.getAttributeDouble(ExifInterface.TAG_SUBJECT_DISTANCE, 0.0)
                    .takeIf { it > 0.0 }?.toFloat(),
                // Bit 0 of the Flash tag is set when the flash fired.
                flashFired = exif.getAttributeInt(ExifInterface.TAG_FLASH, -1)
                    .takeIf { it >= 0 }
                    ?.let { it and 1 != 0 }
            )
        } catch (e: Exception) {
            ExifFields(null, null, null, null, null)
        }
    }

    private companion object {
        /** Weight of each new sample in the exponential smoothing. */
        const val SMOOTHING: Float = 0.3f
    }
}
