package com.fennoro.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * FennoRo palette.
 * Borders and primary text share the same dark ink color.
 */
object FennoRoColors {
    // paper background
    val Paper = Color(0xFFFFF7F3)
    val Card = Color(0xFFFFFFFF)
    val CardAlt = Color(0xFFF7F1FF)
    val CardHigh = Color(0xFFEFE6FF)
    val Border = Color(0xFF3B2A4A)
    /**
     * The 0x33 alpha byte is 51 of 255, so the shadow is about 20% opaque.
     */
    val Shadow = Color(0x332A1040)

    // accents
    val Pink = Color(0xFFFF9ECD)
    val PinkDeep = Color(0xFFE56AAE)
    val PinkSoft = Color(0xFFFFD9EC)
    val Mint = Color(0xFF6FD79B)
    val MintDeep = Color(0xFF3FAE73)
    val MintSoft = Color(0xFFC9F2D8)
    val Lilac = Color(0xFFB39DFF)
    val Rose = Color(0xFFFF7A93)
    val Coin = Color(0xFFFFC94A)
    val CoinDeep = Color(0xFFE0A82E)

    // text
    val TextPrimary = Color(0xFF3B2A4A)
    val TextSecondary = Color(0xFF6E5C82)
    val TextMuted = Color(0xFF9C8DAE)

    // ---------- map palette ----------
    val MapBase = Color(0xFFFFFFFF)
    val MapBlock = Color(0xFFE2ECDF)
    val MapBlockEdge = Color(0xFFC6D6C1)
    val MapRoad = Color(0xFFFFFFFF)
    val MapRoadMajor = Color(0xFFFFEFC6)
    val MapRoadMajorEdge = Color(0xFFD3BE8C)
    val MapWater = Color(0xFF8FD0E6)
    val MapWaterEdge = Color(0xFFD2EBF5)
    val MapPark = Color(0xFFA6E39D)
    val MapParkDither = Color(0xFF86D37C)
    val MapParkEdge = Color(0xFF5CA954)
    val MapStation = Color(0xFF7C9676)

    // Tier color for a score in 0..1; higher scores get rarer colors.
    fun rarity(score: Float): Color = when {
        score >= 0.9f -> PinkDeep
        score >= 0.75f -> Lilac
        score >= 0.5f -> Color(0xFF5BA8F5)
        score >= 0.3f -> MintDeep
        else -> TextMuted
    }
}
