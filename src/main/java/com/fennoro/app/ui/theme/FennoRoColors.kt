/*
 * Defines the app's fixed color palette as constants on one object, plus a function that maps a
 * 0..1 score to a tier color. Theme code reads these values to build the Material color scheme and
 * the background brushes.
 */
package com.fennoro.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * FennoRo palette.
 * Borders and primary text share the same dark ink color.
 */
object FennoRoColors {
    // paper background
    val paper = Color(0xFFFFF7F3)
    val card = Color(0xFFFFFFFF)
    val cardAlt = Color(0xFFF7F1FF)
    val cardHigh = Color(0xFFEFE6FF)
    val border = Color(0xFF3B2A4A)
    /**
     * The leading 0x33 byte is the alpha, so this dark purple is drawn at about 20% opacity.
     */
    val shadow = Color(0x332A1040)

    // accents
    val pink = Color(0xFFFF9ECD)
    val pinkDeep = Color(0xFFE56AAE)
    val pinkSoft = Color(0xFFFFD9EC)
    val mint = Color(0xFF6FD79B)
    val mintDeep = Color(0xFF3FAE73)
    val mintSoft = Color(0xFFC9F2D8)
    val lilac = Color(0xFFB39DFF)
    val rose = Color(0xFFFF7A93)
    val coin = Color(0xFFFFC94A)
    val coinDeep = Color(0xFFE0A82E)

    // text
    val textPrimary = Color(0xFF3B2A4A)
    val textSecondary = Color(0xFF6E5C82)
    val textMuted = Color(0xFF9C8DAE)
    val line = Color(0xFFD8CCE6)

    // stat accents
    val teal = Color(0xFF3FB8AF)
    val gold = Color(0xFFE0A82E)

    // ---------- map palette ----------
    val mapBase = Color(0xFFFFFFFF)
    val mapBlock = Color(0xFFE2ECDF)
    val mapBlockEdge = Color(0xFFC6D6C1)
    val mapRoad = Color(0xFFFFFFFF)
    val mapRoadMajor = Color(0xFFFFEFC6)
    val mapRoadMajorEdge = Color(0xFFD3BE8C)
    val mapWater = Color(0xFF8FD0E6)
    val mapWaterEdge = Color(0xFFD2EBF5)
    val mapPark = Color(0xFFA6E39D)
    val mapParkDither = Color(0xFF86D37C)
    val mapParkEdge = Color(0xFF5CA954)
    val mapStation = Color(0xFF7C9676)

    // Tier color for a score in 0..1; higher scores get rarer colors.
    fun rarity(score: Float): Color = when {
        // Branches are checked top-down, so the first threshold met wins. For example, 0.8 fails
        // 0.9 and passes 0.75, giving lilac. Scores above 1 still get pinkDeep, and negative
        // scores get textMuted.
        score >= 0.9f -> pinkDeep
        score >= 0.75f -> lilac
        score >= 0.5f -> Color(0xFF5BA8F5)
        score >= 0.3f -> mintDeep
        else -> textMuted
    }
}
