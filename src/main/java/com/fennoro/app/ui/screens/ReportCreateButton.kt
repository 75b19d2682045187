/*
 * Holds the bold create label that ReportPhotoScreen uses as the confirm button content of its
 * new-cat name dialog.
 */
package com.fennoro.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.fennoro.app.R

internal object ReportCreateButton {
  /**
   * Bold create label, matching the weight of ReportMoveButton.
   */
  public val content: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.create), fontWeight = FontWeight.Bold)
  }
}
