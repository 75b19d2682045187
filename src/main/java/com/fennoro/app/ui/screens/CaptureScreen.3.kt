package com.fennoro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fennoro.app.R
import com.fennoro.app.data.ConfirmResult
import com.fennoro.app.ui.theme.FennoRoColors
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// ─── 面板按钮 ─────────────────────────────────────────────────────────────────

@Composable
private fun SheetButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Disabled text switches to the muted colour as a second cue beside the fainter tint.
    val textColor = if (enabled) FennoRoColors.border else FennoRoColors.textMuted

    // The first argument of copy is alpha: the tint sits at 0.18 when enabled and fades to 0.07
    // when disabled. A disabled button also ignores clicks.
    Box(
        modifier
            .height(44.dp)
            .clip(RoundedCornerShape(0.dp))
            .background(color.copy(if (enabled) 0.18f else 0.07f))
            .clickable(enabled = enabled) { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = textColor,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
    }
}

// ─── 辅助函数 ─────────────────────────────────────────────────────────────────

@Composable
private fun statusLabel(status: String): String =
    when (status) {
        "match" -> stringResource(R.string.capture_status_match)
        "new" -> stringResource(R.string.capture_status_new)
        "not_cat" -> stringResource(R.string.capture_status_not_cat)
        "uncertain" -> stringResource(R.string.capture_status_uncertain)
        // 未知状态原样显示
        else -> status
    }

/**
 * Anything other than the three listed statuses, including "uncertain" and unknown values, shares
 * lilac. Unlike statusLabel this needs no string resources, so it is not composable.
 */
private fun statusColor(status: String): Color =
    when (status) {
        "match" -> FennoRoColors.mint
        "new" -> FennoRoColors.pink
        "not_cat" -> FennoRoColors.rose
        else -> FennoRoColors.lilac
    }

/**
 * Both callbacks have empty bodies, so a confirm sent with this callback gives no feedback:
 * success, an HTTP error response and a network failure all end silently.
 */
private fun noopConfirm(): Callback<ConfirmResult> =
    object : Callback<ConfirmResult> {
        override fun onResponse(call: Call<ConfirmResult>, response: Response<ConfirmResult>) {}
        override fun onFailure(call: Call<ConfirmResult>, t: Throwable) {}
    }
