package com.fennoro.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennoro.app.R
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.theme.FennoRoColors

// Card shown when there is nothing to review, with a refresh action.
@Composable
private fun ColumnScope.EmptyCard(
    onRefresh: () -> Unit,
) {
    CenteredCard {
        // This icon is decorative, so screen readers skip it. The title text carries the meaning.
        Icon(
            imageVector = Icons.Filled.Pets,
            contentDescription = null,
            tint = FennoRoColors.textMuted,
            modifier = Modifier.size(34.dp),
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = stringResource(R.string.review_empty_title),
            style = MaterialTheme.typography.titleMedium,
            color = FennoRoColors.textPrimary,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.review_empty_body),
            style = MaterialTheme.typography.labelMedium,
            color = FennoRoColors.textSecondary,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp,
        )
        Spacer(Modifier.height(14.dp))
        // StatPill takes no click callback, so the click handler is attached through the modifier
        // instead.
        StatPill(
            text = stringResource(R.string.review_refresh),
            accent = FennoRoColors.pink,
            clickable = true,
            modifier = Modifier.clickable(onClick = onRefresh),
        )
    }
}

// Card shown when loading failed, with the error message and a retry action.
@Composable
private fun ColumnScope.FailedCard(
    message: String,
    onRetry: () -> Unit,
) {
    CenteredCard {
        // Decorative, like the empty-state icon: the failed title announces the state.
        Icon(
            imageVector = Icons.Filled.CloudOff,
            contentDescription = null,
            tint = FennoRoColors.rose,
            modifier = Modifier.size(30.dp),
        )
        // Uses the same 10/6/14 dp spacing as EmptyCard, so both cards line up when one replaces
        // the other.
        Spacer(Modifier.height(10.dp))
        Text(
            text = stringResource(R.string.review_failed_title),
            style = MaterialTheme.typography.titleMedium,
            color = FennoRoColors.textPrimary,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(6.dp))
        // The caller's message is shown exactly as passed in, not from a string resource. The
        // fixed title above it and the hint below it keep the card readable even when the message
        // is terse.
        Text(
            text = message,
            style = MaterialTheme.typography.labelMedium,
            color = FennoRoColors.textSecondary,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.review_failed_body),
            style = MaterialTheme.typography.labelSmall,
            color = FennoRoColors.textMuted,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(14.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = null,
                tint = FennoRoColors.border,
                modifier = Modifier.size(13.dp),
            )
            Spacer(Modifier.width(5.dp))
            // Only the pill handles the tap, through this modifier. The refresh icon beside it
            // does nothing when pressed, so tapping the icon does not retry.
            StatPill(
                text = stringResource(R.string.review_retry),
                accent = FennoRoColors.pink,
                clickable = true,
                modifier = Modifier.clickable(onClick = onRetry),
            )
        }
    }
}
