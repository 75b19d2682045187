/*
 * Builds the profile tab as one scrolling LazyColumn: a header, an optional ban notice, stat
 * counters, the leaderboard, offline basemap and update controls, how-to-play steps and a support
 * card. On entering composition it asks the session and view model to refresh once, then renders
 * whatever state Session, AppViewModel, Basemap and Updater expose at each composition.
 * Long-running actions (basemap download, update check and install) are launched in a coroutine
 * scope owned by this screen, while basemap deletion and sign-out are called directly from click
 * handlers. The private building blocks below take plain values or state objects plus callbacks,
 * so they hold no state of their own.
 */
package com.fennoro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennoro.app.R
import com.fennoro.app.data.Basemap
import com.fennoro.app.data.BasemapState
import com.fennoro.app.data.BasemapStatus
import com.fennoro.app.data.DemoWorld
import com.fennoro.app.data.Session
import com.fennoro.app.data.UpdateState
import com.fennoro.app.data.UpdateStatus
import com.fennoro.app.data.Updater
import com.fennoro.app.ui.AppViewModel
import com.fennoro.app.ui.bottomBarHeight
import com.fennoro.app.BuildConfig
import com.fennoro.app.api.FennoRoApi
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.components.SectionHeader
import com.fennoro.app.ui.components.MeterBar
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.components.formatBytes
import com.fennoro.app.ui.components.percentText
import com.fennoro.app.ui.theme.FennoRoColors
import kotlinx.coroutines.launch

/** Profile — header, leaderboard, the offline basemap, updates and how-to-play steps. */
@Composable
fun ProfileScreen(
    session: Session,
    appViewModel: AppViewModel,
    basemap: Basemap,
    updater: Updater,
    onSignedOut: () -> Unit,
) {
    // This scope belongs to the composition, so a download, check or install launched from it is
    // cancelled when ProfileScreen leaves the composition.
    val scope = rememberCoroutineScope()
    // A Unit key runs this effect once per entry into the composition, not on every recomposition;
    // the three refreshes are called in this order inside that single effect.
    LaunchedEffect(Unit) {
        session.refresh()
        appViewModel.refreshCatalogue()
        appViewModel.refreshLeaderboard()
    }

    val user = session.user
    // A null user counts as not banned, so the notice appears only when a user is loaded and
    // flagged.
    val banned = user?.banned == true

    // The bottom padding adds 44 dp to the bottom bar's height so the last card can scroll clear
    // of the bar.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(FennoRoColors.paper).statusBarsPadding(),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 14.dp, bottom = bottomBarHeight + 44.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The header always comes first, above the ban notice when one is shown.
        item { ProfileHeader(session, onSignedOut) }

        if (banned) item { BannedNotice() }

        // Three counters from the view model share one card, each centred in its own column.
        item {
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 18.dp, horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    StatCell(stringResource(R.string.profile_stat_action), appViewModel.myActionCount.toString(), FennoRoColors.pink)
                    // Sized 1 dp by 36 dp inside a Row, the Divider works as a vertical separator
                    // between two counters.
                    Divider(modifier = Modifier.size(width = 1.dp, height = 36.dp), color = FennoRoColors.line)
                    StatCell(stringResource(R.string.profile_stat_found), appViewModel.myFoundCount.toString(), FennoRoColors.teal)
                    Divider(modifier = Modifier.size(width = 1.dp, height = 36.dp), color = FennoRoColors.line)
                    StatCell(stringResource(R.string.profile_stat_hidden), appViewModel.myHiddenCount.toString(), FennoRoColors.gold)
                }
            }
        }
        // A null leaderboard passes a null rank, which makes the footer show the seven-day window
        // text instead of a position.
        item { LeaderboardFooter(appViewModel.leaderboard?.myRank) }

        // Both a missing leaderboard and an empty entry list fall through to the empty card below.
        val board = appViewModel.leaderboard?.entries ?: emptyList()
        if (board.isEmpty()) {
            item { EmptyLeaderboard() }
        } else {
            // The rank shown is the list position plus one, so entry 0 is rank 1; the ranks follow
            // the order the entries arrive in. A row is marked as the player's own when its userId
            // equals the session's.
            items(board.size) { index ->
                val e = board[index]
                LeaderboardRow(rank = index + 1, pseudo = e.pseudo, points = e.points, actions = e.actions, isMe = e.userId == session.userId)
            }
        }

        item { SectionHeader(stringResource(R.string.profile_basemap_header)) }
        // Download is a suspending start launched in the screen scope, whereas delete is called
        // directly on the click.
        item {
            OfflineMapCard(
                basemap.state,
                onDownload = { scope.launch { basemap.start() } },
                onDelete = { basemap.delete() },
            )
        }
        item { SectionHeader(stringResource(R.string.update_section)) }
        // Check and install both run in the screen scope; UpdateRow decides when each control is
        // usable.
        item {
            UpdateRow(
                updater.state,
                onCheck = { scope.launch { updater.check() } },
                onInstall = { scope.launch { updater.downloadAndInstall() } },
            )
        }

        item { SectionHeader(stringResource(R.string.profile_play_header)) }
        // Each how-to-play step becomes its own lazy item, in list order.
        items(HowToPlay.steps) { HowToPlayRow(it) }

        // The support card is the last item, so the bottom content padding applies below it.
        item { SupportCard() }
    }
}

