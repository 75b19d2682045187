/*
 * Runs the photo-review queue. ReviewScreen keeps the queue state, the counters, the last
 * judgement result and the drag offset in remembered MutableState holders. It fetches one task at
 * a time from FennoRoApi and sends each verdict through api.judge; both calls are enqueued with
 * callback objects that are handed the relevant holders. The state is drawn as a loading, empty,
 * failed or judging card. The judging body shows one photo for not_cat tasks and an A/B pair
 * otherwise, and a horizontal swipe past a threshold picks same or different through the small
 * action classes at the end. Verdict buttons and swipes both funnel into one submit lambda, which
 * ignores input while a submission is pending.
 */
package com.fennoro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.fennoro.app.R
import com.fennoro.app.api.FennoRoApi
import com.fennoro.app.data.JudgeResult
import com.fennoro.app.data.ReviewPhoto
import com.fennoro.app.data.ReviewTask
import com.fennoro.app.data.ReviewVotes
import com.fennoro.app.ui.AppViewModel
import com.fennoro.app.ui.bottomBarHeight
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.components.MeterBar
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.components.percentText
import com.fennoro.app.ui.theme.FennoRoColors
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

/**
 * Owns every piece of mutable screen state; child composables only receive plain values and
 * callbacks, so all writes happen through the lambdas and callback objects created here.
 */
@Composable
fun ReviewScreen(
    appViewModel: AppViewModel,
    api: FennoRoApi = FennoRoApi.instance,
) {
    // 复审队列 + 已判后展示的结果。
    val state = remember { mutableStateOf<ReviewState>(ReviewState.Loading) }
    // remaining and judgedToday are only read in this file and are handed to LoadNextCallback and
    // SubmitJudgementCallback respectively; nothing here assigns them.
    val remaining = remember { mutableStateOf(0) }
    val judgedToday = remember { mutableStateOf(0) }
    // These feed the vote card under the photos, and the remembered verdict is shown only while a
    // result is present.
    val lastResult = remember { mutableStateOf<JudgeResult?>(null) }
    val lastVerdict = remember { mutableStateOf<String?>(null) }
    // submitting gates submit and disables the verdict buttons; it is set true only inside submit
    // and is passed on to SubmitJudgementCallback.
    val submitting = remember { mutableStateOf(false) }
    val submitError = remember { mutableStateOf<String?>(null) }
    // Horizontal offset of the photo pair in pixels, written by the gesture handlers through
    // onDrag and reset to 0 before a button verdict is submitted.
    val dragX = remember { mutableStateOf(0f) }
    val context = LocalContext.current

    // 拉下一条待复审。
    val loadNext = {
        setReviewState(state, ReviewState.Loading)
        api.getReviewNext().enqueue(
            LoadNextCallback(context, remaining, state)
        )
    }

    // 判决动作：submit(verdict)。提交中或没有任务时忽略。
    val submit: (String) -> Unit = { verdict ->
        val task = (readReviewState(state) as? ReviewState.Ready)?.task
        if (task != null && !isSubmitting(submitting)) {
            // The pending flag is raised before enqueueing, so a second tap or swipe that arrives
            // before the response is dropped by the isSubmitting check above. The previous inline
            // error is cleared at the same moment.
            setSubmitting(submitting, true)
            setSubmitError(submitError, null)
            // The task id comes from the Ready state read at call time, so a verdict targets the
            // task that was on screen when it was given.
            api.judge(task.id, verdict).enqueue(
                SubmitJudgementCallback(context, verdict, appViewModel, loadNext, submitting, submitError, lastResult, lastVerdict, judgedToday, dragX)
            )
        }
    }

    // 进入即拉一条。
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the first task is fetched once when the screen enters composition, not
        // on every recomposition.
        loadNext()
    }
    // loading 兜底超时（10s → 失败态）。
    LaunchedEffect(readReviewState(state)) {
        // The effect is keyed on the state value, so any state change cancels and restarts it; the
        // state is checked again after the delay so a task that arrived meanwhile is not
        // overwritten. Example: Loading at 0 ms and still Loading at 10 000 ms becomes Failed with
        // the timeout text, and the user can retry from FailedCard.
        if (readReviewState(state) is ReviewState.Loading) {
            delay(STALL_MILLIS)
            if (readReviewState(state) is ReviewState.Loading) setReviewState(
                state,
                ReviewState.Failed(context.getString(R.string.review_err_timeout))
            )
        }
    }

    // The bottom padding clears the app's bottom bar plus an 18dp gap, so the verdict row is not
    // drawn beneath it.
    val bottomPad = bottomBarHeight + 18.dp
    Column(
        Modifier
            .fillMaxSize()
            .background(FennoRoColors.paper)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 14.dp)
            .padding(top = 10.dp, bottom = bottomPad),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 取本机与 dashboard 判定量较大者。
        val judged = max(judgedTodayOf(judgedToday), appViewModel.reviewStats?.judgedToday ?: 0)
        // A missing dashboard figure counts as 0; with 4 judged locally and 7 reported by the
        // dashboard, the header shows 7.
        ReviewHeader(today = judged, remaining = remainingOf(remaining))

        // Reading the state here subscribes this composition to it, so every switch between
        // Loading, Empty, Failed and Ready redraws the card below the header. Empty and Failed
        // both reuse loadNext, which passes back through Loading.
        when (val s = readReviewState(state)) {
            is ReviewState.Loading -> CenteredCard { ReviewMascot() }
            is ReviewState.Empty -> EmptyCard(onRefresh = loadNext)
            is ReviewState.Failed -> FailedCard(message = s.message, onRetry = loadNext)
            is ReviewState.Ready -> {
                // onVerdict, used by the buttons, clears the drag offset before submitting, while
                // onDragEnd hands a swipe verdict straight to submit. Either way submit's pending
                // guard applies.
                JudgingBody(
                    task = s.task,
                    dragX = dragXOf(dragX),
                    onDrag = { setDragX(dragX, it) },
                    onVerdict = { v -> setDragX(dragX, 0f); submit(v) },
                    submitting = isSubmitting(submitting),
                    submitError = submitErrorOf(submitError),
                    lastResult = lastResultOf(lastResult),
                    lastVerdict = lastVerdictOf(lastVerdict),
                    onDragEnd = submit,
                )
            }
        }
    }
}

