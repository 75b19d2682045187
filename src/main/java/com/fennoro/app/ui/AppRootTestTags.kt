package com.fennoro.app.ui

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

/**
 * AppRoot 根节点语义：启用 testTagsAsResourceId，让 UiAutomator 能通过资源 id 定位 testTag。
 */
@OptIn(ExperimentalComposeUiApi::class)
val AppRootTestTags: SemanticsPropertyReceiver.() -> Unit = {
    testTagsAsResourceId = true
}
