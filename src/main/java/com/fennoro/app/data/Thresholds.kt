/*
 * Two score cutoffs read from auto_match and gray_zone, defaulting to 0.8 and 0.6.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class Thresholds(
    @SerializedName("auto_match") val autoMatch: Double = 0.8,
    @SerializedName("gray_zone") val grayZone: Double = 0.6
)
