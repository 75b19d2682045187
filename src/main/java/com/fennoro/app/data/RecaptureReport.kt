/*
 * Holds a recapture score with its reasons, unavailable items and a suspicious flag; the JSON key
 * max_achievable fills maxAchievable.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class RecaptureReport(
    val score: Int = 0,
    val reasons: List<String> = emptyList(),
    val unavailable: List<String> = emptyList(),
    @SerializedName("max_achievable") val maxAchievable: Int = 100,
    val suspicious: Boolean = false,
)
