/*
 * Gson-parsed EXIF metadata flags; every field defaults to false when missing from the payload.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class ExifFlags(
    @SerializedName("has_camera_make") val hasCameraMake: Boolean = false,
    @SerializedName("has_timestamp") val hasTimestamp: Boolean = false,
    val edited: Boolean = false,
    val suspicious: Boolean = false,
)
