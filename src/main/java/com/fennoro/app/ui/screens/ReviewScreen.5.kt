package com.fennoro.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennoro.app.R
import com.fennoro.app.data.ReviewTask
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.theme.FennoRoColors

// Card explaining why a review task was raised; single-photo tasks always show the kind fallback text.
@Composable
private fun ContextCard(task: ReviewTask) {
    // Only the kind "not_cat" counts as a single-photo task; every other kind, including
    // unrecognised ones, is treated as a pair.
    val isPair = task.kind != "not_cat"
    // A pair's context question is shown only when it is non-blank, so a null context, a null
    // question or whitespace-only text all fall back to the kind text.
    val body = if (!isPair) kindFallback(task.kind)
        else task.context?.question?.takeIf { it.isNotBlank() } ?: kindFallback(task.kind)
    GlassCard(modifier = Modifier.fillMaxWidth(), background = FennoRoColors.cardAlt) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                StatPill(kindLabel(task.kind), kindTint(task.kind), compact = true)
                Spacer(Modifier.width(8.dp))
                // The heading uses the same isPair flag as the body, so the two never disagree.
                Text(
                    text = if (isPair) stringResource(R.string.review_why_pair)
                        else stringResource(R.string.review_why_photo),
                    style = MaterialTheme.typography.labelMedium,
                    color = FennoRoColors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Spacer(Modifier.height(6.dp))
            Text(
                text = body,
                style = MaterialTheme.typography.labelMedium,
                color = FennoRoColors.textSecondary,
                lineHeight = 16.sp,
            )
        }
    }
}