/**
 * Lays out one Ready task: the question, the photo area, the context card, an optional inline
 * error and vote card, then two verdict buttons. not_cat tasks get one photo and is_cat/not_cat
 * verdicts; every other kind gets an A/B pair, same/different verdicts and swiping.
 */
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
    // Only the exact kind not_cat is single-photo; any other kind, blank or unknown ones included,
    // is laid out as a pair.
    val isNotCat = task.kind == KIND_NOT_CAT
    val question = if (isNotCat) {
        // A blank or missing context question falls back to the kind's fallback text.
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
        // Keying pointerInput on task.id restarts the gesture coroutine for each new task, which
        // also recreates the running offset at 0.
        Modifier.pointerInput(task.id) {
            // Converted with the current density: 90dp at density 2.0 is 180px, which gives
            // DragChangeAction a clamp of ±288px.
            val threshold = SwipeThreshold.toPx()
            // The drag is summed here: dragX keeps the value this block was started with.
            var offset = 0f
            // Each drag event builds a DragChangeAction from the current running offset, and its
            // callback stores the new offset and pushes the same value to dragX. Drag end judges
            // the final offset and then zeroes it; cancel zeroes both offset and dragX.
            detectHorizontalDragGestures(
                onHorizontalDrag = { change, delta -> DragChangeAction({ offset = it; onDrag(it) }, offset, threshold)(change, delta) },
                onDragEnd = { JudgingDragEndAction(offset, threshold, onDragEnd, onDrag)().also { offset = 0f } },
                onDragCancel = { offset = 0f; ResetDragAction(onDrag)() },
            )
        }
    } else {
        Modifier
    }

    // The drag modifier covers the whole photo area, so a swipe can start over either photo;
    // single-photo tasks get the bare Modifier and ignore drags.
    Box(modifier = Modifier.fillMaxWidth().weight(1f).then(dragMod)) {
        if (isNotCat) {
            PhotoPane(modifier = Modifier.fillMaxSize(), photo = task.photoA, side = null)
        } else {
            // The pair row follows dragX rounded to whole pixels, so it slides with the finger and
            // returns to rest when dragX goes back to 0.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .offset { IntOffset(dragX.roundToInt(), 0) },
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The side letters feed each photo's content description and its label fallback.
                PhotoPane(modifier = Modifier.weight(1f).fillMaxHeight(), photo = task.photoA, side = "A")
                PhotoPane(modifier = Modifier.weight(1f).fillMaxHeight(), photo = task.photoB, side = "B")
            }
        }
    }

    Spacer(Modifier.height(10.dp))
    ContextCard(task = task)

    // An error from the last submission stays under the context card until the next submit clears
    // it.
    submitError?.let {
        Spacer(Modifier.height(8.dp))
        InlineError(it)
    }

    // votes of the last submitted result, else the task's own votes for not_cat tasks
    val votes = lastResult?.votes ?: task.context?.votes.takeIf { isNotCat }
    // Pair tasks get no vote card until a result comes back, since only not_cat tasks fall back to
    // the task's own votes.
    if (votes != null) {
        Spacer(Modifier.height(8.dp))
        // The verdict is named only next to a returned result; the task's own votes are shown
        // under the neutral heading.
        val verdict = if (lastResult != null) lastVerdict else null
        VoteProgress(votes = votes, verdict = verdict, taskStatus = lastResult?.taskStatus, singleCat = isNotCat)
    }

    Spacer(Modifier.height(10.dp))
    // In both modes the rose close button sits on the left and the mint check on the right,
    // matching the swipe directions: left for different, right for same.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        if (isNotCat) {
            VerdictButton(
                modifier = Modifier.weight(1f),
                label = stringResource(R.string.review_verdict_not_cat),
                icon = Icons.Filled.Close,
                tint = FennoRoColors.rose,
                enabled = !submitting,
                onClick = { onVerdict(VERDICT_NOT_CAT) },
            )
            VerdictButton(
                modifier = Modifier.weight(1f),
                label = stringResource(R.string.review_verdict_is_cat),
                icon = Icons.Filled.Check,
                tint = FennoRoColors.mint,
                enabled = !submitting,
                onClick = { onVerdict(VERDICT_IS_CAT) },
            )
        } else {
            VerdictButton(
                modifier = Modifier.weight(1f),
                label = stringResource(R.string.review_verdict_different),
                icon = Icons.Filled.Close,
                tint = FennoRoColors.rose,
                enabled = !submitting,
                onClick = { onVerdict(VERDICT_DIFFERENT) },
            )
            VerdictButton(
                modifier = Modifier.weight(1f),
                label = stringResource(R.string.review_verdict_same),
                icon = Icons.Filled.Check,
                tint = FennoRoColors.mint,
                enabled = !submitting,
                onClick = { onVerdict(VERDICT_SAME) },
            )
        }
    }
    // The hint appears only where swiping is wired, which is for pair tasks.
    if (!isNotCat) SwipeHint()
}

