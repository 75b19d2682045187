/*
 * Gson-parsed reply to a confirmation; cat and user stay null when absent from the payload.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class ConfirmResult(
    val ok: Boolean = false,
    val cat: Cat? = null,
    @SerializedName("points_awarded") val pointsAwarded: Int = 0,
    @SerializedName("photo_status") val photoStatus: String? = null,
    val user: Player? = null,
    val discarded: Boolean = false,
)
