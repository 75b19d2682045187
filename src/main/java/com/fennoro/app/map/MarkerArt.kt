/*
 * Draws the map's cat, pile and player markers on a Compose DrawScope, and computes where those
 * markers should go so they do not overlap. markerRoomPx gives a typical spacing for a set of
 * screen points, and declutterMarkers moves points apart. declutterMarkers pushes overlapping
 * pairs apart and pushes markers off anchor points, with clampDisplacement keeping each move
 * within a radius of its starting point. The drawing functions layer circles, paths and lines, and
 * draw text through the native canvas. Their text Paints live in file-level variables, so every
 * call shares them, and a Paint is rebuilt only when the requested density changes.
 */
package com.fennoro.app.map

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import com.fennoro.app.data.Cat
import com.fennoro.app.ui.theme.FennoRoColors
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Custom map marker art drawn on Canvas: cat markers carry a rarity colour,
 * a selection state and a freshness dot.
 */

private var cachedPendingChipPaint: Paint? = null
/**
 * Pairs with the nullable Paint above: pendingChipPaint reuses the cached Paint only when this
 * stored density equals the requested one, so -1 means nothing has been built yet.
 */
private var cachedPendingChipPaintDensity = -1f
private var cachedPilePaint: Paint? = null
private var cachedPilePaintDensity = -1f

/**
 * Median pairwise distance for a marker set, in the same units as the
 * points — roughly how much room each marker has in the current view.
 */
fun markerRoomPx(points: List<Offset>, maxSamples: Int = 64): Float {
    // With fewer than two points there are no pairs to measure, so the room is reported as 0.
    if (points.size < 2) return 0f
    // Subsample large inputs so this stays cheap.
    val stride = if (points.size <= maxSamples) 1 else (points.size / maxSamples) + 1
    // Worked example: 200 points with maxSamples 64 give stride 200/64+1 = 4, which keeps indices
    // 0, 4, …, 196, so 50 samples remain.
    val sampled = points.filterIndexed { index, _ -> index % stride == 0 }
    // If maxSamples is 1, the stride exceeds the list size and only index 0 survives, so this
    // guard can still trigger.
    if (sampled.size < 2) return 0f
    // Despite its name, this list holds every pairwise distance: n(n-1)/2 values, which is 1225
    // for 50 samples.
    val nearest = ArrayList<Float>(sampled.size * (sampled.size - 1) / 2)
    for (i in sampled.indices) {
        for (j in i + 1 until sampled.size) {
            nearest.add(hypot(sampled[j].x - sampled[i].x, sampled[j].y - sampled[i].y))
        }
    }
    nearest.sort()
    val mid = nearest.size / 2
    // Returns the median, averaging the two middle values for an even count; for example, [1, 2,
    // 3, 4] gives (2+3)/2 = 2.5.
    return if (nearest.size % 2 == 1) nearest[mid] else (nearest[mid - 1] + nearest[mid]) / 2f
}

/**
 * Spreads markers that would visually overlap apart, so clusters stay
 * readable. Positions only — the cats are untouched. [anchors] repel only,
 * never move. [maxDisplacementPx] keeps each marker within a bounded range
 * of its original position.
 */
