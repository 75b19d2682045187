package com.fennoro.app.data

/** 复判任务上下文：问题描述 + 票型，都是选填 */
data class ReviewContext(
    val question: String? = null,
    val votes: ReviewVotes? = null,
)
