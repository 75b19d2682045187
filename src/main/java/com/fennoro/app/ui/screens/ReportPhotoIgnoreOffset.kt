package com.fennoro.app.ui.screens

import androidx.compose.ui.geometry.Offset

// Pointer handler that ignores the reported offset.
internal val ReportPhotoIgnoreOffset = { _: Offset -> }
