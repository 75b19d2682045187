package com.fennoro.app.data

import kotlin.ranges.coerceIn

/**
 * State of the offline basemap: status, name, byte counts, verification and
 * the last error.
 */
data class BasemapState(
    val status: BasemapStatus = BasemapStatus.ABSENT,
    val name: String = "",
    val totalBytes: Long = 0,
    val doneBytes: Long = 0,
    val onDiskBytes: Long = 0,
    val verified: Boolean = false,
    val error: String? = null,
) {
    /**
     * Download progress in 0..1, e.g. 50 of 200 bytes gives 0.25; overshoot clamps to 1.
     */
    val fraction: Float
        get() =
            if (totalBytes > 0) {
                (doneBytes.toDouble() / totalBytes.toDouble()).toFloat().coerceIn(0f, 1f)
            } else {
                // Avoids dividing by zero.
                0f
            }
}