fun declutterMarkers(
    points: List<Pair<Cat, Offset>>,
    minDistancePx: Float,
    anchors: List<Offset>,
    iterations: Int = 24,
    maxDisplacementPx: Float = Float.MAX_VALUE,
): List<Pair<Cat, Offset>> {
    // Nothing to separate, so the input list itself is returned.
    if (points.size < 2 || minDistancePx <= 0f) return points
    val result = points.map { it.first to it.second }.toMutableList()
    // Origins come from the input and stay fixed, so clamping measures from the original
    // positions, not from the previous iteration's positions.
    val origins = points.map { it.second }
    repeat(iterations) {
        var moved = false
        for (i in result.indices) {
            for (j in i + 1 until result.size) {
                val (catA, a) = result[i]
                val (catB, b) = result[j]
                val dx = b.x - a.x
                val dy = b.y - a.y
                var dist = hypot(dx, dy)
                if (dist < minDistancePx) {
                    val ux: Float
                    val uy: Float
                    if (dist < 0.01f) {
                        // (Nearly) coincident: fall back to a deterministic
                        // per-pair direction so repeated frames agree.
                        val angle = ((catA.id * 37 + catB.id * 91) % 360) * (PI / 180.0)
                        ux = cos(angle).toFloat()
                        uy = sin(angle).toFloat()
                        // With dist forced to 1, coincident markers are pushed (min − 1)/2 each
                        // along the fallback angle.
                        dist = 1f
                    } else {
                        ux = dx / dist
                        uy = dy / dist
                    }
                    // Each marker moves half of the shortfall, so the pair ends exactly
                    // minDistancePx apart unless clamped; with min 40 and dist 30, each moves 5.
                    // Later pairs in the same sweep see these updated positions, so the result
                    // depends on list order.
                    val push = (minDistancePx - dist) / 2f
                    result[i] = catA to clampDisplacement(maxDisplacementPx, origins, i, Offset(a.x - ux * push, a.y - uy * push))
                    result[j] = catB to clampDisplacement(maxDisplacementPx, origins, j, Offset(b.x + ux * push, b.y + uy * push))
                    moved = true
                }
            }
        }
        // The anchor pass runs after the pair pass. Any marker inside a ring of 0.8 ×
        // minDistancePx around an anchor is projected onto that ring; with min 40, a marker 10 px
        // away ends 32 px away in the same direction. A marker sitting exactly on an anchor is
        // left in place.
        for (anchor in anchors) {
            for (i in result.indices) {
                val (cat, p) = result[i]
                val dx = p.x - anchor.x
                val dy = p.y - anchor.y
                val dist = hypot(dx, dy)
                val ring = minDistancePx * 0.8f
                if (dist < ring && dist > 0.01f) {
                    result[i] = cat to clampDisplacement(maxDisplacementPx, origins, i, Offset(anchor.x + dx / dist * ring, anchor.y + dy / dist * ring))
                    moved = true
                }
            }
        }
        // Stops early once a full sweep finds no overlap and no marker inside an anchor ring. A
        // marker held back by clamping can keep setting moved, which forces all iterations to run.
        if (!moved) return result
    }
    return result
}

/**
 * Pulls p back onto the circle of radius max around its origin; for example, max 10 and a
 * displacement of (12, 16), which is distance 20, scale by 0.5 to (6, 8). Float.MAX_VALUE turns
 * clamping off.
 */
private fun clampDisplacement(max: Float, origins: List<Offset>, index: Int, p: Offset): Offset {
    if (max == Float.MAX_VALUE) return p
    val o = origins[index]
    val dx = p.x - o.x
    val dy = p.y - o.y
    val dist = hypot(dx, dy)
    // The tiny-distance check also avoids dividing by zero when computing the scale.
    if (dist <= max || dist <= 0.0001f) return p
    val s = max / dist
    return Offset(o.x + dx * s, o.y + dy * s)
}

fun DrawScope.drawCatMarker(centre: Offset, cat: Cat, selected: Boolean, density: Float, pending: Boolean = cat.pendingValidation) {
    // Radii are in dp and scaled by density; a selected marker is 30 dp against 25 dp otherwise.
    val radius = (if (selected) 30f else 25f) * density
    val rarity = FennoRoColors.rarity(cat.rarity.toFloat())

    // Light backing disc and a drop shadow.
    drawCircle(Color(0xE8FFFFFF), radius + 8f * density, centre)
    // The draw order matters because each call paints over the previous ones: backing, shadow,
    // halo, body, outline, face, then the corner badges.
    drawCircle(Color(0x26000000), radius * 0.95f, Offset(centre.x, centre.y + 4f * density))

    // Rarity halo.
    drawCircle(rarity.copy(alpha = if (selected) 0.38f else 0.22f), radius + 3f * density, centre)

    // Card body.
    drawCircle(if (selected) FennoRoColors.cardHigh else FennoRoColors.cardAlt, radius, centre)
    drawCircle(
        color = rarity,
        radius = radius,
        center = centre,
        style = Stroke(width = (if (selected) 3.5f else 2.8f) * density),
    )

    // The cat face drawn inside the bubble.
    drawCatFace(centre, radius * 0.74f, rarity, density, selected)

    // Freshness dot at a corner — dimmer = staler.
    val freshness = cat.freshness.coerceIn(0.0, 1.0).toFloat()
    // Freshness at or below 0.05 draws no dot. Otherwise the alpha rises linearly, so freshness
    // 0.5 gives 0.35 + 0.325 = 0.675.
    if (freshness > 0.05f) {
        // Offsetting by 0.74 × radius on both axes places the dot about 1.05 × radius diagonally
        // from the centre, on the rim of the body.
        val ringCentre = Offset(centre.x + radius * 0.74f, centre.y - radius * 0.74f)
        drawCircle(Color(0xE8FFFFFF), 5.6f * density, ringCentre)
        drawCircle(
            color = FennoRoColors.mint.copy(alpha = 0.35f + 0.65f * freshness),
            radius = 4f * density,
            center = ringCentre,
        )
    }

    // Pending validation: a "?" chip at the top-left corner.
    if (pending) {
        val chipRadius = 15f * density
        // At 0.92 on each axis, the chip centre sits about 1.3 × radius away, outside the body at
        // the top-left.
        val chipCentre = Offset(centre.x - radius * 0.92f, centre.y - radius * 0.92f)
        drawCircle(Color(0xE8FFFFFF), chipRadius * 0.75f, chipCentre)
        drawRect(
            color = FennoRoColors.border,
            topLeft = Offset(chipCentre.x - chipRadius / 2f, chipCentre.y - chipRadius / 2f),
            size = Size(chipRadius, chipRadius),
        )
        val paint = pendingChipPaint(density)
        // drawText's y is the baseline, so shifting down by 0.35 × textSize roughly centres the
        // glyph vertically; the Paint's CENTER alignment handles horizontal centring.
        drawContext.canvas.nativeCanvas.drawText("?", chipCentre.x, chipCentre.y + paint.textSize * 0.35f, paint)
    }
}

