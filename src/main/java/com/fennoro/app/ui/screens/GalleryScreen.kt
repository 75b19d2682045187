/*
 * Shows the cat catalogue as a two-column grid of cards, with a header of sort pills, an
 * empty-state card, a footer and a short-lived message card drawn over the grid. The catalogue and
 * leaderboard are refreshed once when the screen enters composition, and the list is re-sorted
 * from the view model's cats on every recomposition. Registered players get one kind of card and
 * guests another, whose like action asks them to sign in. A single string state carries the
 * message: setting it shows the card, and an effect clears it after TOAST_MS.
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
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.fennoro.app.R
import com.fennoro.app.data.Cat
import com.fennoro.app.data.Session
import com.fennoro.app.ui.AppViewModel
import com.fennoro.app.ui.bottomBarHeight
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.theme.FennoRoColors
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/** How long a like's message stays on screen. */
private const val TOAST_MS = 2_500L

/**
 * The collection: every cat of the catalogue as a card, sorted by power, rarity or recency, with
 * the leaderboard's leader in the footer.
 */
@Composable
fun GalleryScreen(
    session: Session,
    viewModel: AppViewModel,
    gridState: LazyGridState,
    onOpenCat: (Int) -> Unit,
    onRequestLogin: () -> Unit,
    onOpenMap: () -> Unit,
) {
    // Plain remember, not rememberSaveable, so the chosen order survives recomposition but falls
    // back to Power whenever this composable leaves and re-enters composition.
    var sort by remember { mutableStateOf(DexSort.Power) }
    // Kept as a MutableState object rather than a delegated var so it can be handed to the
    // registered players' cards below; an empty string hides the message card.
    val toast = remember { mutableStateOf("") }
    // Keyed on Unit, so both refreshes run once each time the screen enters composition, one after
    // the other in the same coroutine, and are not repeated on recomposition.
    LaunchedEffect(Unit) {
        viewModel.refreshCatalogue()
        viewModel.refreshLeaderboard()
    }
    // Keyed on the text itself, so a new message cancels the running delay and gets a full
    // TOAST_MS. Setting the same text again does not change the state, so its timer is not
    // restarted.
    LaunchedEffect(toast.value) {
        if (toast.value.isNotEmpty()) {
            delay(TOAST_MS)
            toast.value = ""
        }
    }
    // Recomputed on every recomposition. Changing sort only reorders this copy and never touches
    // viewModel.allCats.
    val cats = sorted(viewModel.allCats, sort)

    Box(Modifier.fillMaxSize().background(FennoRoColors.paper)) {
        // The bottom padding adds bottomBarHeight so the footer can scroll clear of the bottom bar
        // rather than ending underneath it.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            state = gridState,
            modifier = Modifier.fillMaxSize().statusBarsPadding(),
            contentPadding = PaddingValues(start = 14.dp, end = 14.dp, top = 12.dp, bottom = bottomBarHeight + 40.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item(span = { MaxLineSpanSelector(this) }) {
                Column {
                    Text(stringResource(R.string.gallery_collection_title), style = MaterialTheme.typography.headlineMedium, color = FennoRoColors.textPrimary)
                    // The count comes from the sorted list, so an empty catalogue reads as zero
                    // cats here while the empty card below is shown.
                    Text(pluralStringResource(R.plurals.dex_cat_count, cats.size, cats.size), style = MaterialTheme.typography.labelMedium, color = FennoRoColors.textMuted)
                    Spacer(Modifier.height(10.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Pills appear in the declaration order of DexSort, and only the one equal
                        // to the current sort is filled; tapping a pill sets sort and triggers a
                        // re-sort.
                        DexSort.entries.forEach { option ->
                            StatPill(
                                stringResource(option.label), FennoRoColors.pink, filled = option == sort,
                                modifier = Modifier.clickable { sort = option },
                            )
                        }
                    }
                }
            }
            // Shown in addition to the header and footer, never instead of them, so the sort pills
            // and the map link stay reachable with no cats.
            if (cats.isEmpty()) {
                item(span = { MaxLineSpanSelector(this) }) {
                    GlassCard(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(18.dp)) {
                            Text(stringResource(R.string.gallery_empty_title), style = MaterialTheme.typography.titleMedium, color = FennoRoColors.textPrimary)
                            Text(stringResource(R.string.gallery_empty_body), style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textSecondary)
                        }
                    }
                }
            }
            // Keying each cell on its cat lets the grid keep item identity when the order changes.
            // Guests get DexCard with onRequestLogin as the like action, so opening a cat works
            // but liking asks for sign-in.
            items(cats.size, key = { CatIdKeySelector(cats[it]) }) { index ->
                if (session.isRegistered()) DexCardItem(cats, onOpenCat, session, viewModel, toast).Content(this, index)
                else DexCard(cats[index], OpenCatAction(onOpenCat, cats[index]), onRequestLogin)
            }
            item(span = { MaxLineSpanSelector(this) }) { DexFooterItem(viewModel, cats, onOpenMap).Content(this) }
        }
        // Emitted after the grid inside the same Box, so it is drawn on top, and lifted by
        // bottomBarHeight so the bottom bar does not cover it.
        if (toast.value.isNotEmpty()) {
            GlassCard(
                Modifier.align(Alignment.BottomCenter).padding(start = 24.dp, end = 24.dp, bottom = bottomBarHeight + 24.dp),
                tint = FennoRoColors.card,
            ) {
                Text(toast.value, modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodyMedium, color = FennoRoColors.textPrimary)
            }
        }
    }
}

