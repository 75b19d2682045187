package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

/**
 * Candidate cats within [radiusM] around the given photo.
 */
data class CandidateList(
    @SerializedName("photo_id") val photoId: Int = 0,
    @SerializedName("radius_m") val radiusM: Double = 0.0,
    val candidates: List<CatCandidate> = emptyList(),
)