/**
 * Kind value that marks single-photo tasks. It shares its text with VERDICT_NOT_CAT, but it is
 * compared against task.kind, while the verdict is what gets submitted.
 */
private const val KIND_NOT_CAT = "not_cat"

/** Verdict值:猫 */
const val VERDICT_IS_CAT = "is_cat"

/** Verdict值:不是猫 */
const val VERDICT_NOT_CAT = "not_cat"
/**
 * Pair verdicts produced by the buttons and by JudgingDragEndAction; VoteProgress and the swipe
 * hint match the same text as literals.
 */
private const val VERDICT_SAME = "same"
private const val VERDICT_DIFFERENT = "different"

/** 卡住判定阈值（ms） */
private const val STALL_MILLIS = 10_000L

/**
 * Distance a swipe must reach in either direction to count as a verdict; the drag itself is
 * clamped to 1.6 times this.
 */
private val SwipeThreshold = 90.dp

// Review title and subtitle, with the judged-today counter and, when cards are left, the remaining counter.
@Composable
private fun ReviewHeader(today: Int, remaining: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(
                stringResource(R.string.review_title),
                color = FennoRoColors.textPrimary,
                style = MaterialTheme.typography.headlineMedium
            )
            Text(
                stringResource(R.string.review_subtitle),
                color = FennoRoColors.textMuted,
                style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp),
                lineHeight = 19.sp
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            StatPill(stringResource(R.string.review_judged_today, today), FennoRoColors.pink)
            // A zero or negative remaining count hides its pill instead of showing 0.
            if (remaining > 0) {
                Spacer(Modifier.height(4.dp))
                StatPill(stringResource(R.string.review_remaining, remaining), FennoRoColors.textMuted)
            }
        }
    }
}

