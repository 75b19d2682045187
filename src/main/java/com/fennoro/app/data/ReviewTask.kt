/*
 * Holds one review task with two photos; the JSON keys photo_a and photo_b map to photoA and
 * photoB.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class ReviewTask(
    val id: Int = 0,
    val kind: String = "",
    val context: ReviewContext? = null,
    @SerializedName("photo_a") val photoA: ReviewPhoto = ReviewPhoto(),
    @SerializedName("photo_b") val photoB: ReviewPhoto = ReviewPhoto()
)
