/*
 * Renders the sign-in screen: a gradient backdrop, a pixel-art cat that winks at random intervals,
 * pseudonym and password fields, and a button that checks input locally before calling
 * session.signIn. The error text starts from session.lastError. Any edit clears it, a failed check
 * sets it, and a failed sign-in fills it again from session.lastError. The busy flag disables the
 * button and swaps its label for a spinner from the call until its callback runs. The cat is drawn
 * from two character grids, and a looping effect briefly switches to the winking grid.
 */
package com.fennoro.app.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fennoro.app.R
import com.fennoro.app.data.Session
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.theme.FennoRoColors
import kotlinx.coroutines.delay
import kotlin.random.Random

/**
 * The limit counts UTF-8 bytes, not characters: 72 ASCII letters pass, but 19 four-byte emoji make
 * 76 bytes and are rejected.
 */
private const val MAX_PASSWORD_BYTES = 72

@Composable
fun LoginScreen(session: Session, onSignedIn: () -> Unit) {
    val context = LocalContext.current
    // These values are held with remember, so they survive recomposition but are rebuilt if the
    // composable leaves and re-enters composition.
    var pseudo by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // The initializer runs only on the first composition, so later changes to session.lastError
    // reach the screen only through the failure branch of the sign-in callback.
    var error by remember { mutableStateOf<String?>(session.lastError) }

    Box(modifier = Modifier.fillMaxSize().background(FennoRoColors.paper)) {
        // Each circle's radius matches its gradient radius, so each wash fades to transparent
        // exactly at its edge. Centres and radii scale with the canvas size.
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(FennoRoColors.pink.copy(alpha = 0.16f), Color.Transparent),
                    center = Offset(size.width * 0.5f, size.height * 0.22f),
                    radius = size.width * 0.85f,
                ),
                radius = size.width * 0.85f,
                center = Offset(size.width * 0.5f, size.height * 0.22f),
            )
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(FennoRoColors.lilac.copy(alpha = 0.12f), Color.Transparent),
                    center = Offset(size.width * 0.15f, size.height * 0.75f),
                    radius = size.width * 0.7f,
                ),
                radius = size.width * 0.7f,
                center = Offset(size.width * 0.15f, size.height * 0.75f),
            )
        }

        // systemBarsPadding and imePadding come before verticalScroll, so the scroll viewport
        // shrinks when the keyboard opens and the fields can be scrolled into view. The padding
        // after it applies inside the scrolled content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            CatHero(modifier = Modifier.size(176.dp))
            Spacer(Modifier.height(18.dp))
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.displaySmall, color = FennoRoColors.textPrimary)
            Spacer(Modifier.height(6.dp))
            Text(
                stringResource(R.string.login_tagline),
                style = MaterialTheme.typography.bodyMedium,
                color = FennoRoColors.textSecondary,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.login_welfare),
                style = MaterialTheme.typography.labelMedium,
                color = FennoRoColors.textMuted,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(22.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                StatPill(text = stringResource(R.string.login_feature_dedup), color = FennoRoColors.mint)
                StatPill(text = stringResource(R.string.login_feature_power), color = FennoRoColors.lilac)
            }

            Spacer(Modifier.height(34.dp))

            OutlinedTextField(
                value = pseudo,
                onValueChange = {
                    pseudo = it
                    // Clear a stale validation error as soon as the user starts editing again.
                    error = null
                },
                label = { Text(stringResource(R.string.pseudonym)) },
                leadingIcon = { Icon(Icons.Outlined.Person, contentDescription = null) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                shape = RoundedCornerShape(0.dp),
                colors = fieldColors(),
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(12.dp))
            // Like the pseudonym field, each edit wipes the error. The text is masked only on
            // screen, and the raw value is what gets checked and sent.
            OutlinedTextField(
                value = password,
                onValueChange = {
                    password = it
                    error = null
                },
                label = { Text(stringResource(R.string.password)) },
                leadingIcon = { Icon(Icons.Outlined.Lock, contentDescription = null) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
                shape = RoundedCornerShape(0.dp),
                colors = fieldColors(),
                modifier = Modifier.fillMaxWidth(),
            )

            Spacer(Modifier.height(12.dp))
            // The block is composed only while an error exists, adding 10dp to the fixed 12dp gap
            // above it.
            error?.let {
                Spacer(Modifier.height(10.dp))
                Text(it, style = MaterialTheme.typography.bodySmall, color = FennoRoColors.rose, textAlign = TextAlign.Center)
            }

            Spacer(Modifier.height(24.dp))

            Button(
                onClick = {
                    val trimmed = pseudo.trim()
                    when {
                        // Checks run in order, and only the first failure is shown: missing
                        // pseudonym, then empty password, then too many bytes. A whitespace-only
                        // pseudonym trims to empty and fails here.
                        trimmed.isEmpty() -> error = context.getString(R.string.err_pseudo_required)
                        password.isEmpty() -> error = context.getString(R.string.err_password_required)
                        // For example, "héllo" is 5 characters but 6 bytes, because é takes two
                        // bytes in UTF-8.
                        password.toByteArray(Charsets.UTF_8).size > MAX_PASSWORD_BYTES ->
                            error = context.getString(R.string.err_password_too_long, MAX_PASSWORD_BYTES)
                        else -> {
                            // Setting busy before the call disables the button, so a second tap
                            // cannot start another signIn while the first is pending.
                            busy = true
                            error = null
                            // busy is reset whatever the outcome. On failure, session.lastError is
                            // preferred and the generic sign-up message is the fallback when it is
                            // null.
                            session.signIn(trimmed, password) { ok ->
                                busy = false
                                if (ok) {
                                    onSignedIn()
                                } else {
                                    error = session.lastError ?: context.getString(R.string.login_err_signup)
                                }
                            }
                        }
                    }
                },
                enabled = !busy,
                shape = RoundedCornerShape(0.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = FennoRoColors.pink,
                    contentColor = FennoRoColors.border,
                ),
                modifier = Modifier.fillMaxWidth().height(54.dp),
            ) {
                // The button has a fixed 54dp height, so swapping the label for the 20dp spinner
                // does not change its size.
                if (busy) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = FennoRoColors.border, strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.sign_in), style = MaterialTheme.typography.titleMedium)
                }
            }

            Spacer(Modifier.height(18.dp))
            Text(
                stringResource(R.string.login_terms),
                style = MaterialTheme.typography.labelMedium,
                color = FennoRoColors.textMuted,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Both text fields share these colors so that they match. It must be composable because
 * OutlinedTextFieldDefaults.colors is.
 */
@Composable
private fun fieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = FennoRoColors.textPrimary,
    unfocusedTextColor = FennoRoColors.textPrimary,
    cursorColor = FennoRoColors.pink,
    focusedBorderColor = FennoRoColors.pink,
    unfocusedBorderColor = FennoRoColors.border,
    focusedLabelColor = FennoRoColors.pink,
    unfocusedLabelColor = FennoRoColors.textMuted,
)

