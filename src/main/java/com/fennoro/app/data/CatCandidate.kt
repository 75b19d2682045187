/*
 * Gson-parsed match candidate: a cat with its similarity score.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class CatCandidate(
    val cat: Cat = Cat(),
    val similarity: Double = 0.0,
    @SerializedName("distance_m") val distanceM: Double? = null,
)
