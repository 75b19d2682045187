package com.fennoro.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennoro.app.R
import com.fennoro.app.data.ReviewVotes
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.components.MeterBar
import com.fennoro.app.ui.theme.FennoRoColors

// VoteProgress shows the vote tally, its verdict text, and the pending or applied status of a review.
@Composable
fun VoteProgress(votes: ReviewVotes, verdict: String?, taskStatus: String?, singleCat: Boolean, ) {
    // Flooring at 1 keeps the progress division and the remaining count defined when votes.needed
    // is zero or negative.
    val needed = maxOf(1, votes.needed)
    // Capping at needed keeps the bar at most full and the pending count from going negative,
    // while the tally text still shows the raw counts. For example, same 4, different 3 and needed
    // 5 give cast 5.
    val cast = (votes.same + votes.different).coerceAtMost(needed)
    // A null or unrecognized verdict falls back to the generic recorded label.
    val verdictLabel = when (verdict) {
        "is_cat" -> stringResource(R.string.review_is_cat_lower)
        "same" -> stringResource(R.string.review_same_lower)
        "different" -> stringResource(R.string.review_different_lower)
        "not_cat" -> stringResource(R.string.review_not_cat_lower)
        else -> stringResource(R.string.review_recorded)
    }
    val tally = if (singleCat) {
        stringResource(R.string.review_tally_single, votes.same, votes.different)
    } else {
        stringResource(R.string.review_tally_pair, votes.same, votes.different)
    }

    GlassCard(
        modifier = Modifier.fillMaxWidth(),
        color = FennoRoColors.cardHigh,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = if (verdict == null) stringResource(R.string.review_votes_recorded) else stringResource(R.string.review_verdict_recorded, verdictLabel),
                color = FennoRoColors.textPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(5.dp))
            Text(
                text = stringResource(R.string.review_tally_progress, tally, cast, needed),
                color = FennoRoColors.textSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(6.dp))
            MeterBar(
                progress = (cast.toFloat() / needed),
                color = FennoRoColors.mint,
            )
            // With no task status, the status line and its spacer are left out entirely.
            if (taskStatus != null) {
                Spacer(Modifier.height(6.dp))
                // Any status other than "applied" or "rejected" counts as pending.
                val statusText = if (taskStatus == "applied") {
                    stringResource(R.string.review_status_applied)
                } else if (taskStatus == "rejected") {
                    stringResource(R.string.review_status_rejected)
                } else {
                    // Because cast is capped, remaining is never negative. Zero means the
                    // threshold is met but the status is not yet applied or rejected.
                    val remaining = needed - cast
                    if (remaining > 0) {
                        pluralStringResource(R.plurals.review_status_pending, remaining, remaining)
                    } else {
                        stringResource(R.string.review_status_threshold)
                    }
                }
                Text(
                    text = statusText,
                    color = FennoRoColors.textMuted,
                    style = MaterialTheme.typography.labelSmall,
                    lineHeight = 15.sp,
                )
            }
        }
    }
}
