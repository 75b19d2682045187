/*
 * Builds the app's Material 3 theme from the FennoRoColors and FennoRoShapes constants, and
 * exposes two gradient brushes. FennoRoTheme installs the color scheme, square shapes and
 * monospace typography in MaterialTheme. It then sets bodyMedium as the default text style, so
 * composables inside it pick up all of these without passing them explicitly.
 */
package com.fennoro.app.ui.theme

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Every on* role listed maps to the dark ink color, so text and icons on pink, mint and card
 * surfaces stay dark. The only exception is onError, which is white. Roles not listed here keep
 * the lightColorScheme defaults.
 */
private val FennoRoColorScheme: ColorScheme = lightColorScheme(
    primary = FennoRoColors.pink,
    onPrimary = FennoRoColors.border,
    primaryContainer = FennoRoColors.pinkSoft,
    onPrimaryContainer = FennoRoColors.border,
    secondary = FennoRoColors.mint,
    onSecondary = FennoRoColors.border,
    secondaryContainer = FennoRoColors.mintSoft,
    tertiary = FennoRoColors.lilac,
    background = FennoRoColors.paper,
    onBackground = FennoRoColors.textPrimary,
    surface = FennoRoColors.card,
    onSurface = FennoRoColors.textPrimary,
    surfaceVariant = FennoRoColors.cardAlt,
    onSurfaceVariant = FennoRoColors.textSecondary,
    outline = FennoRoColors.border,
    error = FennoRoColors.rose,
    onError = Color(0xFFFFFFFF)
)

/**
 * All five Material size slots get the zero-radius shape, so components that read
 * MaterialTheme.shapes (buttons, cards, dialogs) draw square corners.
 */
private val FennoRoShapesSet = Shapes(
    extraSmall = FennoRoShapes.none,
    small = FennoRoShapes.none,
    medium = FennoRoShapes.none,
    large = FennoRoShapes.none,
    extraLarge = FennoRoShapes.none
)

// Monospace throughout.
private val FennoRoTypographySet = Typography(
    displaySmall = TextStyle(
        fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold,
        fontSize = 32.sp, lineHeight = 38.sp, letterSpacing = 2.sp
    ),
    headlineMedium = TextStyle(
        fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold,
        fontSize = 24.sp, lineHeight = 30.sp, letterSpacing = 1.sp
    ),
    titleLarge = TextStyle(
        fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold,
        fontSize = 19.sp, lineHeight = 25.sp, letterSpacing = 0.5.sp
    ),
    titleMedium = TextStyle(
        fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold,
        fontSize = 15.sp, lineHeight = 21.sp, letterSpacing = 0.5.sp
    ),
    titleSmall = TextStyle(
        fontFamily = FontFamily.Monospace, fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp, lineHeight = 19.sp, letterSpacing = 0.sp
    ),
    bodyMedium = TextStyle(
        fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Normal,
        fontSize = 13.sp, lineHeight = 19.sp
    ),
    bodySmall = TextStyle(
        fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Normal,
        fontSize = 12.sp, lineHeight = 17.sp, letterSpacing = 0.sp
    ),
    labelMedium = TextStyle(
        fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Normal,
        fontSize = 11.sp, lineHeight = 16.sp, letterSpacing = 0.sp
    ),
    labelSmall = TextStyle(
        fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Medium,
        fontSize = 10.sp, lineHeight = 13.sp, letterSpacing = 0.8.sp
    )
)

@Composable
fun FennoRoTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = FennoRoColorScheme, shapes = FennoRoShapesSet, typography = FennoRoTypographySet) {
        // This provider sits inside MaterialTheme so that MaterialTheme.typography resolves to
        // FennoRoTypographySet rather than the defaults. A Text with no explicit style then
        // renders in 13sp monospace.
        CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.bodyMedium) { content() }
    }
}

/**
 * As a getter, this builds a new Brush on every read. The gradient stretches over the bounds of
 * whatever it fills, fading from paper at the top to a pink tint in the middle and back to paper.
 */
val appBackgroundBrush: Brush
    get() = Brush.verticalGradient(
        listOf(FennoRoColors.paper, Color(0xFFFFF1F7), FennoRoColors.paper)
    )

/**
 * Fades from pink at 55% alpha in the center to fully transparent. With no center or radius given,
 * the gradient follows the size of the area it is drawn into.
 */
val pinkGlowBrush: Brush
    get() = Brush.radialGradient(
        listOf(FennoRoColors.pink.copy(alpha = 0.55f), Color.Transparent)
    )
