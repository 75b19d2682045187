/*
 * Maps a judging response, where absent fields give ok false, task status open and empty votes.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class JudgeResult(
    val ok: Boolean = false,
    @SerializedName("task_status") val taskStatus: String = "open",
    val votes: ReviewVotes = ReviewVotes()
)
