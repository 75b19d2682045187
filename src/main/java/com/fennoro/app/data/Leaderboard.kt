package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

/**
 * window_days is read as a Double; when absent it stays 7.0. my_rank is the asking player's rank
 * in entries (1-based), null when they are not ranked.
 */
data class Leaderboard(
    @SerializedName("window_days") val windowDays: Double = 7.0,
    val entries: List<LeaderboardEntry> = emptyList(),
    @SerializedName("my_rank") val myRank: Int? = null,
)
