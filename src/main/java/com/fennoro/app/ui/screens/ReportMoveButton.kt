/*
 * Supplies the bold report-move label as one shared RowScope content lambda, created once in the
 * object instead of on every composition.
 */
package com.fennoro.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.fennoro.app.R

internal object ReportMoveButton {
  public val content: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.report_move), fontWeight = FontWeight.Bold)
  }
}
