/*
 * Chooses the AnimatedContent transform from the initial and target Route. Entering or leaving a
 * detail uses 240 ms slides, with a full-width offset for one screen and a third of a width the
 * opposite way for the other.
 */
package com.fennoro.app.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

// 进入猫咪详情时从右侧滑入，离开详情时反向滑动，其余切换仅淡入淡出。
val AppRootTransition: AnimatedContentTransitionScope<Route>.() -> ContentTransform = {
    if (targetState is Route.CatDetail && initialState !is Route.CatDetail) {
        (slideInHorizontally(tween(240)) { it } + fadeIn(tween(240)))
            .togetherWith(slideOutHorizontally(tween(240)) { -it / 3 } + fadeOut(tween(240)))
    } else if (initialState is Route.CatDetail && targetState !is Route.CatDetail) {
        (slideInHorizontally(tween(240)) { -it / 3 } + fadeIn(tween(240)))
            .togetherWith(slideOutHorizontally(tween(240)) { it } + fadeOut(tween(240)))
    } else {
        // Detail-to-detail and non-detail switches land here; the fade-out ends at 120 ms, before
        // the fade-in finishes at 180 ms.
        fadeIn(tween(180)).togetherWith(fadeOut(tween(120)))
    }
}
