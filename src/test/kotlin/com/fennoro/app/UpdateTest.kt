/*
 * Checks the in-app update flow against a backend that offers an APK file. An offer of build 6 is
 * downloaded and handed to the system installer. Leaving the profile tab mid-download stops the
 * download and offers the update again. An APK replaced after the manifest was read fails its
 * checksum. An offer of build 5 shows as up to date. Each test seeds Mina and the offer through
 * `signInWithOffer` before the app launches, and the backend's file gate can hold a download half
 * way.
 */
package com.fennoro.app

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UpdateTest : AppTest() {
    /**
     * Each call writes a fresh temp file whose text names the version, so APKs for different
     * versions have different bytes and checksums.
     */
    private fun apk(content: String) = File.createTempFile("fennoro", ".apk").apply { writeText(content); deleteOnExit() }

    /** Signs Mina in to a server that offers the build numbered [version]. */
    private fun signInWithOffer(version: Int): ActivityScenario<MainActivity> {
        Server.backend.addPlayer("Mina", "miaou")
        // The offer is seeded before launch because the tests expect it to show right after
        // sign-in, with no manual check.
        Server.backend.updateVersionCode = version
        Server.backend.updateApk = apk("version $version")
        return launchApp().also { compose.signIn("Mina", "miaou") }
    }

    @Test
    fun anOfferedUpdateIsDownloadedVerifiedAndHandedToTheInstaller() {
        // Allows install requests in Robolectric's package manager, so the hand-off to the
        // installer runs under that permission.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // While the gate stays closed, the backend sends only half of the APK, so the download is
        // still running when the test leaves the tab.
        val gate = CountDownLatch(1).also { Server.backend.fileGate = it }
        val scenario = signInWithOffer(6)
        compose.waitForText(text(R.string.update_available_title))
        compose.openTab("profile")
        // The profile card's button, clicked through its action: the list's foot lies under the bottom bar.
        val profileInstall = hasText(text(R.string.update_install)) and hasAnyAncestor(hasScrollToNodeAction())
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(profileInstall)
        compose.onNode(profileInstall).performSemanticsAction(SemanticsActions.OnClick)
        // The install button vanishing everywhere shows the download has started.
        compose.waitFor { compose.onAllNodes(hasText(text(R.string.update_install))).fetchSemanticsNodes().isEmpty() }

        // Leaving the tab mid-download stops it and offers the update again.
        compose.openTab("map")
        // The gate is released only after the tab is left, so the held response can end. The
        // install button must then come back.
        gate.countDown()
        compose.waitForText(text(R.string.update_install))
        compose.openTab("profile")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(profileInstall)
        compose.onNode(profileInstall).performSemanticsAction(SemanticsActions.OnClick)

        var started: Intent? = null
        compose.waitFor {
            // `nextStartedActivityForResult` removes each intent it returns, so the first one
            // found is kept while the loop polls for the installer launch.
            scenario.onActivity { started = started ?: shadowOf(it).nextStartedActivityForResult?.intent }
            started != null
        }
        // The installer is reached by a view intent on a content URI, typed as an Android package
        // archive.
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        assertEquals("content", started!!.data!!.scheme)
        assertEquals("application/vnd.android.package-archive", started!!.type)
    }

    @Test
    fun aFileChangedAfterTheManifestFailsItsChecksum() {
        signInWithOffer(6)
        compose.waitForText(text(R.string.update_available_title))
        // Swapped in after the manifest gave version 6's checksum, so the downloaded bytes no
        // longer match it and the install ends with the checksum error.
        Server.backend.updateApk = apk("version 7")
        compose.onNodeWithText(text(R.string.update_install)).performClick()
        compose.waitForText(text(R.string.update_failed, text(R.string.update_err_checksum)))
    }

    @Test
    fun theSameVersionIsUpToDate() {
        signInWithOffer(5)
        // Waiting for the profile tab's label shows sign-in has finished before the tab is opened.
        compose.waitForText(text(R.string.dest_profile))
        compose.openTab("profile")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text(R.string.update_check_uptodate)))
        // Besides the up-to-date line, no update card may appear when the offered build is 5.
        compose.onNodeWithText(text(R.string.update_available_title)).assertDoesNotExist()
    }
}
