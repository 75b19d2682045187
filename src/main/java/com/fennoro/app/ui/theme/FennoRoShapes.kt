package com.fennoro.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

// No rounded corners anywhere. Every shape is a sharp rectangle (0dp).
object FennoRoShapes {
    /**
     * Every name stays 0dp; the separate names only let call sites choose a role.
     */
    val none = RoundedCornerShape(0.dp)
    val small = RoundedCornerShape(0.dp)
    val medium = RoundedCornerShape(0.dp)
    val large = RoundedCornerShape(0.dp)
    val pill = RoundedCornerShape(0.dp)
}
