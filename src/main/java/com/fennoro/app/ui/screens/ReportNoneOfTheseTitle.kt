/*
 * Supplies a bold titleMedium heading for the report_none_of_these text as one shared no-argument
 * composable lambda. The explicit primary colour takes precedence over any colour the titleMedium
 * style carries.
 */
package com.fennoro.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.fennoro.app.R
import com.fennoro.app.ui.theme.FennoRoColors

internal object ReportNoneOfTheseTitle {
  public val content: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.report_none_of_these),
      color = FennoRoColors.textPrimary,
      fontWeight = FontWeight.Bold,
      style = MaterialTheme.typography.titleMedium,
    )
  }
}
