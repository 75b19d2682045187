/*
 * One labelled class with its numeric id and probability, mapped from JSON with Gson.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class Label(
    val label: String = "",
    @SerializedName("class_id") val classId: Int = 0,
    val prob: Double = 0.0
)