/**
 * Shows one review photo above a strip of metadata: name, date, match status with confidence and
 * recapture score, each shown only when its data exists.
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
                // A blank url shows a paw placeholder instead of attempting a load; other urls are
                // resolved through FennoRoApi.absoluteUrl before loading.
                if (photo.url.isNotBlank()) {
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
            // The label falls back from a non-blank name to the side label ("A" or "B"), and for
            // the single photo, whose side is null, to a generic label.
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
                // Only the first ten characters of createdAt are shown, which is the date part of
                // an ISO-8601 timestamp; shorter strings are shown whole.
                photo.createdAt?.take(10)?.let {
                    Text(it, color = FennoRoColors.textMuted, style = MaterialTheme.typography.labelSmall)
                }
                // matchLine returns null when there is neither a status text nor a confidence, and
                // then no pill is drawn.
                matchLine(photo)?.let { line ->
                    Spacer(Modifier.height(4.dp))
                    StatPill(line, matchTint(photo.matchStatus))
                }
                // The recapture pill appears whenever a score exists; its tint and wording depend
                // only on the suspicious flag, not on the size of the score.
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

// Card explaining why a review task was raised; single-photo tasks always show the kind fallback text.
@Composable
private fun ContextCard(task: ReviewTask) {
    // Uses the same not_cat test as JudgingBody, so the card and the photo layout agree on the
    // task shape.
    val isPair = task.kind != KIND_NOT_CAT
    // For not_cat tasks the question is already the screen title, so the body shows the kind's
    // fallback text. Pair tasks show their question here, or the fallback when it is blank or
    // missing.
    val body = if (!isPair) kindFallback(task.kind)
        else task.context?.question?.takeIf { it.isNotBlank() } ?: kindFallback(task.kind)
    GlassCard(modifier = Modifier.fillMaxWidth(), tint = FennoRoColors.cardAlt) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Outlined pill naming the kind; an unknown kind shows its raw text in a muted
                // tint.
                StatPill(kindLabel(task.kind), kindTint(task.kind), filled = false)
                Spacer(Modifier.width(8.dp))
                Text(
                    text = if (isPair) stringResource(R.string.review_why_pair)
                        else stringResource(R.string.review_why_photo),
                    style = MaterialTheme.typography.labelMedium,
                    color = FennoRoColors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Spacer(Modifier.height(6.dp))
            Text(
                text = body,
                style = MaterialTheme.typography.labelMedium,
                color = FennoRoColors.textSecondary,
                lineHeight = 16.sp,
            )
        }
    }
}

// VoteProgress shows the vote tally, its verdict text, and the pending or applied status of a review.
@Composable
fun VoteProgress(votes: ReviewVotes, verdict: String?, taskStatus: String?, singleCat: Boolean, ) {
    // needed is floored at 1, so the meter fraction never divides by zero and a zero requirement
    // reads as one vote.
    val needed = maxOf(1, votes.needed)
    // Votes on both sides count toward the threshold, capped at needed so the meter stops at full:
    // same 3, different 2 and needed 3 give cast 3 and fraction 1.0.
    val cast = (votes.same + votes.different).coerceAtMost(needed)
    // Unknown verdicts map to a generic recorded label. A null verdict never uses this label,
    // because the heading below switches to the votes-only text.
    val verdictLabel = when (verdict) {
        "is_cat" -> stringResource(R.string.review_is_cat_lower)
        "same" -> stringResource(R.string.review_same_lower)
        "different" -> stringResource(R.string.review_different_lower)
        "not_cat" -> stringResource(R.string.review_not_cat_lower)
        else -> stringResource(R.string.review_recorded)
    }
    // Both tallies take the same two numbers; only the wording differs between single-photo and
    // pair tasks.
    val tally = if (singleCat) {
        stringResource(R.string.review_tally_single, votes.same, votes.different)
    } else {
        stringResource(R.string.review_tally_pair, votes.same, votes.different)
    }

    GlassCard(
        modifier = Modifier.fillMaxWidth(),
        tint = FennoRoColors.cardHigh,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = if (verdict == null) stringResource(R.string.review_votes_recorded) else stringResource(R.string.review_verdict_recorded, verdictLabel),
                color = FennoRoColors.textPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(5.dp))
            Text(
                text = stringResource(R.string.review_tally_progress, tally, cast, needed),
                color = FennoRoColors.textSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(6.dp))
            MeterBar(
                fraction = (cast.toFloat() / needed),
                color = FennoRoColors.mint,
            )
            // There is no status line without a taskStatus, as when a not_cat task's own votes are
            // shown.
            if (taskStatus != null) {
                Spacer(Modifier.height(6.dp))
                val statusText = if (taskStatus == "applied") {
                    stringResource(R.string.review_status_applied)
                } else if (taskStatus == "rejected") {
                    stringResource(R.string.review_status_rejected)
                } else {
                    // Any status other than applied or rejected is treated as pending: needed 3
                    // and cast 1 leave 2, worded through the plural resource. Once cast reaches
                    // needed, the threshold text replaces it.
                    val remaining = needed - cast
                    if (remaining > 0) {
                        pluralStringResource(R.plurals.review_status_pending, remaining, remaining)
                    } else {
                        stringResource(R.string.review_status_threshold)
                    }
                }
                Text(
                    text = statusText,
                    color = FennoRoColors.textMuted,
                    style = MaterialTheme.typography.labelSmall,
                    lineHeight = 15.sp,
                )
            }
        }
    }
}

// Glass-styled verdict button showing an icon above a small label; it uses the tint
// and responds to clicks only while enabled.
@Composable private fun VerdictButton(modifier: Modifier, label: String, icon: ImageVector, tint: Color, enabled: Boolean, onClick: () -> Unit) {
    // Button width comes from the caller's modifier; content is centered with modest padding.
    GlassCard(modifier.clickable(enabled, onClick = onClick), if (enabled) tint else FennoRoColors.cardAlt, FennoRoColors.border) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 11.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            // Disabled buttons grey both icon and label and swap the tint for cardAlt, so a
            // pending submission shows on both buttons at once.
            Icon(icon, null, Modifier.size(18.dp), tint = if (enabled) FennoRoColors.border else FennoRoColors.textMuted)
            Spacer(Modifier.height(4.dp))
            Text(
                label,
                color = if (enabled) FennoRoColors.border else FennoRoColors.textMuted,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.4.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

// Hint row under the card: swipe left for "different", swipe right for "same".
@Composable
private fun SwipeHint() {
    // Arrows show which way each verdict is swiped; the labels reuse the lowercase verdict strings
    // from VoteProgress.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 7.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack, null,
                Modifier.size(13.dp), tint = FennoRoColors.textMuted,
            )
            Spacer(Modifier.width(4.dp))
            Text(
                stringResource(R.string.review_different_lower),
                style = MaterialTheme.typography.labelSmall,
                color = FennoRoColors.textMuted,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.review_same_lower),
                style = MaterialTheme.typography.labelSmall,
                color = FennoRoColors.textMuted,
            )
            Spacer(Modifier.width(4.dp))
            Icon(
                Icons.AutoMirrored.Filled.ArrowForward, null,
                Modifier.size(13.dp), tint = FennoRoColors.textMuted,
            )
        }
    }
}

@Composable
private fun InlineError(message: String) {
    // Rose-bordered card for the submit error. The text takes the remaining row width, so a long
    // message wraps beside the icon instead of pushing it out.
    GlassCard(Modifier.fillMaxWidth(), FennoRoColors.card, FennoRoColors.rose) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.CloudOff, null, Modifier.size(16.dp), tint = FennoRoColors.rose)
            Spacer(Modifier.width(8.dp))
            Text(
                message,
                style = MaterialTheme.typography.labelMedium,
                color = FennoRoColors.rose,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

// Card shown when there is nothing to review, with a refresh action.
@Composable
private fun ColumnScope.EmptyCard(
    onRefresh: () -> Unit,
) {
    CenteredCard {
        Icon(
            imageVector = Icons.Filled.Pets,
            contentDescription = null,
            tint = FennoRoColors.textMuted,
            modifier = Modifier.size(34.dp),
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = stringResource(R.string.review_empty_title),
            style = MaterialTheme.typography.titleMedium,
            color = FennoRoColors.textPrimary,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.review_empty_body),
            style = MaterialTheme.typography.labelMedium,
            color = FennoRoColors.textSecondary,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp,
        )
        Spacer(Modifier.height(14.dp))
        // Only this pill is clickable; it calls loadNext, which shows the loading card and fetches
        // again.
        StatPill(
            text = stringResource(R.string.review_refresh),
            color = FennoRoColors.pink,
            filled = true,
            modifier = Modifier.clickable(onClick = onRefresh),
        )
    }
}

// Card shown when loading failed, with the error message and a retry action.
@Composable
private fun ColumnScope.FailedCard(
    message: String,
    onRetry: () -> Unit,
) {
    CenteredCard {
        Icon(
            imageVector = Icons.Filled.CloudOff,
            contentDescription = null,
            tint = FennoRoColors.rose,
            modifier = Modifier.size(30.dp),
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = stringResource(R.string.review_failed_title),
            style = MaterialTheme.typography.titleMedium,
            color = FennoRoColors.textPrimary,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(6.dp))
        // One source of this message is the timeout text set by the stall check in ReviewScreen.
        Text(
            text = message,
            style = MaterialTheme.typography.labelMedium,
            color = FennoRoColors.textSecondary,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.review_failed_body),
            style = MaterialTheme.typography.labelSmall,
            color = FennoRoColors.textMuted,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(14.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = null,
                tint = FennoRoColors.border,
                modifier = Modifier.size(13.dp),
            )
            Spacer(Modifier.width(5.dp))
            // Only the retry pill responds to taps; the refresh icon beside it is decoration.
            StatPill(
                text = stringResource(R.string.review_retry),
                color = FennoRoColors.pink,
                filled = true,
                modifier = Modifier.clickable(onClick = onRetry),
            )
        }
    }
}

// Full-width glass card holding a centered column of content
@Composable
private fun ColumnScope.CenteredCard(
    content: @Composable ColumnScope.() -> Unit
) {
    // Shared by the loading, empty and failed states, so they line up identically under the
    // header.
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 22.dp, vertical = 26.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            content = content
        )
    }
}

/**
 * Known kinds map to localized labels. A blank kind is labelled as a pair task, and any other
 * unknown kind is shown as its raw text.
 */
