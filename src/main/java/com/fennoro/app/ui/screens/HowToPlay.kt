/*
 * Holds the fixed steps of the illustrated play guide, each pairing an icon, a title and body
 * string resource, and a tint colour.
 */
package com.fennoro.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.TravelExplore

import com.fennoro.app.R
import com.fennoro.app.ui.theme.FennoRoColors

/** Illustrated 4-step guide. */
object HowToPlay {
    /**
     * Four entries, each with its own string resources and colour, built once when the object is
     * first accessed.
     */
    val steps = listOf(
        PlayStep(Icons.Filled.CameraAlt, R.string.profile_step1_title, R.string.profile_step1_body, FennoRoColors.pink),
        PlayStep(Icons.Filled.TravelExplore, R.string.profile_step2_title, R.string.profile_step2_body, FennoRoColors.mint),
        PlayStep(Icons.Filled.Pets, R.string.profile_step3_title, R.string.profile_step3_body, FennoRoColors.lilac),
        PlayStep(Icons.Filled.Shield, R.string.profile_step4_title, R.string.profile_step4_body, FennoRoColors.rose)
    )
}
