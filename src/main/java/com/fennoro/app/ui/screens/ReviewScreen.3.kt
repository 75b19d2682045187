package com.fennoro.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennoro.app.R
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.theme.FennoRoColors

// Review title and subtitle, with the judged-today counter and, when cards are left, the remaining counter.
@Composable
private fun ReviewHeader(today: Int, remaining: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight takes all width left over, pushing the pill column to the right edge at its
        // natural width.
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
            // A zero or negative count hides this pill and its spacer, so the judged-today pill
            // then stands alone.
            if (remaining > 0) {
                // The gap sits inside the condition so no empty space is left below the first pill
                // when the second is hidden.
                Spacer(Modifier.height(4.dp))
                StatPill(stringResource(R.string.review_remaining, remaining), FennoRoColors.textMuted)
            }
        }
    }
}