@Composable
private fun kindLabel(kind: String): String = when (kind) {
    "hard_negative" -> stringResource(R.string.review_kind_hard_negative)
    "gray_zone"     -> stringResource(R.string.review_kind_gray_zone)
    "control"       -> stringResource(R.string.review_kind_control)
    "not_cat"       -> stringResource(R.string.review_kind_not_cat)
    "report"        -> stringResource(R.string.review_kind_report)
    else            -> if (kind.isBlank()) stringResource(R.string.review_kind_pair) else kind
}

/**
 * Covers the same five kinds as kindLabel; anything else, blank included, is muted.
 */
private fun kindTint(kind: String): Color = when (kind) {
    "hard_negative" -> FennoRoColors.lilac
    "gray_zone"     -> FennoRoColors.coin
    "control"       -> FennoRoColors.mint
    "not_cat"       -> FennoRoColors.pink
    "report"        -> FennoRoColors.rose
    else            -> FennoRoColors.textMuted
}

/**
 * Explanatory text used as the title fallback and the context card body. Every unmatched kind,
 * blank included, gets the generic text.
 */
@Composable
private fun kindFallback(kind: String): String = when (kind) {
    "hard_negative" -> stringResource(R.string.review_fallback_hard_negative)
    "gray_zone"     -> stringResource(R.string.review_fallback_gray_zone)
    "control"       -> stringResource(R.string.review_fallback_control)
    "not_cat"       -> stringResource(R.string.review_fallback_not_cat)
    "report"        -> stringResource(R.string.review_fallback_report)
    else            -> stringResource(R.string.review_fallback_none)
}

