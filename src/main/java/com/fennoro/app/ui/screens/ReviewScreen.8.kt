package com.fennoro.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fennoro.app.R
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.theme.FennoRoColors

// Hint row under the card: swipe left for "different", swipe right for "same".
@Composable
private fun SwipeHint() {
    // SpaceBetween pushes the two groups to opposite edges, matching the two swipe directions.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 7.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Auto-mirrored arrows flip in right-to-left layouts, so each arrow keeps pointing
            // toward its own edge; null description because the label beside it is read instead.
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack, null,
                Modifier.size(13.dp), tint = FennoRoColors.textMuted,
            )
            Spacer(Modifier.width(4.dp))
            Text(
                stringResource(R.string.review_different_lower),
                style = MaterialTheme.typography.labelSmall,
                color = FennoRoColors.textMuted,
            )
        }
        // Text comes before the icon here so the arrow sits at the outer right edge, mirroring the
        // left group.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.review_same_lower),
                style = MaterialTheme.typography.labelSmall,
                color = FennoRoColors.textMuted,
            )
            Spacer(Modifier.width(4.dp))
            Icon(
                Icons.AutoMirrored.Filled.ArrowForward, null,
                Modifier.size(13.dp), tint = FennoRoColors.textMuted,
            )
        }
    }
}

/**
 * Error banner shown in place; the icon is decorative and the message carries the meaning.
 */
@Composable
private fun InlineError(message: String) {
    GlassCard(Modifier.fillMaxWidth(), FennoRoColors.card, FennoRoColors.rose) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.CloudOff, null, Modifier.size(16.dp), tint = FennoRoColors.rose)
            Spacer(Modifier.width(8.dp))
            // Weight 1f gives the message all width left after the icon and spacer, so a long
            // message wraps inside the card instead of pushing past it.
            Text(
                message,
                style = MaterialTheme.typography.labelMedium,
                color = FennoRoColors.rose,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
