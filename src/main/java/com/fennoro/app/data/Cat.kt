/*
 * Describes one cat as read from JSON, with snake_case keys mapped to Kotlin names through Gson
 * annotations, and with its photos and optional validation nested inside it.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a Cat can be built with no arguments; timestamps, thumbnail, class
 * id, location and validation stay null when unknown.
 */
data class Cat(
    val id: Int = 0,
    val name: String = "",
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("photo_count") val photoCount: Int = 0,
    @SerializedName("last_seen") val lastSeen: String? = null,
    val thumb: String? = null,
    val motif: String = "unknown",
    @SerializedName("class_id") val classId: Int? = null,
    val rarity: Double = 0.0,
    @SerializedName("unique_photographers") val uniquePhotographers: Int = 0,
    val likes: Int = 0,
    val popularity: Int = 0,
    val power: Double = 0.0,
    val freshness: Double = 0.0,
    val lat: Double? = null,
    val lng: Double? = null,
    val photos: List<Photo> = emptyList(),
    @SerializedName("contested_photos") val contestedPhotos: Int = 0,
    @SerializedName("pending_validation") val pendingValidation: Boolean = false,
    val validation: CatValidation? = null
)
