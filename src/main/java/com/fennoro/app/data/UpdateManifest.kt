/*
 * Describes an update: version code and name, download URL, SHA-256 digest, size in bytes, notes
 * and minimum SDK, read from snake_case JSON keys.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class UpdateManifest(
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("version_name") val versionName: String = "",
    val url: String = "",
    val sha256: String = "",
    @SerializedName("size_bytes") val sizeBytes: Long = 0,
    val notes: String = "",
    @SerializedName("min_sdk") val minSdk: Int = 0
)