/** A cat face: ears, eyes, nose, mouth and whiskers. */
fun DrawScope.drawCatFace(centre: Offset, radius: Float, accent: Color, density: Float, alert: Boolean = false) {
    // drawCatMarker passes its selected flag as alert, so a selected cat gets the warmer fur tint.
    val fur = Color(if (alert) 0xFFFFF3E0 else 0xFFEDF2FA)
    val ink = Color(0xFF0B111E)
    val shade = Color(0xCC0B111E)

    // Ears.
    val earHeight = radius * 0.9f
    // side mirrors each ear across the vertical axis. The ears are drawn before the face circle so
    // the circle covers their bases.
    for (side in listOf(-1f, 1f)) {
        val tip = Offset(centre.x + side * radius * 0.78f, centre.y - radius * 1.02f - earHeight * 0.15f)
        val earPath = Path().apply {
            moveTo(centre.x + side * radius * 0.24f, centre.y - radius * 0.66f)
            lineTo(tip.x, tip.y)
            lineTo(centre.x + side * radius * 1.02f, centre.y - radius * 0.3f)
            close()
        }
        drawPath(earPath, shade)
        // The inner ear is a smaller triangle inset from the outer one, leaving a band of shade
        // showing around it.
        val inner = Path().apply {
            moveTo(centre.x + side * radius * 0.38f, centre.y - radius * 0.68f)
            lineTo(tip.x - side * radius * 0.1f, tip.y + radius * 0.2f)
            lineTo(centre.x + side * radius * 0.88f, centre.y - radius * 0.38f)
            close()
        }
        drawPath(inner, fur)
    }

    // Face.
    drawCircle(fur, radius, centre)
    drawCircle(accent.copy(alpha = 0.3f), radius, centre, style = Stroke(width = 1.4f * density))

    // Eyes with a glint.
    val eyeY = centre.y - radius * 0.1f
    val eyeOffset = radius * 0.4f
    val eyeW = radius * 0.21f
    for (side in listOf(-1f, 1f)) {
        // The glint sits up and to the right of each pupil, on both eyes alike, so they look lit
        // from one direction.
        val eyeCentre = Offset(centre.x + side * eyeOffset, eyeY)
        drawCircle(ink, eyeW, eyeCentre)
        drawCircle(Color.White.copy(alpha = 0.95f), eyeW * 0.38f, Offset(eyeCentre.x + eyeW * 0.32f, eyeCentre.y - eyeW * 0.36f))
    }

    // Nose.
    drawCircle(accent, radius * 0.17f, Offset(centre.x, centre.y + radius * 0.34f))

    // Mouth.
    drawLine(ink.copy(alpha = 0.7f), Offset(centre.x, centre.y + radius * 0.44f), Offset(centre.x, centre.y + radius * 0.6f), strokeWidth = 1.6f * density, cap = StrokeCap.Round)

    // Whiskers.
    for (side in listOf(-1f, 1f)) {
        // Each lift draws one whisker per side. The end height is (1.9·lift + 0.22)·radius, so
        // lift −0.06 rises from 0.28 to about 0.11 and lift 0.2 falls slightly from 0.54 to 0.6.
        for (lift in listOf(-0.06f, 0.2f)) {
            drawLine(
                ink.copy(alpha = 0.45f),
                Offset(centre.x + side * radius * 0.4f, centre.y + (lift + 0.34f) * radius),
                Offset(centre.x + side * radius * 1.15f, centre.y + (lift * 1.9f + 0.22f) * radius),
                strokeWidth = 1.4f * density,
                cap = StrokeCap.Round,
            )
        }
    }
}

