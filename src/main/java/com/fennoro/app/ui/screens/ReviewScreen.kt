package com.fennoro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.fennoro.app.R
import com.fennoro.app.api.FennoRoApi
import com.fennoro.app.data.JudgeResult
import com.fennoro.app.ui.AppViewModel
import com.fennoro.app.ui.bottomBarHeight
import com.fennoro.app.ui.theme.FennoRoColors
import kotlinx.coroutines.delay
import kotlin.math.max

/**
 * All state here is held with remember, so leaving the composition discards the loaded task, the
 * counters and the last result.
 */
@Composable
fun ReviewScreen(
    appViewModel: AppViewModel,
    api: FennoRoApi = FennoRoApi.instance,
) {
    // 复审队列 + 已判后展示的结果。
    val state = remember { mutableStateOf<ReviewState>(ReviewState.Loading) }
    val remaining = remember { mutableStateOf(0) }
    val judgedToday = remember { mutableStateOf(0) }
    val lastResult = remember { mutableStateOf<JudgeResult?>(null) }
    val lastVerdict = remember { mutableStateOf<String?>(null) }
    val submitting = remember { mutableStateOf(false) }
    val submitError = remember { mutableStateOf<String?>(null) }
    val dragX = remember { mutableStateOf(0f) }
    val context = LocalContext.current

    // 拉下一条待复审。
    val loadNext = {
        setReviewState(state, ReviewState.Loading)
        api.getReviewNext().enqueue(
            ReviewLoadNextCallback(context, remaining, state)
        )
    }

    // 判决动作：submit(verdict)。提交中或没有任务时忽略。
    val submit: (String) -> Unit = { verdict ->
        val task = (readReviewState(state) as? ReviewState.Ready)?.task
        if (task != null && !isSubmitting(submitting)) {
            // This is set before the request is enqueued so that a second tap during the request
            // fails the guard above and sends no duplicate judgement.
            setSubmitting(submitting, true);
            setSubmitError(submitError, null)
            api.judge(task.id, verdict).enqueue(
                ReviewSubmitCallback(context, verdict, appViewModel, loadNext, submitting, submitError, lastResult, lastVerdict, judgedToday, dragX)
            )
        }
    }

    // 进入即拉一条。
    LaunchedEffect(Unit) {
        // The Unit key runs this only once each time the screen enters composition.
        loadNext()
    }
    // loading 兜底超时（10s → 失败态）。
    LaunchedEffect(readReviewState(state)) {
        // The effect is keyed on the state, so each change into Loading starts a fresh 10s timer.
        // The state is checked again after the wait so that a result arriving in the meantime is
        // not replaced by the timeout failure.
        if (readReviewState(state) is ReviewState.Loading) {
            delay(10_000)
            if (readReviewState(state) is ReviewState.Loading) setReviewState(
                state,
                ReviewState.Failed(context.getString(R.string.review_err_timeout))
            )
        }
    }

    // This keeps content clear of the bottom bar, with an extra 18dp gap.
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
        ReviewHeader(judgedToday = judged, remaining = remainingOf(remaining))

        when (val s = readReviewState(state)) {
            is ReviewState.Loading -> CenteredCard { ReviewMascot() }
            is ReviewState.Empty -> EmptyCard(onNext = loadNext)
            is ReviewState.Failed -> FailedCard(message = s.message, onNext = loadNext)
            is ReviewState.Ready -> {
                // onVerdict resets the drag offset to 0 before submitting, which returns the card
                // to its resting position.
                JudgingBody(
                    task = s.task,
                    dragX = dragXOf(dragX),
                    onDrag = { setDragX(dragX, it) },
                    onVerdict = { v -> setDragX(dragX, 0f); submit(v) },
                    submitting = isSubmitting(submitting),
                    submitError = submitErrorOf(submitError),
                    lastResult = lastResultOf(lastResult),
                    lastVerdict = lastVerdictOf(lastVerdict),
                    submit = submit,
                )
            }
        }
    }
}
