package com.fennoro.app.ui.screens

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.fennoro.app.R
import com.fennoro.app.api.FennoRoApi
import com.fennoro.app.data.Cat
import com.fennoro.app.data.Photo
import com.fennoro.app.data.PlayerLocation
import com.fennoro.app.ui.bottomBarHeight
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.components.StatBlock
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.theme.FennoRoColors
import kotlin.math.roundToInt

/**
 * A cat's page: its card, distance, like, the validation vote while it awaits one, and its photos
 * loaded with /api/cats/{id}, each with its report button.
 */
@Composable
fun CatDetailPage(
    cat: Cat,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    location: PlayerLocation? = null,
    registered: Boolean = false,
    onLike: ((report: (String) -> Unit) -> Unit)? = null,
    onRename: ((String) -> Unit)? = null,
    onRequestLogin: () -> Unit = {},
    onReportPhoto: ((Photo, Cat) -> Unit)? = null,
) {
    val context = LocalContext.current
    val detail = remember(cat.id) { mutableStateOf<Cat?>(null) }
    val detailError = remember(cat.id) { mutableStateOf<String?>(null) }
    val voting = remember(cat.id) { mutableStateOf(false) }
    val voteError = remember(cat.id) { mutableStateOf<String?>(null) }
    val likeMessage = remember(cat.id) { mutableStateOf("") }
    var renaming by remember { mutableStateOf(false) }
    val loadDetail = { FennoRoApi.instance.getCat(cat.id).enqueue(CatDetailLoadCallback(context, detail, detailError)) }
    LaunchedEffect(cat.id) { loadDetail() }
    BackHandler(onBack = onBack)

    val full = detail.value
    val shown = full ?: cat
    // A rename lives in the cat AppRoot hands in (there is no rename endpoint), so its name wins.
    val title = cat.name.ifBlank { shown.name }
    val photos = full?.photos ?: emptyList()
    val catLat = shown.lat
    val catLng = shown.lng
    val distance = if (location != null && location.hasFix && catLat != null && catLng != null) {
        distanceMeters(location.lat, location.lng, catLat, catLng)
    } else null

    LazyColumn(
        modifier = modifier.fillMaxSize().background(FennoRoColors.paper).statusBarsPadding(),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = bottomBarHeight + 40.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back),
                    tint = FennoRoColors.textPrimary, modifier = Modifier.size(40.dp).clickable(onClick = onBack).padding(8.dp),
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    title.ifBlank { stringResource(R.string.cat_fallback_name) },
                    style = MaterialTheme.typography.headlineMedium, color = FennoRoColors.textPrimary, modifier = Modifier.weight(1f),
                )
                if (registered && onRename != null) {
                    Icon(
                        Icons.Filled.Edit, contentDescription = stringResource(R.string.name_hint), tint = FennoRoColors.textSecondary,
                        modifier = Modifier.size(36.dp).clickable { renaming = true }.padding(8.dp),
                    )
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                StatPill(motifLabel(shown.motif), legibleOnPaper(FennoRoColors.lilac))
                if (shown.contestedPhotos > 0) ContestedBadge(shown.contestedPhotos)
                if (shown.pendingValidation) PendingValidationBadge()
            }
        }
        item {
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp)) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                        StatBlock(stringResource(R.string.cat_rarity), rarityLabel(shown.rarity), accent = legibleOnPaper(FennoRoColors.rarity(shown.rarity.toFloat())))
                        StatBlock(stringResource(R.string.cat_power), shown.power.roundToInt().toString(), accent = FennoRoColors.pinkDeep)
                        StatBlock(stringResource(R.string.cat_likes_label), shown.likes.toString(), accent = FennoRoColors.rose)
                    }
                    Spacer(Modifier.height(10.dp))
                    Text(lastSeenLabel(shown.lastSeen), style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textSecondary)
                    Text(
                        stringResource(R.string.cat_first_seen, shown.createdAt?.take(10) ?: stringResource(R.string.cat_date_unknown)),
                        style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textSecondary,
                    )
                    if (distance != null) {
                        Text(stringResource(R.string.cat_distance_from_you, distanceLabel(distance)),
                            style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textSecondary)
                    }
                }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                StatPill(
                    stringResource(R.string.cat_like_button), FennoRoColors.pink, filled = true,
                    modifier = Modifier.clickable {
                        // The page reloads with the answer, as after a vote, to show the new count.
                        if (!registered) onRequestLogin() else onLike?.invoke { CatDetailLikeMessageSetter(likeMessage)(it); loadDetail() }
                    },
                )
                Spacer(Modifier.width(10.dp))
                Text(likeMessage.value, style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textSecondary)
            }
        }
        val validation = shown.validation
        if (shown.pendingValidation && validation != null) {
            item {
                GlassCard(modifier = Modifier.fillMaxWidth(), tint = FennoRoColors.cardHigh) {
                    Column(Modifier.padding(14.dp)) {
                        Text(stringResource(R.string.pending_validation_section), style = MaterialTheme.typography.titleSmall, color = FennoRoColors.textPrimary)
                        Text(stringResource(R.string.review_tally_single, validation.votes.same, validation.votes.different),
                            style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textSecondary)
                        Spacer(Modifier.height(8.dp))
                        when {
                            validation.votedByMe -> Text(stringResource(R.string.validation_already_voted), style = MaterialTheme.typography.bodySmall, color = FennoRoColors.mintDeep)
                            !registered -> Text(stringResource(R.string.validation_sign_in), style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textMuted)
                            validation.canVote -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                listOf(VERDICT_IS_CAT to R.string.validation_vote_is_cat, VERDICT_NOT_CAT to R.string.validation_vote_not_cat).forEach { (verdict, label) ->
                                    StatPill(
                                        stringResource(label), if (verdict == VERDICT_IS_CAT) FennoRoColors.mint else FennoRoColors.rose, filled = true,
                                        modifier = Modifier.clickable(enabled = !voting.value) {
                                            voting.value = true
                                            voteError.value = null
                                            FennoRoApi.instance.judge(validation.taskId, verdict)
                                                .enqueue(CatVoteCallback(context, loadDetail, voting, voteError))
                                        },
                                    )
                                }
                            }
                        }
                        voteError.value?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = FennoRoColors.rose) }
                    }
                }
            }
        }
        item {
            Text(
                "${stringResource(R.string.cat_section_photos)} · ${pluralStringResource(R.plurals.cat_photo_count, photos.size, photos.size)}",
                style = MaterialTheme.typography.titleMedium, color = FennoRoColors.textPrimary,
            )
        }
        detailError.value?.let { error ->
            item { Text(error, style = MaterialTheme.typography.bodySmall, color = FennoRoColors.rose) }
        }
        if (full == null && detailError.value == null) {
            item { Text(stringResource(R.string.cat_loading_photos), style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textMuted) }
        }
        items(photos.size, key = { photos[it].id }) { index -> CatDetailPhotoItem(photos, onReportPhoto, full, cat)(this, index) }
    }

    if (renaming && onRename != null) {
        RenameDialog(current = title, onDismiss = { renaming = false }) { name ->
            renaming = false
            onRename(name)
        }
    }
}

