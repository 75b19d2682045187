/*
 * Gson-parsed GPS check result; reason and implied speed stay null when omitted.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class GpsCheck(
    val ok: Boolean = true,
    val reason: String? = null,
    @SerializedName("implied_speed_kmh") val impliedSpeedKmh: Double? = null,
)
