package com.fennoro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.fennoro.app.R
import com.fennoro.app.api.FennoRoApi
import com.fennoro.app.data.ReviewPhoto
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.theme.FennoRoColors

/**
 * A null side switches both the content description and the fallback label to their generic
 * strings.
 */
@Composable
private fun PhotoPane(modifier: Modifier, photo: ReviewPhoto, side: String?) {
    GlassCard(modifier = modifier) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Image takes the remaining room; metadata sits below it.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f)
                    .background(FennoRoColors.cardAlt),
                contentAlignment = Alignment.Center
            ) {
                // A blank or whitespace-only url never reaches the image loader; the pet icon is
                // shown as a placeholder instead.
                if (photo.url.isNotBlank()) {
                    // The stored url is passed through absoluteUrl before loading. Fit keeps the
                    // whole photo visible, letterboxed on the cardAlt background.
                    AsyncImage(
                        model = FennoRoApi.absoluteUrl(photo.url),
                        contentDescription = side?.let { stringResource(R.string.review_photo_side_desc, it) }
                            ?: stringResource(R.string.review_photo_to_judge_desc),
                        modifier = Modifier.fillMaxSize().padding(4.dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    Icon(Icons.Filled.Pets, null, modifier = Modifier.size(28.dp),
                        tint = FennoRoColors.textMuted)
                }
            }
            // A blank name counts as missing, so the label falls back to the side label, then the
            // generic one.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .background(FennoRoColors.card)
                    .padding(horizontal = 8.dp, vertical = 7.dp)
            ) {
                // Filename + timestamp so a user can tell their photos apart.
                Text(
                    photo.name?.takeIf { it.isNotBlank() }
                        ?: side?.let { stringResource(R.string.review_photo_side_label, it) }
                        ?: stringResource(R.string.review_photo_label),
                    color = FennoRoColors.textPrimary, fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelMedium
                )
                // Keeps only the first ten characters of createdAt. A shorter string is shown
                // whole, and a null hides the line entirely.
                photo.createdAt?.take(10)?.let {
                    Text(it, color = FennoRoColors.textMuted, style = MaterialTheme.typography.labelSmall)
                }
                // The spacer sits inside the let, so the gap only appears when matchLine returns a
                // pill.
                matchLine(photo)?.let { line ->
                    Spacer(Modifier.height(4.dp))
                    StatPill(line, matchTint(photo.matchStatus))
                }
                // Without a score there is no recapture pill, and recaptureSuspicious is then
                // ignored.
                photo.recaptureScore?.let { score ->
                    Spacer(Modifier.height(4.dp))
                    StatPill(
                        recaptureLine(score, photo.recaptureSuspicious),
                        if (photo.recaptureSuspicious) FennoRoColors.rose else FennoRoColors.mint
                    )
                }
            }
        }
    }
}

/**
 * The recapture-risk line: flagged scores get the headline phrasing,
 * unflagged ones a calmer "below threshold" phrasing.
 */
@Composable
private fun recaptureLine(score: Int, suspicious: Boolean): String =
    if (suspicious) stringResource(R.string.review_recapture, score)
    else stringResource(R.string.review_recapture_below, score)
