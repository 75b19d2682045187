package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

/** 复判任务里的一张照片 */
data class ReviewPhoto(
    val id: Int = 0,
    val url: String = "",
    val name: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    val confidence: Double? = null,
    @SerializedName("match_status") val matchStatus: String? = null,
    @SerializedName("recapture_score") val recaptureScore: Int? = null,
    @SerializedName("recapture_suspicious") val recaptureSuspicious: Boolean = false,
)
