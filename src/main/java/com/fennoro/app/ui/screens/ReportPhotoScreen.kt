/*
 * Lets a player report a photo that is attached to the wrong cat. The screen first loads candidate
 * cats near the photo and can widen the search through SCOPES one step at a time. A candidate tap
 * opens a confirm dialog, the new-cat pill opens a name dialog, and the last card reports no cat
 * at once. All three go through submitReport, which shares one submitting flag and one error
 * state. Once the server accepts a report, result is set and the panel shows only the photo and
 * the pending notice. All state lives in remembered MutableStates and is written by Retrofit
 * callbacks.
 */
package com.fennoro.app.ui.screens

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.fennoro.app.R
import com.fennoro.app.api.FennoRoApi
import com.fennoro.app.data.Cat
import com.fennoro.app.data.CatCandidate
import com.fennoro.app.data.Photo
import com.fennoro.app.data.ReportResult
import com.fennoro.app.ui.bottomBarHeight
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.components.percentText
import com.fennoro.app.ui.theme.FennoRoColors
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Search radii for the candidates, widened on request: the server's own, 3 km, the whole catalogue. */
private val SCOPES: List<Double?> = listOf(null, 3_000.0, 40_075_000.0)

/**
 * The report panel of one photo: the cats near it as candidates; the photo can be moved to one of
 * them, attached to a new cat, or said to show no cat. Each ends on the pending notice.
 */