/**
 * Cat pile: a small count badge for a group of stacked cats.
 */
fun DrawScope.drawCatPileBadge(centre: Offset, count: Int, density: Float) {
    val text = "×$count"
    val paint = pilePaint(density)
    val pad = 6f * density
    // The badge width follows the measured text plus padding on both sides, so larger counts widen
    // it.
    val width = paint.measureText(text) + pad * 2
    val height = 19f * density
    // The badge sits up and to the right of the marker centre.
    val topLeft = Offset(centre.x + 13f * density, centre.y - 35f * density)
    // Hard-offset shadow + badge.
    drawRect(
        color = Color(0x33000000),
        topLeft = Offset(topLeft.x + 3f * density, topLeft.y + 3f * density),
        size = Size(width, height),
    )
    // Drawn after the shadow rectangle, which is offset 3 dp down and right, so the shadow shows
    // only along two edges. The text x is the badge midpoint because the Paint centres text.
    drawRect(color = FennoRoColors.border, topLeft = topLeft, size = Size(width, height))
    // Count in a monospace face.
    drawContext.canvas.nativeCanvas.drawText(
        text,
        topLeft.x + width / 2f,
        topLeft.y + height * 0.74f,
        paint,
    )
}

private fun pilePaint(density: Float): Paint {
    // Returns the cached Paint only when the density matches; otherwise a new Paint is built and
    // replaces the cache.
    cachedPilePaint?.takeIf { cachedPilePaintDensity == density }?.let { return it }
    return Paint().apply {
        isAntiAlias = true
        typeface = Typeface.MONOSPACE
        textSize = 13f * density
        isFakeBoldText = true
        color = android.graphics.Color.WHITE
        textAlign = Paint.Align.CENTER
    }.also {
        cachedPilePaint = it
        cachedPilePaintDensity = density
    }
}

private fun pendingChipPaint(density: Float): Paint {
    // Same caching as pilePaint, but with a separate slot and a smaller 11 dp text size.
    cachedPendingChipPaint?.takeIf { cachedPendingChipPaintDensity == density }?.let { return it }
    return Paint().apply {
        isAntiAlias = true
        typeface = Typeface.MONOSPACE
        textSize = 11f * density
        isFakeBoldText = true
        color = android.graphics.Color.WHITE
        textAlign = Paint.Align.CENTER
    }.also {
        cachedPendingChipPaint = it
        cachedPendingChipPaintDensity = density
    }
}

/** The local player's own marker: a glow, a dot and crosshair ticks. */
fun DrawScope.drawPlayerMarker(centre: Offset, density: Float) {
    val radius = 11f * density
    // The glow fills 2.4 × radius and fades from 0.4 alpha pink to transparent at its edge.
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(FennoRoColors.pink.copy(alpha = 0.4f), FennoRoColors.pink.copy(alpha = 0.14f), Color.Transparent),
            center = centre,
            radius = radius * 2.4f,
        ),
        radius = radius * 2.4f,
        center = centre,
    )
    // The border disc is drawn 3 dp larger than the pink dot so it shows as a ring, and the final
    // border disc at 0.4 × radius punches a dark centre.
    drawCircle(FennoRoColors.border, radius + 3f * density, centre)
    drawCircle(FennoRoColors.pink, radius, centre)
    drawCircle(FennoRoColors.border, radius * 0.4f, centre)
    // Compass ticks.
    for (side in listOf(-1f, 1f)) {
        // Each side draws one horizontal and one vertical tick running from radius + 4 dp to
        // radius + 10 dp, giving four ticks in all.
        drawLine(FennoRoColors.border, Offset(centre.x + side * (radius + 4f * density), centre.y), Offset(centre.x + side * (radius + 10f * density), centre.y), strokeWidth = 2f * density)
        drawLine(FennoRoColors.border, Offset(centre.x, centre.y + side * (radius + 4f * density)), Offset(centre.x, centre.y + side * (radius + 10f * density)), strokeWidth = 2f * density)
    }
}
