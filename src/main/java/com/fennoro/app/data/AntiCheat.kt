package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

/**
 * Anti-cheat signals on a sighting: perceptual hash, duplicate flag, EXIF and
 * GPS checks.
 */
data class AntiCheat(
    val phash: String? = null,
    @SerializedName("duplicate_image") val duplicateImage: Boolean = false,
    val exif: ExifFlags? = null,
    val gps: GpsCheck? = null,
)