// --- Winking cat hero drawn on a 20x18 pixel grid ---

private val SpriteInk = Color(0xFF3B2A4A)
/**
 * Body, shade, muzzle and pink fill the cat. Ink is used for outlines, pupils and, at reduced
 * alpha, the drop shadow.
 */
private val SpriteBody = Color(0xFFFFC9E4)
private val SpriteShade = Color(0xFFF0A6CE)
private val SpriteMuzzle = Color(0xFFFFF6FB)
private val SpritePink = Color(0xFFE56AAE)

/**
 * Each character is one cell. '.' is skipped and the other letters map to colors in paint. There
 * are 18 rows of 20 characters each, and the column count is read from the first row, so every row
 * must stay the same length.
 */
private val CAT_OPEN = listOf(
    "....##........##....",
    "...#WW#......#WW#...",
    "..#WPPW#....#WPPW#..",
    "..#WPPW#....#WPPW#..",
    ".#WWWWWW#..#WWWWWW#.",
    ".#WWWWWWWWWWWWWWWW#.",
    ".#WWWWWWWWWWWWWWWW#.",
    ".#WW#EE#WWWW#EE#WW#.",
    ".#WW#EH#WWWW#EH#WW#.",
    ".#WWWWWWWWWWWWWWWW#.",
    ".#WWWWWWMMPPMMWWWW#.",
    ".#WWWWWWMM##MMWWWW#.",
    ".#WWWWWWMMMMMMWDDD#.",
    ".#WWWWWWWWWWWDDDDD#.",
    ".#GGGGGGGGGGGGGGGG#.",
    ".#GGGGGG#YY#GGGGGG#.",
    ".#WWWWWW#YY#WWWWWW#.",
    "..################..",
)