@Composable
fun ReportPhotoScreen(photo: Photo, cat: Cat, onBack: () -> Unit, modifier: Modifier = Modifier) {
    // Captured here so the callbacks, which run outside composition, can still resolve error
    // strings.
    val context = LocalContext.current
    // Index into SCOPES, not a radius; it only grows, through the widen pill.
    val scope = remember { mutableStateOf(0) }
    // Starts true so the searching line shows before the first reply arrives.
    val loading = remember { mutableStateOf(true) }
    val candidates = remember { mutableStateOf<List<CatCandidate>>(emptyList()) }
    val loadError = remember { mutableStateOf("") }
    // A non-null value opens the move dialog for that candidate; clearing it closes the dialog.
    val confirmCandidate = remember { mutableStateOf<CatCandidate?>(null) }
    val askName = remember { mutableStateOf(false) }
    val nameInput = remember { mutableStateOf("") }
    val submitting = remember { mutableStateOf(false) }
    val reportError = remember { mutableStateOf("") }
    // Once set, the list below stops after the pending notice, so no second report can be started
    // from this panel.
    val result = remember { mutableStateOf<ReportResult?>(null) }
    BackHandler(onBack = onBack)
    // Re-runs when the photo or the scope index changes, so widening sends a new request.
    // Candidates are not cleared first, so the earlier list stays visible under the searching line
    // until the new reply replaces it.
    LaunchedEffect(photo.id, scope.value) {
        loading.value = true
        loadError.value = ""
        // Index 0 sends a null radius, which leaves the radius to the server.
        FennoRoApi.instance.getPhotoCandidates(photo.id, SCOPES[scope.value])
            .enqueue(ReportPhotoCandidatesCallback(context, loading, candidates, loadError))
    }

    LazyColumn(
        modifier = modifier.background(FennoRoColors.paper).statusBarsPadding(),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = bottomBarHeight + 40.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.report_title), style = MaterialTheme.typography.headlineMedium, color = FennoRoColors.textPrimary, modifier = Modifier.weight(1f))
                StatPill(stringResource(R.string.report_close), FennoRoColors.textSecondary, modifier = Modifier.clickable(onClick = onBack))
            }
        }
        item {
            GlassCard(Modifier.fillMaxWidth()) {
                Column {
                    AsyncImage(
                        model = imageUrl(photo.url), contentDescription = stringResource(R.string.report_photo_desc),
                        contentScale = ContentScale.Crop, modifier = Modifier.fillMaxWidth().aspectRatio(4f / 3f).background(FennoRoColors.cardAlt),
                    )
                    Text(stringResource(R.string.report_attached_to, cat.name), modifier = Modifier.padding(10.dp),
                        style = MaterialTheme.typography.labelMedium, color = FennoRoColors.textSecondary)
                }
            }
        }
        // Read into a local val so it can be smart-cast from the nullable state.
        val done = result.value
        if (done != null) {
            item {
                GlassCard(Modifier.fillMaxWidth(), tint = FennoRoColors.cardHigh) {
                    Column(Modifier.padding(16.dp)) {
                        Text(stringResource(R.string.report_pending_title), style = MaterialTheme.typography.titleMedium, color = FennoRoColors.textPrimary)
                        Text(stringResource(R.string.report_pending_body), style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textSecondary)
                        Spacer(Modifier.height(6.dp))
                        Text(stringResource(R.string.report_status_line, done.status), style = MaterialTheme.typography.labelMedium, color = FennoRoColors.pinkDeep)
                        done.taskId?.let { Text(stringResource(R.string.report_status_task, it), style = MaterialTheme.typography.labelSmall, color = FennoRoColors.textMuted) }
                    }
                }
            }
            // Ends the list builder early: the heading, candidates, widen pill, actions and error
            // text below are not emitted once a result exists.
            return@LazyColumn
        }
        item {
            Text(stringResource(R.string.report_nearby_title, scopeLabel(scope.value)), style = MaterialTheme.typography.titleSmall, color = FennoRoColors.textPrimary)
        }
        when {
            // Checked in order, so loading hides any old error, and the "no candidates" line shows
            // only after a reply that was neither loading nor an error.
            loading.value -> item { Text(stringResource(R.string.report_searching), style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textMuted) }
            loadError.value.isNotEmpty() -> item { Text(loadError.value, style = MaterialTheme.typography.bodySmall, color = FennoRoColors.rose) }
            candidates.value.isEmpty() -> item { Text(stringResource(R.string.report_no_candidates), style = MaterialTheme.typography.bodySmall, color = FennoRoColors.textMuted) }
        }
        // Emitted after the status line in every case, including while loading. Keys must be
        // unique in a lazy list, so two candidates with the same cat id would fail at composition.
        items(candidates.value, key = { it.cat.id }) { candidate ->
            GlassCard(Modifier.fillMaxWidth().clickable(enabled = !submitting.value) { confirmCandidate.value = candidate }) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(candidate.cat.name, style = MaterialTheme.typography.titleSmall, color = FennoRoColors.textPrimary)
                        // The similarity is scaled and truncated, so 0.876 shows as 87 percent.
                        Text(
                            stringResource(R.string.report_similarity_label, percentText((candidate.similarity * 100).toInt())) + " · " + distanceLabel(candidate.distanceM),
                            style = MaterialTheme.typography.labelSmall, color = FennoRoColors.textMuted,
                        )
                    }
                    // Has no click handler of its own; it only labels the card's action.
                    StatPill(stringResource(R.string.report_move), FennoRoColors.pink)
                }
            }
        }
        // Shown only while a wider scope remains and no search is running. At index 0 it offers
        // the 3 km radius, at index 1 the last entry, and at index 2 it disappears.
        if (scope.value < SCOPES.lastIndex && !loading.value) {
            item {
                StatPill(
                    stringResource(R.string.report_widen, scopeLabel(scope.value + 1)), FennoRoColors.lilac, filled = true,
                    modifier = Modifier.clickable { scope.value += 1 },
                )
            }
        }
        // Opens the name dialog only; nothing is sent until that dialog is confirmed.
        item {
            StatPill(
                stringResource(R.string.report_new_cat_hint), FennoRoColors.mint, filled = true,
                modifier = Modifier.clickable(enabled = !submitting.value) { askName.value = true },
            )
        }
        // Sends a "not_cat" report directly, with no confirmation dialog, unlike the move and
        // new-cat paths.
        item {
            GlassCard(Modifier.fillMaxWidth().clickable(enabled = !submitting.value) {
                submitReport(photo, submitting, reportError, context, result, "not_cat")
            }) {
                Column(Modifier.padding(12.dp)) { ReportNoneOfTheseTitle.content() }
            }
        }
        // Holds only submit errors; load errors are shown in the status line above.
        if (reportError.value.isNotEmpty()) {
            item { Text(reportError.value, style = MaterialTheme.typography.bodySmall, color = FennoRoColors.rose) }
        }
    }

    // Dismissing by tapping outside and the discard button both clear confirmCandidate, which
    // closes the dialog.
    confirmCandidate.value?.let { candidate ->
        AlertDialog(
            onDismissRequest = ClearConfirmCandidateAction(confirmCandidate),
            confirmButton = {
                TextButton(onClick = ReassignCandidateAction(candidate, confirmCandidate, photo, submitting, reportError, context, result), content = ReportMoveButton.content)
            },
            dismissButton = { TextButton(onClick = ClearConfirmCandidateAction(confirmCandidate), content = ReportMoveDiscardButton.content) },
            title = { Text(stringResource(R.string.report_move_title)) },
            text = { Text(stringResource(R.string.report_move_body, candidate.cat.name)) },
            containerColor = FennoRoColors.card,
        )
    }

    // Shown while askName is true; nameInput is kept in state outside the dialog, so reopening the
    // dialog shows the text typed before.
    if (askName.value) {
        AlertDialog(
            onDismissRequest = DismissNameAskAction(askName),
            confirmButton = {
                TextButton(onClick = SubmitNewCatAction(nameInput, askName, photo, submitting, reportError, context, result), content = ReportCreateButton.content)
            },
            dismissButton = { TextButton(onClick = DismissNameAskAction(askName), content = ReportCreateDiscardButton.content) },
            title = { Text(stringResource(R.string.capture_new_cat)) },
            text = {
                Column {
                    Text(stringResource(R.string.report_name_body))
                    OutlinedTextField(value = nameInput.value, onValueChange = NameInputChangeAction(nameInput), singleLine = true)
                }
            },
            containerColor = FennoRoColors.card,
        )
    }
}

