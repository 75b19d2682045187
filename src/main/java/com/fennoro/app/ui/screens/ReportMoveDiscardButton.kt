/*
 * Supplies the discard label in the secondary text colour as one RowScope content lambda;
 * ReportCreateDiscardButton holds an identical lambda, so change both together.
 */
package com.fennoro.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fennoro.app.R
import com.fennoro.app.ui.theme.FennoRoColors

internal object ReportMoveDiscardButton {
  public val content: @Composable RowScope.() -> Unit = {
    Text(
      stringResource(R.string.discard),
      color = FennoRoColors.textSecondary,
    )
  }
}