/**
 * An empty or null status contributes no status text, and an unknown status is shown verbatim.
 */
@Composable
private fun matchLine(photo: ReviewPhoto): String? {
    val core = when (photo.matchStatus) {
        "new"       -> stringResource(R.string.review_match_new)
        "match"     -> stringResource(R.string.review_match_match)
        "uncertain" -> stringResource(R.string.review_match_uncertain)
        "merged"    -> stringResource(R.string.review_match_merged)
        "corrected" -> stringResource(R.string.review_match_corrected)
        ""          -> null
        else        -> photo.matchStatus
    }
    // Example: 0.873 becomes 87.3 and rounds to 87, while 87.3 is taken as is and also rounds to
    // 87.
    val conf = photo.confidence?.let { raw ->
        // Values up to 1.0 are fractions; larger values are already percentages
        val score = (if (raw <= 1.0) raw * 100.0 else raw).roundToInt()
        stringResource(R.string.cat_confidence, percentText(score))
    }
    // Both parts are joined through one format string. With only one part present it is returned
    // alone, and with neither the result is null.
    return when {
        core != null && conf != null ->
            stringResource(R.string.review_match_confidence, core, conf)
        core != null -> core
        else -> conf
    }
}

/**
 * "new" and any unknown status share the muted tint.
 */
