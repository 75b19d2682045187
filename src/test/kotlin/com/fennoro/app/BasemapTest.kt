/*
 * Drives the profile's offline-map card end to end against the test server. In the first test, a
 * download is paused by leaving the tab and then resumed; the archive is checked against the
 * server's SHA-256, the map is shown using the local style, and the archive is then deleted. In
 * the second test, the archive changes after its manifest is served, and the checksum step must
 * reject it. openOfflineMapCard signs in and scrolls the card into view before any click.
 * tapOnCard reaches buttons under the bottom bar, and loadedStyle polls the map view for the uri
 * of the style it loaded.
 */
package com.fennoro.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.fennoro.backend.Backend
import java.io.File
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.json.JSONObject
import org.junit.Test

class BasemapTest : AppTest() {
    /**
     * Recomputed from app.filesDir on each access. The first test checks that it matches the
     * server bytes and is later gone; the second checks that a failed checksum leaves no file.
     */
    private val archive get() = File(app.filesDir, "basemap/switzerland.pmtiles")

    @Test
    fun downloadResumesAfterLeavingTheTabVerifiesTheArchiveFeedsTheMapAndDeletes() {
        Server.backend.addPlayer("Mina", "miaou")
        // The server's file transfer blocks on this latch, so the download is still running when
        // the tab is left. Counting down only after the switch lets the transfer finish once the
        // card asks to resume.
        val gate = CountDownLatch(1).also { Server.backend.fileGate = it }
        val scenario = openOfflineMapCard()
        compose.onNodeWithText(text(R.string.profile_basemap_download)).performClick()
        compose.waitForText(text(R.string.profile_basemap_busy))

        // Leaving the tab mid-transfer stops the download; its bytes stay for a resume.
        compose.openTab("map")
        gate.countDown()
        compose.openTab("profile")
        tapOnCard(text(R.string.profile_basemap_resume))
        compose.waitForText(text(R.string.profile_basemap_delete))

        // Compares hashes rather than existence, so a resume that dropped or repeated bytes fails
        // here.
        assertEquals(Backend.sha256(Server.backend.basemapArchive), Backend.sha256(archive.readBytes()))
        val style = File(app.filesDir, "basemap/style.json")
        // The written style must point its openmaptiles source at the local archive through the
        // pmtiles file scheme.
        assertEquals("pmtiles://file://" + archive.absolutePath, JSONObject(style.readText()).getJSONObject("sources").getJSONObject("openmaptiles").getString("url"))
        compose.openTab("map")
        // While the archive is present the map loads the local style; after the delete below it
        // must fall back to the server's map-style.json.
        assertEquals("file://" + style.absolutePath, loadedStyle(scenario))

        compose.openTab("profile")
        tapOnCard(text(R.string.profile_basemap_delete))
        compose.waitForText(text(R.string.profile_basemap_absent))
        assertFalse(archive.exists())
        compose.openTab("map")
        assertEquals(Server.backend.baseUrl + "map-style.json", loadedStyle(scenario))
    }

    @Test
    fun anArchiveChangedAfterItsManifestFailsTheChecksum() {
        Server.backend.addPlayer("Mina", "miaou")
        // Reversing the bytes after the manifest is served makes the downloaded archive differ
        // from the hash the manifest announced.
        Server.backend.afterBasemapManifest = { Server.backend.basemapArchive = Server.backend.basemapArchive.reversedArray() }
        openOfflineMapCard()
        compose.onNodeWithText(text(R.string.profile_basemap_download)).performClick()
        compose.waitForText(text(R.string.profile_basemap_failed, text(R.string.basemap_err_checksum)))
        assertFalse(archive.exists())
    }

    private fun openOfflineMapCard(): ActivityScenario<MainActivity> {
        val scenario = launchApp()
        compose.signIn("Mina", "miaou")
        compose.waitForText(text(R.string.dest_profile))
        compose.openTab("profile")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text(R.string.profile_basemap_download)))
        return scenario
    }

    /** Scrolls the profile to the card and, once it shows [label], clicks it through its action: the list's foot lies under the bottom bar. */
    private fun tapOnCard(label: String) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text(R.string.basemap_label_switzerland)))
        compose.waitForText(label)
        // The click goes through the semantics action rather than a touch at the node's position,
        // so the bottom bar lying over it cannot take the tap.
        compose.onNodeWithText(label).performSemanticsAction(SemanticsActions.OnClick)
    }

    /** The uri of the style the map has loaded. */
    private fun loadedStyle(scenario: ActivityScenario<MainActivity>): String? {
        var uri: String? = null
        compose.waitFor {
            // getMapAsync may answer later, so the lambda only records the uri. The wait repeats
            // until a style with a uri has been seen and returns that uri.
            scenario.onActivity { activity -> findMapView(activity.window.decorView)?.getMapAsync { uri = it.style?.uri } }
            uri != null
        }
        return uri
    }
}