/**
 * Each step shows its icon in a 36 dp circle filled with the step's tint at 16 % alpha, beside a
 * title and body. The text column takes the width left over from the icon and spacer.
 */
@Composable
internal fun HowToPlayRow(step: PlayStep) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(13.dp), verticalAlignment = Alignment.Top) {
            Box(
                modifier = Modifier.size(36.dp).clip(CircleShape).background(step.tint.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) { Icon(step.icon, null, modifier = Modifier.size(18.dp), tint = step.tint) }
            Spacer(Modifier.width(11.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(stringResource(step.title), style = MaterialTheme.typography.bodyMedium, color = FennoRoColors.textPrimary, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(3.dp))
                Text(stringResource(step.body), style = MaterialTheme.typography.labelMedium, color = FennoRoColors.textSecondary, lineHeight = 16.sp)
            }
        }
    }
}

// --- Basemap -----------------------------------------------------------------

@Composable
private fun OfflineMapCard(state: BasemapState, onDownload: () -> Unit, onDelete: () -> Unit) {
    // The card always shows a label and a status caption; a meter and byte counts appear only
    // while work is active, and a single action pill follows.
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                basemapLabel(state),
                style = MaterialTheme.typography.titleSmall,
                color = FennoRoColors.textPrimary,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(5.dp))
            // A caption is picked for each status. For DOWNLOADING a fraction of 0.437 gives
            // (43.7).toInt() = 43, so the percentage is truncated, not rounded.
            val caption = when (state.status) {
                BasemapStatus.READY -> stringResource(R.string.profile_basemap_ready, formatBytes(state.onDiskBytes))
                BasemapStatus.DOWNLOADING -> stringResource(R.string.profile_basemap_downloading, percentText((state.fraction * 100).toInt()))
                BasemapStatus.VERIFYING -> stringResource(R.string.profile_basemap_verifying)
                // When no error text is present, the generic unknown-error string fills the
                // failure message.
                BasemapStatus.FAILED -> stringResource(R.string.profile_basemap_failed, state.error ?: stringResource(R.string.profile_basemap_error_unknown))
                // ABSENT with bytes already on disk counts as a partial download and shows its
                // size as the resume point; with zero bytes it shows the plain absent message.
                BasemapStatus.ABSENT -> if (state.onDiskBytes > 0L) stringResource(R.string.profile_basemap_resume_at, formatBytes(state.onDiskBytes))
                else stringResource(R.string.profile_basemap_absent)
            }
            // Only FAILED colours the caption rose; every other status uses the secondary text
            // colour.
            Text(caption, style = MaterialTheme.typography.bodySmall,
                color = if (state.status == BasemapStatus.FAILED) FennoRoColors.rose else FennoRoColors.textSecondary, lineHeight = 17.sp)

            // Downloading and verifying both count as busy: both show the meter and both replace
            // the action pill with an inert one.
            val active = state.status == BasemapStatus.DOWNLOADING || state.status == BasemapStatus.VERIFYING
            if (active) {
                Spacer(Modifier.height(10.dp))
                // During VERIFYING the bar is drawn full whatever the fraction holds.
                MeterBar(if (state.status == BasemapStatus.VERIFYING) 1f else state.fraction, FennoRoColors.pink)
                Spacer(Modifier.height(6.dp))
                Text("${formatBytes(state.doneBytes)} / ${formatBytes(state.totalBytes)}",
                    style = MaterialTheme.typography.labelSmall, color = FennoRoColors.textMuted)
            }
            Spacer(Modifier.height(12.dp))

            // Busy is tested first, so no clickable pill exists while work runs. READY offers
            // delete, and every other status (ABSENT or FAILED) offers download or resume.
            when {
                active -> StatPill(stringResource(R.string.profile_basemap_busy), FennoRoColors.textMuted, filled = true)
                state.status == BasemapStatus.READY -> StatPill(stringResource(R.string.profile_basemap_delete), FennoRoColors.rose,
                    modifier = Modifier.clickable(onClick = onDelete), filled = true)
                else -> {
                    // The label depends only on onDiskBytes: FAILED with 0 bytes on disk reads as
                    // download, and FAILED with 5 MB on disk reads as resume.
                    val cta = if (state.onDiskBytes > 0L) stringResource(R.string.profile_basemap_resume) else stringResource(R.string.profile_basemap_download)
                    StatPill(cta, FennoRoColors.pink, modifier = Modifier.clickable(onClick = onDownload), filled = true)
                }
            }
        }
    }
}

