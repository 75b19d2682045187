package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

/** 复判统计 */
data class ReviewStats(
    val open: Int = 0,
    @SerializedName("judged_today") val judgedToday: Int = 0,
    @SerializedName("total_labels") val totalLabels: Int = 0,
    @SerializedName("pending_reports") val pendingReports: Int = 0,
)