/** One photo of a cat: the image, its provenance and date, and the report button. */
@Composable
fun PhotoThumb(photo: Photo, onReport: (() -> Unit)?) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Column {
            Box {
                AsyncImage(
                    model = imageUrl(photo.url),
                    contentDescription = stringResource(R.string.cat_photo_desc),
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxWidth().aspectRatio(4f / 3f).background(FennoRoColors.cardAlt),
                )
                if (photo.contested) ContestedBadge(photo.reports, Modifier.align(Alignment.TopStart).padding(6.dp))
            }
            Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(provenanceLabel(photo), style = MaterialTheme.typography.labelMedium, color = FennoRoColors.textPrimary, fontWeight = FontWeight.SemiBold)
                    Text(
                        listOfNotNull(relativeAgeLabel(photo.createdAt), photo.userPseudo).joinToString(" · "),
                        style = MaterialTheme.typography.labelSmall, color = FennoRoColors.textMuted,
                    )
                }
                if (onReport != null) {
                    StatPill(stringResource(R.string.cat_report), FennoRoColors.rose, modifier = Modifier.clickable(onClick = onReport))
                }
            }
        }
    }
}

/** Rarity tier of a 0..1 score, in the same steps as FennoRoColors.rarity. */
@Composable
private fun rarityLabel(score: Double): String = stringResource(
    when {
        score >= 0.9 -> R.string.cat_rarity_exceptionnel
        score >= 0.75 -> R.string.cat_rarity_tres_rare
        score >= 0.5 -> R.string.cat_rarity_rare
        score >= 0.3 -> R.string.cat_rarity_peu_commun
        else -> R.string.cat_rarity_commun
    }
)

@Composable
private fun RenameDialog(current: String, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    var name by remember { mutableStateOf(current) }
    var error by remember { mutableStateOf<String?>(null) }
    val required = stringResource(R.string.err_name_required)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { if (name.isBlank()) error = required else onSave(name.trim()) }) {
                Text(stringResource(R.string.confirm), fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.discard), color = FennoRoColors.textSecondary) } },
        title = { Text(stringResource(R.string.name_hint)) },
        text = {
            Column {
                OutlinedTextField(value = name, onValueChange = { name = it; error = null }, singleLine = true)
                error?.let { Text(it, color = FennoRoColors.rose, style = MaterialTheme.typography.bodySmall) }
            }
        },
        containerColor = FennoRoColors.card,
    )
}
