/*
 * Turns raw photo and sighting data into the short French labels, badges and colours that the
 * detail screens display. Timestamps go through parseTimestamp, then relativeAgeLabel and
 * lastSeenLabel. Confidence values are normalised by confidencePercent before confidenceLabel and
 * provenanceLabel format them. Coordinates go from distanceMeters to distanceLabel. legibleOnPaper
 * uses private WCAG contrast helpers to pick a text colour readable on the paper background.
 */
package com.fennoro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fennoro.app.R
import com.fennoro.app.api.FennoRoApi
import com.fennoro.app.data.Photo
import com.fennoro.app.ui.components.percentText
import com.fennoro.app.ui.theme.FennoRoColors

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Bandeau « Sujet contesté ».
 */
@Composable
internal fun ContestedBadge(reports: Int = 0, modifier: Modifier = Modifier) {
    Box(
        modifier
            .background(FennoRoColors.rose)
            .padding(horizontal = 6.dp, vertical = 3.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // A count of 0 or 1, including the default, shows the plain label; only two or more
        // reports show the number.
        val label = if (reports > 1) {
            stringResource(R.string.detail_contested_count, reports)
        } else {
            stringResource(R.string.detail_contested)
        }
        Text(
            label,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.4.sp,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Bandeau « Validation en cours ».
 */
@Composable
internal fun PendingValidationBadge(modifier: Modifier = Modifier) {
    // Uses the same padding and text styling as ContestedBadge, on the border colour instead of
    // rose.
    Box(
        modifier
            .background(FennoRoColors.border)
            .padding(horizontal = 6.dp, vertical = 3.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            stringResource(R.string.pending_validation_badge),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.4.sp,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/** Intitulé lisible d'un motif de robe. */
@Composable
internal fun motifLabel(motif: String): String = when (motif) {
    "tabby" -> stringResource(R.string.cat_motif_tigre)
    "spotted" -> stringResource(R.string.cat_motif_tachete)
    "solid" -> stringResource(R.string.cat_motif_uni)
    "tortoiseshell" -> stringResource(R.string.cat_motif_ecaille)
    "calico" -> stringResource(R.string.cat_motif_tricolore)
    "pointed" -> stringResource(R.string.cat_motif_colourpoint)
    "bicolor" -> stringResource(R.string.cat_motif_bicolore)
    else -> stringResource(R.string.cat_motif_unknown)
}

/**
 * Null or any unlisted status falls to the unknown label.
 */
@Composable
internal fun matchStatusLabel(status: String?): String = when (status) {
    "match" -> stringResource(R.string.detail_match_match)
    "corrected" -> stringResource(R.string.detail_match_corrected)
    "merged" -> stringResource(R.string.detail_match_merged)
    "new" -> stringResource(R.string.detail_match_new)
    "uncertain" -> stringResource(R.string.detail_match_uncertain)
    else -> stringResource(R.string.detail_match_unknown)
}

/**
 * Ligne de provenance d'une photo : décision d'appariement + confiance.
 */
@Composable
internal fun provenanceLabel(photo: Photo): String {
    val statusLabel = matchStatusLabel(photo.matchStatus)
    val confidence = confidenceLabel(photo.confidence)
    // Without a measured confidence, only the match decision is shown.
    return if (confidence == null) statusLabel
    else stringResource(R.string.detail_provenance, statusLabel, confidence)
}

/**
 * Libellé « Confiance N % » ; `null` quand aucune confiance n'a été mesurée.
 */
@Composable
internal fun confidenceLabel(confidence: Double?): String? {
    if (confidence == null) return null
    // Either scale ends as a whole percent: 0.874 becomes 87.4, then 87, and 92.6 becomes 93.
    val percent = confidencePercent(confidence).roundToInt()
    return stringResource(R.string.cat_confidence, percentText(percent))
}

@Composable
internal fun lastSeenLabel(lastSeen: String?): String {
    val relative = relativeAgeLabel(lastSeen)
    if (relative != null) return stringResource(R.string.detail_seen_ago, relative)
    // An unparsable value still shows its first ten characters, which is the yyyy-MM-dd part of an
    // ISO string; a null or empty value gives the unknown label.
    val day = lastSeen?.take(10)
    return if (day.isNullOrEmpty()) stringResource(R.string.detail_seen_unknown)
    else stringResource(R.string.detail_seen_on, day)
}

/** "il y a 3 j" depuis un horodatage. `null` si non parsable. */
@Composable
internal fun relativeAgeLabel(iso: String?): String? {
    val ms = parseTimestamp(iso) ?: return null
    val diff = System.currentTimeMillis() - ms
    // A timestamp in the future, for example from clock drift, reads as "just now" rather than a
    // negative age.
    if (diff < 0) return stringResource(R.string.detail_just_now)
    val min = diff / 60_000
    val hours = diff / 3_600_000
    val days = diff / 86_400_000
    // Each unit is integer-truncated. For example, 90 minutes gives min 90 and hours 1, so "1 h",
    // and 400 days gives 1 year.
    return when {
        min < 1 -> stringResource(R.string.detail_just_now)
        min < 60 -> stringResource(R.string.detail_minutes_ago, min.toInt())
        hours < 24 -> stringResource(R.string.detail_hours_ago, hours.toInt())
        days < 31 -> pluralStringResource(R.plurals.cat_days_ago, days.toInt(), days.toInt())
        // Months are counted as 31 days, so 364 days gives 11 months, never 12.
        days < 365 -> {
            val months = (days / 31).toInt()
            pluralStringResource(R.plurals.cat_months_ago, months, months)
        }
        else -> {
            val years = (days / 365).toInt()
            pluralStringResource(R.plurals.cat_years_ago, years, years)
        }
    }
}

internal fun parseTimestamp(raw: String?): Long? {
    // Null, empty or whitespace-only input returns null.
    val text = raw?.trim() ?: return null
    if (text.isEmpty()) return null
    // Suffixe « Z » : on le retire et on parse explicitement en UTC, sinon `SimpleDateFormat`
    // ignorerait le suffixe et lirait l'heure en heure locale.
    val hasUtcSuffix = text.endsWith("Z")
    val candidate = if (hasUtcSuffix) text.dropLast(1) else text
    // The order matters because DateFormat.parse may stop before the end of the text. If
    // "yyyy-MM-dd" came first, it would match a full timestamp and drop the time of day.
    val formats = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd",
    )
    for (pattern in formats) {
        // A ParseException is swallowed here, so a failing pattern simply moves on to the next
        // one.
        val parsed = runCatching {
            SimpleDateFormat(pattern, Locale.US).apply {
                isLenient = false
                // Without the Z suffix, the formatter keeps the device's default time zone.
                if (hasUtcSuffix) timeZone = TimeZone.getTimeZone("UTC")
            }.parse(candidate)
        }.getOrNull()
        if (parsed != null) return parsed.time
    }
    return null
}

/** Résout une URL d'image référencée par l'API (absolue ou relative au backend). */
internal fun imageUrl(path: String): String =
    if (path.startsWith("http://") || path.startsWith("https://")) path
    else FennoRoApi.absoluteUrl(path)

/** Distance haversine en mètres entre deux points. */
internal fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    // Mean Earth radius in metres.
    val r = 6_371_000.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2).pow(2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
    // Clamping sqrt(a) to 1 keeps asin inside its domain when rounding pushes it slightly above 1,
    // which can happen near antipodal points; otherwise the result would be NaN.
    return 2 * r * asin(min(1.0, sqrt(a)))
}

@Composable
internal fun distanceLabel(meters: Double?): String = when {
    meters == null -> stringResource(R.string.detail_distance_unknown)
    // Below 1000 m the label shows rounded metres. Otherwise it shows kilometres with one decimal
    // and a comma: 1234.0 becomes "1.2", then "1,2".
    meters < 1000 -> stringResource(R.string.detail_distance_m, meters.roundToInt())
    else -> stringResource(R.string.detail_distance_km, "%.1f".format(Locale.US, meters / 1000).replace('.', ','))
}

/**
 * Rapproche un accent de la couleur de bordure jusqu'à ce qu'il reste lisible comme texte sur
 * papier (AA, 4,5:1).
 */
internal fun legibleOnPaper(accent: Color): Color {
    // An accent that already reaches the AA ratio of 4.5 is returned unchanged.
    if (accent.contrastOn(FennoRoColors.paper) >= 4.5f) return accent
    // The accent is blended toward the border colour in 10 % steps, and the first step that passes
    // wins. If even the 90 % blend fails, the border colour is returned without being checked.
    for (step in 1..9) {
        val candidate = lerp(accent, FennoRoColors.border, step / 10f)
        if (candidate.contrastOn(FennoRoColors.paper) >= 4.5f) return candidate
    }
    return FennoRoColors.border
}

/**
 * This is the WCAG contrast ratio. It does not depend on argument order and runs from 1 (same
 * luminance) to 21 (black on white).
 */
private fun Color.contrastOn(other: Color): Float {
    val a = relativeLuminance()
    val b = other.relativeLuminance()
    val hi = maxOf(a, b)
    val lo = minOf(a, b)
    return (hi + 0.05f) / (lo + 0.05f)
}

/**
 * The sRGB channel is linearised with the WCAG threshold, taking the channel as a 0–1 float.
 */
private fun Float.linearChannel(): Float = if (this <= 0.03928f) this / 12.92f
else ((this + 0.055f) / 1.055f).pow(2.4f)

/**
 * The weighted sum of the linear red, green and blue channels gives 0 for black and 1 for white.
 */
private fun Color.relativeLuminance(): Float =
    0.2126f * red.linearChannel() + 0.7152f * green.linearChannel() + 0.0722f * blue.linearChannel()

/** Convertit une confiance (0–1 ou 0–100 selon la source) en pourcentage. */
internal fun confidencePercent(confidence: Double): Double =
    if (confidence <= 1.0) confidence * 100.0 else confidence