/**
 * Turns a SCOPES index into the text used in the heading and the widen pill.
 */
@Composable
private fun scopeLabel(index: Int): String = when (val radius = SCOPES[index]) {
    // The null entry is matched first, so the smart cast to a non-null Double holds in the
    // branches below.
    null -> stringResource(R.string.report_scope)
    // Compared by value against the last entry, so that radius shows as the whole catalogue
    // instead of a distance.
    SCOPES.last() -> stringResource(R.string.report_scope_all)
    else -> stringResource(R.string.report_scope_radius_m, radius.toInt())
}

/**
 * Sends the report of [photo] ("reassign" with the cat id, "new_cat" with a name, "not_cat"); the
 * server's answer lands in [result], a refusal in [reportError].
 */
internal fun submitReport(
    photo: Photo,
    submitting: MutableState<Boolean>,
    reportError: MutableState<String>,
    context: Context,
    result: MutableState<ReportResult?>,
    kind: String,
    suggestedCatId: Int? = null,
    name: String? = null,
) {
    // Returns at once if a report is already in flight, so a double tap sends one request; the
    // check and the set that follows both run on the calling thread.
    if (submitting.value) return
    // Set before enqueueing so the clickables bound to submitting are disabled before any reply
    // can arrive.
    submitting.value = true
    // Clears the previous refusal so a stale message is not shown beside a new attempt.
    reportError.value = ""
    // On Android, Retrofit delivers these callbacks on the main thread by default, which is why
    // they write Compose state directly.
    FennoRoApi.instance.reportPhoto(photo.id, kind, suggestedCatId, name).enqueue(object : Callback<ReportResult> {
        override fun onResponse(call: Call<ReportResult>, response: Response<ReportResult>) {
            // Reset on both paths so the actions are enabled again after either a reply or a
            // failure.
            submitting.value = false
            val body = response.body()
            // A success needs a body as well. A 2xx reply without one, or any other status, shows
            // the refused message with the HTTP code, for example 409 or 204.
            if (response.isSuccessful && body != null) result.value = body
            else reportError.value = context.getString(R.string.report_err_refused, response.code())
        }

        override fun onFailure(call: Call<ReportResult>, t: Throwable) {
            submitting.value = false
            // Falls back to the generic network string when the throwable has no message.
            reportError.value = t.message ?: context.getString(R.string.err_network_unavailable)
        }
    })
}
