/*
 * Gson-parsed contest reply; status defaults to queued when the payload omits it.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class ContestResult(
    val ok: Boolean = false,
    @SerializedName("task_id") val taskId: Int? = null,
    val status: String = "queued",
    val message: String = "",
)
