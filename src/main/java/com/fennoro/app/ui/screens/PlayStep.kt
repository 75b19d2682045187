/*
 * One guide step: icon, title and body string resource ids, tint.
 */
package com.fennoro.app.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class PlayStep(val icon: ImageVector, val title: Int, val body: Int, val tint: Color)
