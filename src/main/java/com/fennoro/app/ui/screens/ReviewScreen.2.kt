package com.fennoro.app.ui.screens

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.fennoro.app.R
import com.fennoro.app.data.JudgeResult
import com.fennoro.app.data.ReviewTask
import com.fennoro.app.ui.theme.FennoRoColors
import kotlin.math.roundToInt

@Composable
private fun ColumnScope.JudgingBody(
    task: ReviewTask,
    dragX: Float,
    onDrag: (Float) -> Unit,
    onDragEnd: (String) -> Unit,
    submitting: Boolean,
    submitError: String?,
    lastResult: JudgeResult?,
    lastVerdict: String?,
    onVerdict: (String) -> Unit,
) {
    val isNotCat = task.kind == "not_cat"
    val question = if (isNotCat) {
        // A missing or blank question falls back to the text for the task kind.
        task.context?.question?.takeIf { it.isNotBlank() } ?: kindFallback(task.kind)
    } else {
        stringResource(R.string.review_question_pair)
    }
    Text(
        text = question,
        style = MaterialTheme.typography.titleLarge,
        color = FennoRoColors.textPrimary,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp, bottom = 8.dp),
    )

    // photo area; pair tasks also take horizontal drags
    val dragMod = if (!isNotCat) {
        // Keyed on task.id so the gesture handler restarts with each new task instead of carrying
        // over from the previous one.
        Modifier.pointerInput(task.id) {
            // The dp threshold becomes pixels for the current density. At density 2.0, 90.dp is
            // 180 px.
            val threshold = SwipeThreshold.toPx()
            detectHorizontalDragGestures(
                onHorizontalDrag = { _, delta -> onDrag(dragX + delta) },
                onDragEnd = {
                    when {
                        // Left past the threshold means "different" and right means "same". A
                        // shorter drag snaps the photos back to 0.
                        dragX < -threshold -> onDragEnd("different")
                        dragX > threshold -> onDragEnd("same")
                        else -> onDrag(0f)
                    }
                },
                onDragCancel = { onDrag(0f) },
            )
        }
    } else {
        Modifier
    }

    // weight(1f) gives the photo area the leftover column height. The drag modifier covers the
    // whole area, not just the photos.
    Box(modifier = Modifier.fillMaxWidth().weight(1f).then(dragMod)) {
        if (isNotCat) {
            PhotoPane(modifier = Modifier.fillMaxSize(), photo = task.photoA, label = null)
        } else {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .offset { IntOffset(dragX.roundToInt(), 0) },
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                PhotoPane(modifier = Modifier.weight(1f).fillMaxHeight(), photo = task.photoA, label = "A")
                PhotoPane(modifier = Modifier.weight(1f).fillMaxHeight(), photo = task.photoB, label = "B")
            }
        }
    }

    Spacer(Modifier.height(10.dp))
    ContextCard(task = task)

    submitError?.let {
        Spacer(Modifier.height(8.dp))
        InlineError(it)
    }

    // votes of the last submitted result, else the task's own votes for not_cat tasks
    val votes = lastResult?.votes ?: task.context?.votes.takeIf { isNotCat }
    if (votes != null) {
        Spacer(Modifier.height(8.dp))
        // The verdict is shown only with a submitted result, never with the task's own votes.
        val verdict = if (lastResult != null) lastVerdict else null
        VoteProgress(votes = votes, verdict = verdict, taskStatus = lastResult?.taskStatus, isNotCat = isNotCat)
    }

    Spacer(Modifier.height(10.dp))
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        if (isNotCat) {
            VerdictButton(
                modifier = Modifier.weight(1f),
                label = stringResource(R.string.review_verdict_not_cat),
                icon = Icons.Filled.Close,
                color = FennoRoColors.rose,
                enabled = !submitting,
                onClick = { onVerdict("not_cat") },
            )
            VerdictButton(
                modifier = Modifier.weight(1f),
                label = stringResource(R.string.review_verdict_is_cat),
                icon = Icons.Filled.Check,
                color = FennoRoColors.mint,
                enabled = !submitting,
                onClick = { onVerdict("is_cat") },
            )
        } else {
            VerdictButton(
                modifier = Modifier.weight(1f),
                label = stringResource(R.string.review_verdict_different),
                icon = Icons.Filled.Close,
                color = FennoRoColors.rose,
                enabled = !submitting,
                onClick = { onVerdict("different") },
            )
            VerdictButton(
                modifier = Modifier.weight(1f),
                label = stringResource(R.string.review_verdict_same),
                icon = Icons.Filled.Check,
                color = FennoRoColors.mint,
                enabled = !submitting,
                onClick = { onVerdict("same") },
            )
        }
    }
    if (!isNotCat) SwipeHint()
}

private val SwipeThreshold = 90.dp
