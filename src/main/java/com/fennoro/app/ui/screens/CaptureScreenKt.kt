package com.fennoro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennoro.app.R
import com.fennoro.app.data.IdentifyResult
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.theme.FennoRoColors

/**
 * Draws the result sheet shown after a capture: the status pills, the candidate summary,
 * anti-cheat notes, the name field and the action buttons.
 */
@Composable
private fun ResultSheet(
    result: IdentifyResult,
    nameInput: String,
    onNameChange: (String) -> Unit,
    points: Int?,
    busy: Boolean,
    onContest: () -> Unit,
    onCancel: () -> Unit,
    onConfirm: (String?) -> Unit,
) {
    val match = result.match
    val similarity = match?.similarity
    val cat = match?.cat
    // The name field and suggestion chips appear only for new and uncertain, the two statuses
    // whose actions can lead to a new cat.
    val askName = result.status == "new" || result.status == "uncertain"
    GlassCard(Modifier.fillMaxWidth(), FennoRoColors.Card) {
        Column(Modifier.padding(15.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                StatPill(statusLabel(result.status), statusColor(result.status), emphasized = true)
                Spacer(Modifier.width(8.dp))
                // catProbability is scaled as a 0..1 fraction and truncated, so 0.873 shows as 87.
                StatPill(
                    stringResource(R.string.cat_probability, (result.catProbability * 100).toInt()),
                    FennoRoColors.TextSecondary,
                )
                if (similarity != null) {
                    Spacer(Modifier.width(8.dp))
                    StatPill(
                        stringResource(R.string.similarity, (similarity * 100).toInt()),
                        FennoRoColors.Pink,
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            // Any status other than not_cat, match or new gets the uncertain text. When the match
            // or its cat is null, the generic known-cat label stands in for the name.
            val s = when (result.status) {
                "not_cat" -> stringResource(R.string.capture_result_not_cat)
                "match" -> stringResource(
                    R.string.capture_result_match,
                    cat?.name ?: stringResource(R.string.capture_known_cat),
                )
                "new" -> stringResource(R.string.capture_result_new)
                else -> stringResource(
                    R.string.capture_result_uncertain,
                    cat?.name ?: stringResource(R.string.capture_known_cat),
                )
            }
            Text(
                s,
                color = FennoRoColors.TextSecondary,
                lineHeight = 17.sp,
                style = MaterialTheme.typography.bodySmall,
            )
            val candidates = result.candidates
            if (candidates != null) {
                Spacer(Modifier.height(8.dp))
                // catsInRadius both selects the plural form and fills the first placeholder. The
                // radius is truncated to whole metres, so 149.9 shows as 149.
                val cats = pluralStringResource(
                    R.plurals.capture_cats_in_radius,
                    candidates.catsInRadius,
                    candidates.catsInRadius,
                    candidates.radiusM.toInt(),
                )
                val photos = pluralStringResource(
                    R.plurals.capture_photos_compared,
                    candidates.photosCompared,
                    candidates.photosCompared,
                )
                val scope = stringResource(R.string.capture_scope_summary, cats, candidates.catsInDatabase, photos)
                Text(
                    scope,
                    color = FennoRoColors.TextMuted,
                    lineHeight = 14.sp,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            val anticheat = result.anticheat
            if (anticheat != null) {
                val duplicate = stringResource(R.string.capture_anticheat_duplicate)
                val gpsFlag = stringResource(R.string.capture_anticheat_gps)
                val exifFlag = stringResource(R.string.capture_anticheat_exif)
                // Flags are listed in a fixed order: duplicate, GPS, EXIF. A null gps or exif
                // section adds no flag.
                val flags = buildList {
                    if (anticheat.duplicateImage) {
                        add(duplicate)
                    }
                    val gps = anticheat.gps
                    if (gps != null && !gps.ok) {
                        add(gpsFlag)
                    }
                    val exif = anticheat.exif
                    if (exif != null && exif.suspicious) {
                        add(exifFlag)
                    }
                }
                // The anti-cheat line is omitted entirely when no flag applies.
                if (flags.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        stringResource(R.string.capture_anticheat_label, flags.joinToString(", ")),
                        color = FennoRoColors.Rose,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            if (askName) {
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = nameInput,
                    onValueChange = onNameChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.capture_name_label)) },
                    singleLine = true,
                    shape = RoundedCornerShape(0.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = FennoRoColors.TextPrimary,
                        unfocusedTextColor = FennoRoColors.TextPrimary,
                        cursorColor = FennoRoColors.Pink,
                        focusedBorderColor = FennoRoColors.Pink,
                        unfocusedBorderColor = FennoRoColors.Border,
                        focusedLabelColor = FennoRoColors.Pink,
                        unfocusedLabelColor = FennoRoColors.TextMuted,
                    ),
                )
                if (result.suggestedNames.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                        // At most the first three suggestions become chips. Tapping one replaces
                        // the whole name input through onNameChange.
                        for (name in result.suggestedNames.take(3)) {
                            Box(
                                Modifier
                                    .clip(RoundedCornerShape(0.dp))
                                    .background(FennoRoColors.CardAlt)
                                    .clickable { onNameChange(name) }
                                    .padding(horizontal = 11.dp, vertical = 6.dp)
                            ) {
                                Text(
                                    name,
                                    color = FennoRoColors.TextPrimary,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
            }
            // A null points hides the line, while 0 is still shown.
            if (points != null) {
                Spacer(Modifier.height(10.dp))
                Text(
                    stringResource(R.string.capture_points, points),
                    color = FennoRoColors.Mint,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                // A not_cat result labels this button as ignore, and every other status labels it
                // as discard. In all cases it calls onCancel.
                val ignore = if (result.status == "not_cat") {
                    stringResource(R.string.capture_ignore)
                } else {
                    stringResource(R.string.discard)
                }
                // Every button takes !busy as its enabled flag, so no action can start while busy
                // is true.
                SheetButton(ignore, FennoRoColors.TextMuted, onCancel, Modifier.weight(1f), !busy)
                if (result.status == "not_cat") {
                    // The contest button appears only when the result is contestable and has a
                    // non-blank captureId. Otherwise a not_cat row holds just the ignore button.
                    if (result.contestable && !result.captureId.isNullOrBlank()) {
                        SheetButton(
                            stringResource(R.string.contest),
                            FennoRoColors.Pink,
                            onContest,
                            Modifier.weight(1f),
                            !busy,
                        )
                    }
                } else {
                    val confirm = when (result.status) {
                        "match" -> stringResource(R.string.capture_confirm_match)
                        "new" -> stringResource(R.string.capture_create_cat)
                        else -> stringResource(R.string.capture_confirm_it)
                    }
                    // The confirm buttons always pass a non-null string, using an empty one when
                    // captureId is null. Null is passed only by the uncertain-only new-cat button
                    // below, so the two paths stay distinguishable to the caller.
                    SheetButton(
                        confirm,
                        FennoRoColors.Pink,
                        { onConfirm(result.captureId ?: "") },
                        Modifier.weight(1.4f),
                        !busy,
                    )
                }
            }
            // An uncertain result offers two choices: confirming the candidate cat in the row
            // above, or this full-width button for a new cat.
            if (result.status == "uncertain") {
                Spacer(Modifier.height(8.dp))
                SheetButton(
                    stringResource(R.string.capture_new_cat),
                    FennoRoColors.Mint,
                    { onConfirm(null) },
                    Modifier.fillMaxWidth(),
                    !busy,
                )
            }
        }
    }
}
