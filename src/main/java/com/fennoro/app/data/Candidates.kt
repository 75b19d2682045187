package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

/**
 * Candidate search statistics: counters only.
 */
data class Candidates(
    @SerializedName("radius_m") val radiusM: Double = 300.0,
    @SerializedName("cats_in_radius") val catsInRadius: Int = 0,
    @SerializedName("photos_compared") val photosCompared: Int = 0,
    @SerializedName("cats_in_database") val catsInDatabase: Int = 0,
)
