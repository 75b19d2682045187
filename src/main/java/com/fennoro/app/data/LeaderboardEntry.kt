/*
 * One leaderboard row keyed by user_id, where missing JSON fields default to 0 or an empty pseudo.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class LeaderboardEntry(
    @SerializedName("user_id") val userId: Int = 0,
    val pseudo: String = "",
    val points: Int = 0,
    val actions: Int = 0
)
