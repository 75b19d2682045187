package com.fennoro.app.ui.screens

import androidx.compose.ui.unit.dp

/**
 * Same string as VERDICT_NOT_CAT, but declared separately as a kind value.
 */
private const val KIND_NOT_CAT = "not_cat"

/** Verdict值:猫 */
const val VERDICT_IS_CAT = "is_cat"

/** Verdict值:不是猫 */
const val VERDICT_NOT_CAT = "not_cat"
private const val VERDICT_SAME = "same"
private const val VERDICT_DIFFERENT = "different"

/** 卡住判定阈值（ms） */
private const val STALL_MILLIS = 10_000L

private val SwipeThreshold = 90.dp