/**
 * This grid is identical to CAT_OPEN except for the two right-eye rows. There the eye is removed
 * and a short run of ink forms the closed lid.
 */
private val CAT_WINK = listOf(
    "....##........##....",
    "...#WW#......#WW#...",
    "..#WPPW#....#WPPW#..",
    "..#WPPW#....#WPPW#..",
    ".#WWWWWW#..#WWWWWW#.",
    ".#WWWWWWWWWWWWWWWW#.",
    ".#WWWWWWWWWWWWWWWW#.",
    ".#WW#EE#WWWWWWWWWW#.",
    ".#WW#EH#WWW####WWW#.",  // right eye closed into a wink
    ".#WWWWWWWWWWWWWWWW#.",
    ".#WWWWWWMMPPMMWWWW#.",
    ".#WWWWWWMM##MMWWWW#.",
    ".#WWWWWWMMMMMMWDDD#.",
    ".#WWWWWWWWWWWDDDDD#.",
    ".#GGGGGGGGGGGGGGGG#.",
    ".#GGGGGG#YY#GGGGGG#.",
    ".#WWWWWW#YY#WWWWWW#.",
    "..################..",
)

@Composable
private fun CatHero(modifier: Modifier = Modifier) {
    // The flag is read inside the Canvas draw lambda, so each change redraws the sprite.
    val winking = remember { mutableStateOf(false) }
    // The loop starts once when CatHero enters composition and is cancelled when it leaves, which
    // is the only way it ends. Each wait is 1900 to 3799 ms, since the upper bound is exclusive,
    // and each wink lasts 160 ms.
    LaunchedEffect(Unit) {
        while (true) {
            delay(Random.nextLong(1900, 3800))
            winking.value = true
            delay(160)
            winking.value = false
        }
    }
    Canvas(modifier = modifier) {
        val grid = if (winking.value) CAT_WINK else CAT_OPEN
        val cols = grid[0].length
        val rows = grid.size
        // Taking the smaller ratio keeps square cells that fit both ways. For a 176 by 176 canvas,
        // the cell is min(8.8, 9.78), which is 8.8. That gives offX = 0 and offY = (176 − 158.4) /
        // 2 = 8.8, so the sprite is centred vertically.
        val cell = minOf(size.width / cols, size.height / rows)
        val offX = (size.width - cols * cell) / 2f
        val offY = (size.height - rows * cell) / 2f

        val center = Offset(size.width / 2f, size.height / 2f)
        // The glow reaches 0.56 of the shorter side and is drawn first, so both sprite passes sit
        // on top of it.
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(FennoRoColors.pink.copy(alpha = 0.38f), Color.Transparent),
                center = center,
                radius = size.minDimension * 0.56f,
            ),
            radius = size.minDimension * 0.56f,
            center = center,
        )

        // In the shadow pass every non-'.' character is painted in translucent ink without going
        // through the color mapping. In the normal pass, a character missing from the mapping is
        // skipped.
        fun paint(shadow: Boolean) {
            grid.forEachIndexed { r, row ->
                row.forEachIndexed { c, ch ->
                    if (ch == '.') return@forEachIndexed
                    // '#' and 'E' share the ink color, so outlines and pupils match. 'H' is the
                    // white highlight inside each open eye.
                    val color = if (shadow) SpriteInk.copy(alpha = 0.22f) else when (ch) {
                        '#', 'E' -> SpriteInk
                        'W' -> SpriteBody
                        'D' -> SpriteShade
                        'M' -> SpriteMuzzle
                        'P' -> SpritePink
                        'H' -> Color.White
                        'G' -> FennoRoColors.mint
                        'Y' -> FennoRoColors.coin
                        else -> return@forEachIndexed
                    }
                    // The same offset shifts both x and y, moving the shadow about a third of a
                    // cell down and to the right.
                    val dx = if (shadow) cell * 0.34f else 0f
                    // Each square is 0.6 larger than a cell, so neighbouring squares overlap
                    // slightly and cover hairline gaps that fractional cell sizes could leave.
                    drawRect(
                        color = color,
                        topLeft = Offset(offX + c * cell + dx, offY + r * cell + dx),
                        size = androidx.compose.ui.geometry.Size(cell + 0.6f, cell + 0.6f),
                    )
                }
            }
        }
        // The shadow is painted first so that the opaque sprite pass covers it, leaving only the
        // offset edge visible.
        paint(shadow = true)
        paint(shadow = false)
    }
}