@Composable
private fun basemapLabel(state: BasemapState): String = when {
    state.name.startsWith(DemoWorld.ARCHIVE_STEM) -> stringResource(R.string.basemap_label_switzerland)
    state.name.startsWith("ile-de-france") -> stringResource(R.string.basemap_label_ile_de_france)
    state.name.isNotEmpty() -> state.name.removeSuffix(".pmtiles")
    else -> stringResource(R.string.basemap_label_switzerland)
}

// --- Updater -----------------------------------------------------------------

@Composable
internal fun UpdateRow(state: UpdateState, onCheck: () -> Unit, onInstall: () -> Unit) {
    // The manifest is read once here so the availability test and the version text use the same
    // value.
    val manifest = state.manifest
    // An update counts as available only when a manifest exists and its versionCode is above the
    // installed build's; the install pill depends on this too.
    val available = manifest != null && manifest.versionCode > BuildConfig.VERSION_CODE
    // While busy, the check pill stays visible but ignores clicks, and the install pill is hidden.
    val running = state.busy
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(stringResource(R.string.update_check), style = MaterialTheme.typography.titleSmall, color = FennoRoColors.textPrimary, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(5.dp))
            // IDLE shares the checking text with CHECKING. Any status not listed shows the
            // available-version text when available holds, and the check-failed text otherwise.
            val status = when (state.status) {
                UpdateStatus.CHECKING, UpdateStatus.IDLE -> stringResource(R.string.update_check_checking)
                UpdateStatus.CHECK_FAILED -> stringResource(R.string.update_check_failed)
                UpdateStatus.UP_TO_DATE -> stringResource(R.string.update_check_uptodate)
                else -> if (available) {
                    // available is only true when manifest is non-null, so the !! here cannot meet
                    // a null in this branch.
                    val versionName = manifest!!.versionName
                    // A blank versionName falls back to the numeric versionCode, so a manifest
                    // with name "" and code 42 displays "42".
                    stringResource(R.string.update_check_available, versionName.ifBlank { manifest.versionCode.toString() })
                } else {
                    stringResource(R.string.update_check_failed)
                }
            }
            // Only CHECK_FAILED turns the text rose, so the failed text shown in the fallback
            // branch keeps the secondary colour.
            Text(status, style = MaterialTheme.typography.bodySmall,
                color = if (state.status == UpdateStatus.CHECK_FAILED) FennoRoColors.rose else FennoRoColors.textSecondary, lineHeight = 17.sp)
            Spacer(Modifier.height(12.dp))
            // clickable with enabled = !running leaves the pill on screen but drops taps during a
            // running operation.
            StatPill(stringResource(R.string.update_verify), FennoRoColors.lilac,
                modifier = Modifier.clickable(enabled = !running, onClick = onCheck), filled = true)
            // The install pill appears only for a newer versionCode and while nothing else is
            // running.
            if (available && !running) {
                Spacer(Modifier.height(8.dp))
                StatPill(stringResource(R.string.update_install), FennoRoColors.pink,
                    modifier = Modifier.clickable(onClick = onInstall), filled = true)
            }
        }
    }
}

