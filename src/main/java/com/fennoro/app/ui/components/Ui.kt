/*
 * Shared Compose building blocks for cards, labels, meters, byte sizes and section titles, all
 * styled from FennoRoColors and MaterialTheme typography. None of them hold state. Each composable
 * simply draws from its parameters. Everything except percentText must be called from composition,
 * including formatBytes, because it reads string resources.
 */
package com.fennoro.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennoro.app.R
import com.fennoro.app.ui.theme.FennoRoColors

/** Offset of the hard drop shadow drawn behind cards. */
private val PixelShadow = 3.dp

/**
 * Joins the value's toString() to the percent sign with a narrow no-break space (U+202F), so 42
 * becomes "42 %" and cannot wrap between number and sign.
 */
fun percentText(value: Number): String = "$value\u202f%"

@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    tint: Color = FennoRoColors.cardAlt,
    borderColor: Color = FennoRoColors.border,
    content: @Composable () -> Unit
) {
    Box(
        modifier = modifier
            .drawBehind {
                // drawBehind comes before background in the chain, so this rectangle is painted
                // underneath the card. Shifted by the 3 dp offset at full card size, it shows only
                // along the right and bottom edges.
                val o = PixelShadow.toPx()
                drawRect(
                    color = FennoRoColors.shadow.copy(alpha = 0.85f),
                    topLeft = Offset(o, o),
                    size = size
                )
            }
            .background(tint)
            .border(2.dp, borderColor)
    ) { content() }
}

@Composable
fun StatPill(text: String, color: Color, modifier: Modifier = Modifier, filled: Boolean = false) {
    // When filled, the pill is solid color with text in the border color and wider padding (11/5
    // dp). Otherwise it has a transparent body, a 70% alpha outline and text in color, with 8/4 dp
    // padding.
    Box(
        modifier = modifier
            .background(if (filled) color else Color.Transparent)
            .border(2.dp, color.copy(alpha = if (filled) 1f else 0.7f))
            .padding(horizontal = if (filled) 11.dp else 8.dp, vertical = if (filled) 5.dp else 4.dp)
    ) {
        Text(
            text = text,
            color = if (filled) FennoRoColors.border else color,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.6.sp,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

@Composable
fun StatBlock(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    accent: Color = FennoRoColors.textPrimary
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = value,
            color = accent,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
        Text(
            text = label,
            color = FennoRoColors.textMuted,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

@Composable
fun MeterBar(
    fraction: Float,
    color: Color,
    modifier: Modifier = Modifier,
    height: Int = 6
) {
    // Clamps out-of-range input, so 1.4 draws a full bar and -0.2 draws an empty track.
    val f = fraction.coerceIn(0f, 1f)
    Box(
        modifier = modifier
            .height(height.dp)
            .clip(RoundedCornerShape(0.dp))
            .background(FennoRoColors.border.copy(alpha = 0.5f))
    ) {
        // Compose rejects a weight of zero, so the row is skipped at 0 and the spacer is skipped
        // at 1.
        if (f > 0f) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The filled part and the spacer split the width by weight. At f = 0.25 they take
                // weights 0.25 and 0.75, filling a quarter of the track.
                Box(
                    modifier = Modifier
                        .weight(f)
                        .fillMaxHeight()
                        .background(Brush.horizontalGradient(listOf(color.copy(alpha = 0.65f), color)))
                )
                if (f < 1f) {
                    Box(modifier = Modifier.weight(1f - f).fillMaxHeight())
                }
            }
        }
    }
}

@Composable
fun formatBytes(bytes: Long): String = when {
    // Thresholds are powers of 1024, checked from largest down. For 1_572_864 bytes, 1_572_864 /
    // 1_048_576 = 1.5, and "%.0f" renders it as "2" in the default locale.
    bytes >= 1_073_741_824 -> stringResource(
        R.string.profile_bytes_go,
        "%.1f".format(bytes / 1_073_741_824.0)
    )
    bytes >= 1_048_576 -> stringResource(
        R.string.profile_bytes_mo,
        "%.0f".format(bytes / 1_048_576.0)
    )
    bytes >= 1024 -> stringResource(
        R.string.profile_bytes_ko,
        "%.0f".format(bytes / 1024.0)
    )
    else -> stringResource(R.string.profile_bytes_o, bytes.toString())
}

/** One-line section title; optional trailing meta on the right shares width. */
@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The weighted title is measured after the unweighted trailing content, so trailing keeps
        // its natural width and the title ellipsizes into what remains.
        Text(
            title,
            style = MaterialTheme.typography.titleMedium,
            color = FennoRoColors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        trailing?.invoke()
    }
}
