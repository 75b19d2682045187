package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

/**
 * window_days is read as a Double; when absent it stays 7.0.
 */
data class Leaderboard(
    @SerializedName("window_days") val windowDays: Double = 7.0,
    val entries: List<LeaderboardEntry> = emptyList()
)
