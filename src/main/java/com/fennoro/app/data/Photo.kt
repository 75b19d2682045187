/*
 * Describes a photo with optional coordinates, author, match status and reports; Gson maps the
 * snake_case JSON keys onto the camelCase fields through SerializedName.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class Photo(
    val id: Int = 0,
    val url: String = "",
    val lat: Double? = null,
    val lng: Double? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("user_id") val userId: Int? = null,
    @SerializedName("user_pseudo") val userPseudo: String? = null,
    @SerializedName("match_status") val matchStatus: String? = null,
    val confidence: Double? = null,
    val contested: Boolean = false,
    val reports: Int = 0,
    @SerializedName("reported_by_me") val reportedByMe: Boolean = false
)
