package com.fennoro.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fennoro.app.R
import com.fennoro.app.data.ReviewPhoto
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.components.percentText
import com.fennoro.app.ui.theme.FennoRoColors
import kotlin.math.roundToInt

// Full-width glass card holding a centered column of content
@Composable
private fun ColumnScope.CenteredCard(
    content: @Composable ColumnScope.() -> Unit
) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 22.dp, vertical = 26.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            content = content
        )
    }
}

/**
 * Unknown kinds are shown verbatim, but a blank kind is labelled as a pair.
 */
@Composable
private fun kindLabel(kind: String): String = when (kind) {
    "hard_negative" -> stringResource(R.string.review_kind_hard_negative)
    "gray_zone"     -> stringResource(R.string.review_kind_gray_zone)
    "control"       -> stringResource(R.string.review_kind_control)
    "not_cat"       -> stringResource(R.string.review_kind_not_cat)
    "report"        -> stringResource(R.string.review_kind_report)
    else            -> if (kind.isBlank()) stringResource(R.string.review_kind_pair) else kind
}

private fun kindTint(kind: String): Color = when (kind) {
    "hard_negative" -> FennoRoColors.lilac
    "gray_zone"     -> FennoRoColors.coin
    "control"       -> FennoRoColors.mint
    "not_cat"       -> FennoRoColors.pink
    "report"        -> FennoRoColors.rose
    else            -> FennoRoColors.textMuted
}

/**
 * Blank and unknown kinds share the same fallback text.
 */
@Composable
private fun kindFallback(kind: String): String = when (kind) {
    "hard_negative" -> stringResource(R.string.review_fallback_hard_negative)
    "gray_zone"     -> stringResource(R.string.review_fallback_gray_zone)
    "control"       -> stringResource(R.string.review_fallback_control)
    "not_cat"       -> stringResource(R.string.review_fallback_not_cat)
    "report"        -> stringResource(R.string.review_fallback_report)
    else            -> stringResource(R.string.review_fallback_none)
}

@Composable
private fun matchLine(photo: ReviewPhoto): String? {
    // An empty status gives no label, so the line falls back to the confidence alone; any other
    // unknown status is shown as its raw text.
    val core = when (photo.matchStatus) {
        "new"       -> stringResource(R.string.review_match_new)
        "match"     -> stringResource(R.string.review_match_match)
        "uncertain" -> stringResource(R.string.review_match_uncertain)
        "merged"    -> stringResource(R.string.review_match_merged)
        "corrected" -> stringResource(R.string.review_match_corrected)
        ""          -> null
        else        -> photo.matchStatus
    }
    // 0.873 shows as 87 and 87.3 also as 87; exactly 1.0 counts as a fraction, so it shows 100
    // rather than 1.
    val conf = photo.confidence?.let { raw ->
        // Values up to 1.0 are fractions; larger values are already percentages
        val score = (if (raw <= 1.0) raw * 100.0 else raw).roundToInt()
        stringResource(R.string.cat_confidence, percentText(score))
    }
    // Null only when the status is empty and there is no confidence, so callers can omit the line.
    return when {
        core != null && conf != null ->
            stringResource(R.string.review_match_confidence, core, conf)
        core != null -> core
        else -> conf
    }
}

/**
 * "new", null and unknown statuses all share the muted tint, even though "new" has its own label
 * in matchLine.
 */
private fun matchTint(status: String?): Color = when (status) {
    "match"     -> FennoRoColors.mint
    "uncertain" -> FennoRoColors.coin
    "merged"    -> FennoRoColors.pink
    "corrected" -> FennoRoColors.rose
    else        -> FennoRoColors.textMuted
}
