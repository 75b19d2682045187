package com.fennoro.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.theme.FennoRoColors

// Glass-styled verdict button showing an icon above a small label; it uses the tint
// and responds to clicks only while enabled.
@Composable private fun VerdictButton(modifier: Modifier, label: String, icon: ImageVector, tint: Color, enabled: Boolean, onClick: () -> Unit) {
    // Button width comes from the caller's modifier; content is centered with modest padding.
    GlassCard(modifier.clickable(enabled, onClick = onClick), if (enabled) tint else FennoRoColors.cardAlt, FennoRoColors.border) {
        // fillMaxWidth lets CenterHorizontally center the icon and label across the whole width
        // the caller's modifier gives the card, not just across their own width.
        Column(Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 11.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            // No content description is set because the label below names the verdict. The icon's
            // color switches together with the label's, so a disabled button reads as one muted
            // unit.
            Icon(icon, null, Modifier.size(18.dp), tint = if (enabled) FennoRoColors.border else FennoRoColors.textMuted)
            Spacer(Modifier.height(4.dp))
            // TextAlign.Center keeps a label that wraps onto several lines centered under the
            // icon.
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