private fun matchTint(status: String?): Color = when (status) {
    "match"     -> FennoRoColors.mint
    "uncertain" -> FennoRoColors.coin
    "merged"    -> FennoRoColors.pink
    "corrected" -> FennoRoColors.rose
    else        -> FennoRoColors.textMuted
}

// State of the review screen, read and written through its MutableState holders.
private fun readReviewState(state: MutableState<ReviewState>): ReviewState = state.value
/**
 * These wrappers only forward to .value. A read from ReviewScreen's composition subscribes it to
 * that holder, while reads inside callbacks or effects just take the current value.
 */
private fun setReviewState(state: MutableState<ReviewState>, value: ReviewState) { state.value = value }
private fun isSubmitting(submitting: MutableState<Boolean>): Boolean = submitting.value
private fun setSubmitting(submitting: MutableState<Boolean>, value: Boolean) { submitting.value = value }
private fun setSubmitError(submitError: MutableState<String?>, value: String?) { submitError.value = value }
private fun submitErrorOf(submitError: MutableState<String?>): String? = submitError.value
private fun judgedTodayOf(judgedToday: MutableState<Int>): Int = judgedToday.value
private fun remainingOf(remaining: MutableState<Int>): Int = remaining.value
private fun dragXOf(dragX: MutableState<Float>): Float = dragX.value
private fun setDragX(dragX: MutableState<Float>, value: Float) { dragX.value = value }
private fun lastResultOf(lastResult: MutableState<JudgeResult?>): JudgeResult? = lastResult.value
private fun lastVerdictOf(lastVerdict: MutableState<String?>): String? = lastVerdict.value

/** The loading card: a pill and a line while the next task comes. */
@Composable
private fun ReviewMascot() {
    // Shown for the Loading state until a task arrives or the ten-second stall check turns it into
    // Failed.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(modifier = Modifier.size(28.dp), color = FennoRoColors.pink, strokeWidth = 2.5.dp)
        Spacer(Modifier.height(12.dp))
        StatPill(stringResource(R.string.review_loading_pill), FennoRoColors.lilac, filled = true)
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.review_loading_body), style = MaterialTheme.typography.labelMedium, color = FennoRoColors.textSecondary)
    }
}

/**
 * Handles one horizontal drag event. Its dragX is the running offset captured when the action was
 * built, not the screen's state, and onDrag receives the new clamped offset. JudgingBody builds a
 * fresh instance for each event so the captured offset is current.
 */
internal class DragChangeAction(
    private val onDrag: (Float) -> Unit,
    private val dragX: Float,
    private val threshold: Float,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        // Marks the event as consumed so other pointer handlers that check consumption skip it.
        change.consume()
        // The drag is limited to 1.6 times the threshold in either direction.
        val next = (dragX + dragAmount).coerceIn(-threshold * 1.6f, threshold * 1.6f)
        // Example with a 180px threshold: an offset of 250 plus a delta of 60 gives 310, which is
        // clamped to 288.
        onDrag(next)
    }
}

/**
 * Turns the final offset into a verdict, with both bounds inclusive. Example with a 180px
 * threshold: -180 gives different, 180 gives same, and 179 gives no verdict, so the row returns to
 * rest through onDrag(0f).
 */
internal class JudgingDragEndAction(
    private val dragX: Float,
    private val threshold: Float,
    private val onDragEnd: (String) -> Unit,
    private val onDrag: (Float) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val verdict = when {
            dragX <= -threshold -> VERDICT_DIFFERENT
            dragX >= threshold -> VERDICT_SAME
            else -> null
        }
        // A verdict is passed on without resetting the offset here; only a drag short of the
        // threshold resets it.
        if (verdict != null) onDragEnd(verdict) else onDrag(0f)
    }
}

/**
 * Called on drag cancel to put the photo row back at rest.
 */
internal class ResetDragAction(
    private val onDrag: (Float) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDrag(0f)
    }
}