// --- Header & stats ----------------------------------------------------------

@Composable
private fun ProfileHeader(session: Session, onSignedOut: () -> Unit) {
    // The header is an initial avatar, the name with a subtitle, and a round sign-out button, laid
    // out in one row.
    Row(verticalAlignment = Alignment.CenterVertically) {
        val pseudo = session.pseudo
        Box(
            modifier = Modifier.size(62.dp).clip(CircleShape).background(FennoRoColors.pink.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center,
        ) {
            // The avatar shows the first character of the pseudo in upper case, so "abc" gives
            // "A". A null pseudo shows "?", while an empty pseudo shows nothing, because take(1)
            // of "" is "".
            Text(
                (pseudo ?: "?").take(1).uppercase(),
                style = MaterialTheme.typography.headlineMedium, color = FennoRoColors.pink, fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            // A missing pseudo falls back to a generic player string, and a long one is cut to one
            // line with an ellipsis.
            Text(pseudo ?: stringResource(R.string.player_fallback), style = MaterialTheme.typography.headlineMedium,
                color = FennoRoColors.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(stringResource(R.string.profile_player_subtitle), style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textMuted)
        }
        // The tap calls session.signOut() first and then onSignedOut(), both synchronously in the
        // click handler.
        Box(
            modifier = Modifier.size(38.dp).clip(CircleShape).background(FennoRoColors.cardAlt)
                .clickable { session.signOut(); onSignedOut() },
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = stringResource(R.string.profile_sign_out),
                modifier = Modifier.size(18.dp), tint = FennoRoColors.textSecondary)
        }
    }
}

/**
 * Shows a large value in its accent colour above a small muted label. Each stat column in the
 * counters card uses it.
 */
@Composable
private fun StatCell(label: String, value: String, accent: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = MaterialTheme.typography.titleLarge, color = accent, fontWeight = FontWeight.Bold)
        Text(label, style = MaterialTheme.typography.labelSmall, color = FennoRoColors.textMuted)
    }
}

// --- Leaderboard -------------------------------------------------------------

