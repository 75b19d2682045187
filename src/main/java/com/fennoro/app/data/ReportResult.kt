/*
 * Holds a report reply: report_id and task_id fill reportId and the nullable taskId, and status
 * defaults to pending.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class ReportResult(
    val ok: Boolean = false,
    @SerializedName("report_id") val reportId: Int = 0,
    @SerializedName("task_id") val taskId: Int? = null,
    val status: String = "pending",
)
