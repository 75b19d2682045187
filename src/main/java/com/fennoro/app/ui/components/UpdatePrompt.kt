package com.fennoro.app.ui.components

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennoro.app.R
import com.fennoro.app.data.UpdateStatus
import com.fennoro.app.data.Updater
import com.fennoro.app.ui.theme.FennoRoColors
import kotlinx.coroutines.launch

/**
 * The in-app update prompt.
 * Stateless over [Updater] — every transition lives in the updater's flow.
 *
 * It is hidden whenever there is nothing to decide: no update, or the user
 * dismissed it.
 *
 * Install flow, when the APK is verified:
 *  1. [Updater.canInstall] is true → straight to the system installer intent.
 *  2. Otherwise → open "install unknown apps" for this app; when the user comes
 *     back ([canInstall] flips true) we continue to the installer.
 */
@Composable
fun UpdatePrompt(updater: Updater, modifier: Modifier = Modifier) {
    val state = updater.state
    val manifest = state.manifest
    val scope = rememberCoroutineScope()

    // The installer's result is ignored; the outcome is reported through the updater, not read
    // from this callback.
    val installer = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Returning from system settings — the user may or may not have granted it.
        // canInstall() is the authority; if granted now, go straight to the installer.
        if (updater.canInstall()) launchInstaller(updater, installer) else updater.onPermissionMissing()
    }

    // The instant verification finishes, hand off to the installer.
    LaunchedEffect(state.status) {
        // The effect restarts only when status changes, so the hand-off runs once per entry into
        // READY, not on every recomposition.
        if (state.status != UpdateStatus.READY) return@LaunchedEffect
        if (updater.canInstall()) {
            launchInstaller(updater, installer)
        } else {
            // The grant opens system settings and backgrounds this app. Must fail
            // contained: if nothing resolves the action, don't throw into Compose —
            // mark the install as failed instead.
            runCatching { permission.launch(updater.unknownSourcesIntent()) }
                .onFailure { updater.onInstallFailed() }
        }
        // Reported after either hand-off path above.
        updater.onInstallLaunched()
    }

    val m = manifest
    // The launchers and the effect are created above this return, so they stay registered while
    // the card is hidden, and a READY status still hands off to the installer after the prompt is
    // dismissed.
    if (m == null || state.dismissed) return

    // Only these phases show the prompt.
    val showable = state.status in setOf(
        UpdateStatus.AVAILABLE, UpdateStatus.DOWNLOADING, UpdateStatus.VERIFYING,
        UpdateStatus.READY, UpdateStatus.INSTALL_FAILED
    )
    if (!showable) return

    GlassCard(modifier = modifier.fillMaxWidth(), tint = FennoRoColors.card) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                stringResource(R.string.update_available_title),
                color = FennoRoColors.textPrimary,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                stringResource(R.string.update_version, m.versionName.ifBlank { m.versionCode.toString() }),
                color = FennoRoColors.textMuted, style = MaterialTheme.typography.labelSmall,
            )
            if (m.notes.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    m.notes, color = FennoRoColors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                    lineHeight = 17.sp,
                )
            }
            // A size of zero or less is treated as unknown and the line is left out.
            if (m.sizeBytes > 0) {
                Spacer(Modifier.height(6.dp))
                Text(
                    stringResource(R.string.update_size, formatBytes(m.sizeBytes)),
                    color = FennoRoColors.textMuted, style = MaterialTheme.typography.labelSmall,
                )
            }

            if (state.busy) {
                Spacer(Modifier.height(12.dp))
                MeterBar(
                    fraction = if (state.status == UpdateStatus.VERIFYING) 1f else state.fraction,
                    color = FennoRoColors.pink,
                )
                Spacer(Modifier.height(6.dp))
                val label = when (state.status) {
                    // Verifying shows a full bar with its own label.
                    UpdateStatus.VERIFYING -> stringResource(R.string.update_verifying)
                    else -> stringResource(R.string.update_downloading, percentText((state.fraction * 100).toInt()))
                }
                Text(label, color = FennoRoColors.textSecondary, style = MaterialTheme.typography.bodySmall)
                // The byte counter needs a known total; at zero or less only the percentage label
                // shows.
                if (state.totalBytes > 0) {
                    Spacer(Modifier.height(3.dp))
                    Text(
                        "${formatBytes(state.doneBytes)} / ${formatBytes(state.totalBytes)}",
                        color = FennoRoColors.textMuted, style = MaterialTheme.typography.labelSmall,
                    )
                }
            }

            if (state.status == UpdateStatus.INSTALL_FAILED) {
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(R.string.update_failed, state.error ?: stringResource(R.string.update_err_install)),
                    color = FennoRoColors.rose, style = MaterialTheme.typography.bodySmall,
                    lineHeight = 17.sp,
                )
            }

            // The buttons are hidden while busy, so install cannot be started again from here
            // mid-download or mid-verify.
            if (!state.busy) {
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    StatPill(
                        text = stringResource(
                            if (state.status == UpdateStatus.INSTALL_FAILED) R.string.update_retry
                            else R.string.update_install
                        ),
                        color = FennoRoColors.pink, filled = true,
                        modifier = Modifier.clickable { scope.launch { updater.install() } },
                    )
                    StatPill(
                        text = stringResource(R.string.update_later),
                        color = FennoRoColors.textSecondary,
                        modifier = Modifier.clickable { updater.dismiss() },
                    )
                }
            }
        }
    }
}

/** Hands the verified APK to the system installer. */
private fun launchInstaller(
    updater: Updater,
    installer: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    // With no verified APK this returns without reporting anything, so the status is left for the
    // caller to settle.
    val file = updater.verifiedApk() ?: return
    // Wrapped: a device installer that can't take the handoff must not crash the UI.
    runCatching { installer.launch(updater.installIntent(file)) }
        .onFailure { updater.onInstallFailed() }
}
