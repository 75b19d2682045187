/*
 * Lists the app's top-level screens as an enum, each constant carrying a string resource id for
 * its label and two icon variants, filled and outlined; Route uses these constants as the tab a
 * route belongs to.
 */
package com.fennoro.app.ui

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CompareArrows
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.automirrored.outlined.CompareArrows
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.CameraAlt
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.Person
import androidx.compose.ui.graphics.vector.ImageVector
import com.fennoro.app.R

/**
 * label holds a string resource id rather than text, so it must be resolved through resources
 * before display.
 */
enum class Destination(
    @StringRes val label: Int,
    val filled: ImageVector,
    val outlined: ImageVector,
) {
    Map(
        R.string.dest_map,
        Icons.Filled.Map,
        Icons.Outlined.Map,
    ),
    Capture(
        R.string.dest_capture,
        Icons.Filled.CameraAlt,
        Icons.Outlined.CameraAlt,
    ),
    Gallery(
        R.string.dest_gallery,
        Icons.AutoMirrored.Filled.MenuBook,
        Icons.AutoMirrored.Outlined.MenuBook,
    ),
    Review(
        R.string.dest_review,
        Icons.AutoMirrored.Filled.CompareArrows,
        Icons.AutoMirrored.Outlined.CompareArrows,
    ),
    /**
     * Declaration order sets ordinal and the order of entries, so code iterating them sees Map
     * first and Profile last.
     */
    Profile(
        R.string.dest_profile,
        Icons.Filled.Person,
        Icons.Outlined.Person,
    ),
}
