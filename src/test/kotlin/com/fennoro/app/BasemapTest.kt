package com.fennoro.app

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.fennoro.backend.Backend
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.json.JSONObject
import org.junit.Test

class BasemapTest : AppTest() {
    private val archive get() = File(app.filesDir, "basemap/switzerland.pmtiles")

    @Test
    fun downloadVerifiesTheArchiveRewritesTheStyleAndDeletes() {
        Server.backend.addPlayer("Mina", "miaou")
        openOfflineMapCard()
        compose.onNodeWithText(text(R.string.profile_basemap_download)).performClick()
        compose.waitForText(text(R.string.profile_basemap_delete))

        assertEquals(Backend.sha256(Server.backend.basemapArchive), Backend.sha256(archive.readBytes()))
        val style = JSONObject(File(app.filesDir, "basemap/style.json").readText())
        assertEquals("pmtiles://file://" + archive.absolutePath, style.getJSONObject("sources").getJSONObject("openmaptiles").getString("url"))

        compose.onNodeWithText(text(R.string.profile_basemap_delete)).performClick()
        compose.waitForText(text(R.string.profile_basemap_absent))
        assertFalse(archive.exists())
    }

    @Test
    fun anArchiveChangedAfterItsManifestFailsTheChecksum() {
        Server.backend.addPlayer("Mina", "miaou")
        Server.backend.afterBasemapManifest = { Server.backend.basemapArchive = Server.backend.basemapArchive.reversedArray() }
        openOfflineMapCard()
        compose.onNodeWithText(text(R.string.profile_basemap_download)).performClick()
        compose.waitForText(text(R.string.profile_basemap_failed, text(R.string.basemap_err_checksum)))
        assertFalse(archive.exists())
    }

    private fun openOfflineMapCard() {
        launchApp()
        compose.signIn("Mina", "miaou")
        compose.waitForText(text(R.string.dest_profile))
        compose.openTab("profile")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text(R.string.profile_basemap_download)))
    }
}
