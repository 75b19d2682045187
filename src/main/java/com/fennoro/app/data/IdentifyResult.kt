/*
 * Holds one identification response read from JSON by Gson, with snake_case keys mapped to
 * camelCase properties through SerializedName.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a field missing from the JSON comes out as null, empty, false
 * or 0.0 rather than failing.
 */
data class IdentifyResult(
    @SerializedName("pending_id") val pendingId: String? = null,
    val status: String = "",
    val thresholds: Thresholds? = null,
    val match: MatchResult? = null,
    val candidates: Candidates? = null,
    val motif: String? = null,
    @SerializedName("suggested_names") val suggestedNames: List<String> = emptyList(),
    val anticheat: AntiCheat? = null,
    @SerializedName("cat_probability") val catProbability: Double = 0.0,
    val top: List<Label> = emptyList(),

    // Enregistrement de la capture
    @SerializedName("capture_id") val captureId: String? = null,
    val contestable: Boolean = false,
    val recapture: RecaptureReport? = null
)