/** Strongest, rarest or most recently found first. */
private fun sorted(cats: List<Cat>, sort: DexSort): List<Cat> = when (sort) {
    // sortedByDescending is stable, so cats with equal power keep their catalogue order. For
    // example, powers 12.4, 30 and 7 come out as 30, 12.4, 7.
    DexSort.Power -> cats.sortedByDescending { it.power }
    DexSort.Rarity -> cats.sortedByDescending { it.rarity }
    // A createdAt that parseTimestamp turns into null counts as Long.MIN_VALUE, so such cats sink
    // to the end, after every cat with a readable time.
    DexSort.Recent -> cats.sortedByDescending { parseTimestamp(it.createdAt) ?: Long.MIN_VALUE }
}

/** One cat of the collection: its thumbnail, name, motif, power and likes, with a like button. */
@Composable
internal fun DexCard(cat: Cat, onOpen: () -> Unit, onLike: () -> Unit) {
    // The whole card opens the cat. The border colour comes from the cat's rarity passed through
    // legibleOnPaper, so rarer cats can be told apart at a glance.
    GlassCard(Modifier.fillMaxWidth().clickable(onClick = onOpen), tint = FennoRoColors.card, borderColor = legibleOnPaper(FennoRoColors.rarity(cat.rarity.toFloat()))) {
        Column {
            Box {
                // With no thumb the model is null, and the square stays filled by the cardAlt
                // background; aspectRatio(1f) keeps every card's image square whatever the source
                // size.
                AsyncImage(
                    model = cat.thumb?.let { imageUrl(it) },
                    contentDescription = cat.name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxWidth().aspectRatio(1f).background(FennoRoColors.cardAlt),
                )
                // Drawn after the image in the same Box, so the badge sits over its top-left
                // corner.
                if (cat.pendingValidation) PendingValidationBadge(Modifier.align(Alignment.TopStart).padding(4.dp))
            }
            Column(Modifier.padding(10.dp)) {
                // Limited to one line with an ellipsis so long names do not make cards in the same
                // row differ in height.
                Text(cat.name, style = MaterialTheme.typography.titleSmall, color = FennoRoColors.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(motifLabel(cat.motif), style = MaterialTheme.typography.labelSmall, color = FennoRoColors.textMuted)
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Power is rounded for display, so 41.6 shows as ⚡42. The weight pushes the
                    // like pill to the row's end.
                    Text("⚡${cat.power.roundToInt()}", style = MaterialTheme.typography.labelMedium, color = FennoRoColors.pinkDeep, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    // Only the pill takes likes, so a tap there runs onLike instead of opening the
                    // card; the click label names the action for accessibility services.
                    StatPill("♥ ${cat.likes}", FennoRoColors.rose, modifier = Modifier.clickable(onClickLabel = stringResource(R.string.gallery_like), onClick = onLike))
                }
            }
        }
    }
}

/** The collection's footer: how many cats, the week's leader, and the way back to the map. */
@Composable
internal fun DexFooter(cats: List<Cat>, leaderPseudo: String?, leaderPoints: Int?, onOpenMap: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth(), tint = FennoRoColors.cardAlt) {
        Column(Modifier.padding(14.dp)) {
            Text(pluralStringResource(R.plurals.dex_cat_footer, cats.size, cats.size), style = MaterialTheme.typography.titleSmall, color = FennoRoColors.textPrimary)
            // A missing leaderPoints shows as 0, but only when a leader pseudo exists; with no
            // pseudo, the no-leader text is shown and the points are ignored.
            Text(
                if (leaderPseudo != null) stringResource(R.string.gallery_footer_body, leaderPseudo, leaderPoints ?: 0)
                else stringResource(R.string.gallery_no_leader),
                style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textSecondary,
            )
            Spacer(Modifier.height(10.dp))
            StatPill(stringResource(R.string.gallery_open_map), FennoRoColors.mint, filled = true, modifier = Modifier.clickable(onClick = onOpenMap))
        }
    }
}
