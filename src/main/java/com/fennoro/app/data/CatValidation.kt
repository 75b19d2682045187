/*
 * Gson-parsed vote state for a cat's review task, including whether the current user may vote.
 */
package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

data class CatValidation(
    @SerializedName("task_id") val taskId: Int = 0,
    val votes: ReviewVotes = ReviewVotes(),
    @SerializedName("voted_by_me") val votedByMe: Boolean = false,
    @SerializedName("can_vote") val canVote: Boolean = false,
)