@Composable
private fun LeaderboardRow(rank: Int, pseudo: String, points: Int, actions: Int, isMe: Boolean) {
    // The player's own row uses the cardHigh tint, a bold name and the "you" formatted string,
    // which marks it out from the other rows.
    GlassCard(
        modifier = Modifier.fillMaxWidth(),
        tint = if (isMe) FennoRoColors.cardHigh else FennoRoColors.card,
    ) {
        Row(modifier = Modifier.padding(horizontal = 14.dp, vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
            // Ranks 1 to 3 get a pink-tinted badge. Rank 1 shows a trophy icon in place of its
            // number.
            Box(
                modifier = Modifier.size(28.dp).clip(CircleShape)
                    .background(if (rank <= 3) FennoRoColors.pink.copy(alpha = 0.18f) else FennoRoColors.cardAlt),
                contentAlignment = Alignment.Center,
            ) {
                if (rank == 1) Icon(Icons.Filled.EmojiEvents, null, modifier = Modifier.size(15.dp), tint = FennoRoColors.pink)
                else Text(rank.toString(), style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textSecondary, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    if (isMe) stringResource(R.string.profile_you_suffix, pseudo) else pseudo,
                    style = MaterialTheme.typography.titleSmall, color = FennoRoColors.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    fontWeight = if (isMe) FontWeight.Bold else FontWeight.Normal,
                )
                // actions is passed both as the plural quantity and as the format argument, so 1
                // and 5 can select different plural forms.
                Text(pluralStringResource(R.plurals.player_action_count, actions, actions),
                    style = MaterialTheme.typography.labelSmall, color = FennoRoColors.textMuted)
            }
            Text(stringResource(R.string.score_pts, points), style = MaterialTheme.typography.titleMedium, color = FennoRoColors.pink, fontWeight = FontWeight.Bold)
        }
    }
}

/** The player's place in the 7-day leaderboard, or the window when they have none. */
@Composable
private fun LeaderboardFooter(myRank: Int?) {
    // The rank, or the window text, is drawn as trailing content of the section header. 7 is both
    // the plural quantity and the displayed number.
    SectionHeader(stringResource(R.string.leaderboard_title), Modifier.fillMaxWidth()) {
        Text(
            if (myRank != null) "#$myRank" else pluralStringResource(R.plurals.leaderboard_window_days, 7, 7),
            style = MaterialTheme.typography.titleSmall, color = FennoRoColors.pink, fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Shown in place of leaderboard rows whenever the entry list is empty or not yet loaded.
 */
@Composable
private fun EmptyLeaderboard() {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.profile_no_activity), modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textSecondary)
    }
}

/**
 * A rose border and rose text on the cardHigh tint set this card apart from the ordinary cards
 * around it.
 */
@Composable
private fun BannedNotice() {
    GlassCard(modifier = Modifier.fillMaxWidth(), tint = FennoRoColors.cardHigh, borderColor = FennoRoColors.rose) {
        Text(stringResource(R.string.err_banned), modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodyMedium, color = FennoRoColors.rose, fontWeight = FontWeight.SemiBold)
    }
}

/** Version and server, for a support request. */
@Composable
private fun SupportCard() {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            // The app name and BuildConfig.VERSION_NAME are joined with a single space.
            Text("${stringResource(R.string.app_name)} ${BuildConfig.VERSION_NAME}", style = MaterialTheme.typography.titleSmall,
                color = FennoRoColors.textPrimary, fontWeight = FontWeight.SemiBold)
            // The API base URL is inserted into the backend hint string.
            Text(stringResource(R.string.backend_hint, FennoRoApi.BASE_URL), style = MaterialTheme.typography.labelSmall,
                color = FennoRoColors.textMuted)
        }
    }
}

/**
 * These internal values wrap private composables so other code in the module can invoke them. The
 * LazyItemScope receivers let two of them be passed where lazy item content is expected.
 */
internal val ProfileBannedNotice: @Composable () -> Unit = { BannedNotice() }
internal val ProfileEmptyLeaderboard: @Composable LazyItemScope.() -> Unit = { EmptyLeaderboard() }
internal val ProfileSupportCard: @Composable () -> Unit = { SupportCard() }
/**
 * The footer is given a null rank here, so it always shows the seven-day window text.
 */
internal val ProfileLeaderboardFooter: @Composable LazyItemScope.() -> Unit = { LeaderboardFooter(null) }
