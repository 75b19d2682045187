package com.fennoro.app.data

/** 领下一条复判任务的返回：task 可为 null，remaining 是余量 */
data class ReviewNext(
    val task: ReviewTask? = null,
    val remaining: Int = 0,
)
