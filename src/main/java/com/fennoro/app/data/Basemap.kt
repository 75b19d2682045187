package com.fennoro.app.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fennoro.app.R
import com.fennoro.app.api.FennoRoApi
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * The offline basemap: the PMTiles archive that the server's basemap manifest names, downloaded
 * (resuming from the bytes already on disk), checked against the manifest's sha256, and the map
 * style rewritten to read it.
 */
class Basemap(private val context: Context) {

    private val dir = File(context.filesDir, "basemap")
    private val archive = File(dir, "${DemoWorld.ARCHIVE_STEM}.pmtiles")
    private val part = File(dir, "${DemoWorld.ARCHIVE_STEM}.pmtiles.part")

    private val style = offlineStyle(context)

    var state by mutableStateOf(onDisk())
        private set

    private fun onDisk(): BasemapState = when {
        archive.isFile -> BasemapState(BasemapStatus.READY, archive.name, archive.length(), archive.length(), archive.length(), verified = true)
        part.isFile -> BasemapState(BasemapStatus.ABSENT, archive.name, onDiskBytes = part.length())
        else -> BasemapState(name = archive.name)
    }

    suspend fun start() {
        if (state.status == BasemapStatus.DOWNLOADING || state.status == BasemapStatus.VERIFYING) return
        state = state.copy(status = BasemapStatus.DOWNLOADING, doneBytes = state.onDiskBytes, error = null)
        val error = try {
            withContext(Dispatchers.IO) {
                try {
                    fetch()
                } catch (e: IOException) {
                    context.getString(R.string.update_err_network, e.message ?: e.javaClass.simpleName)
                }
            }
        } catch (e: CancellationException) {
            // Stopped mid-transfer: the .part stays on disk, so the card offers to resume it.
            state = onDisk()
            throw e
        }
        state = if (error == null) onDisk() else onDisk().copy(status = BasemapStatus.FAILED, error = error)
    }

    /** Downloads, verifies and installs the archive and its style; returns the error, if any. */
    private suspend fun fetch(): String? {
        val (code, text) = fetchText(FennoRoApi.absoluteUrl("$MANIFEST_DIR${DemoWorld.ARCHIVE_STEM}.json"))
        if (text == null) return context.getString(R.string.basemap_err_manifest, code)
        if (text.isBlank()) return context.getString(R.string.basemap_err_manifest_empty)
        val manifest = try {
            JSONObject(text)
        } catch (e: JSONException) {
            return context.getString(R.string.basemap_err_manifest_empty)
        }
        val size = manifest.optLong("size_bytes")
        state = state.copy(totalBytes = size)
        val result = download(resolveUrl(manifest.optString("url")), part, size) { done, total ->
            state = state.copy(doneBytes = done, totalBytes = total, onDiskBytes = done)
        }
        when (result) {
            DownloadResult.Done -> Unit
            is DownloadResult.Http -> return context.getString(R.string.basemap_err_server, result.code)
            DownloadResult.EmptyBody -> return context.getString(R.string.basemap_err_empty_body)
            DownloadResult.Incomplete -> return context.getString(R.string.basemap_err_incomplete)
            is DownloadResult.Network -> return context.getString(R.string.update_err_network, result.message)
            is DownloadResult.Storage -> return context.getString(R.string.basemap_err_storage, result.message)
        }
        state = state.copy(status = BasemapStatus.VERIFYING)
        if (!sha256(part).equals(manifest.optString("sha256"), ignoreCase = true)) {
            part.delete()
            return context.getString(R.string.basemap_err_checksum)
        }
        val (styleCode, styleJson) = fetchText(FennoRoApi.absoluteUrl(STYLE_PATH))
        if (styleJson == null) return context.getString(R.string.basemap_err_style, styleCode)
        if (styleJson.isBlank()) return context.getString(R.string.basemap_err_style_empty)
        if (!part.renameTo(archive)) return context.getString(R.string.basemap_err_rename)
        try {
            style.writeText(rewriteForOffline(styleJson, archive))
        } catch (e: IOException) {
            return context.getString(R.string.basemap_err_storage, e.message ?: e.javaClass.simpleName)
        }
        return null
    }

    fun delete() {
        archive.delete()
        part.delete()
        style.delete()
        state = onDisk()
    }

    private companion object {
        const val MANIFEST_DIR = "/basemap/"
        const val STYLE_PATH = "/map-style.json"
    }
}

/** The style that points at the local archive, written once the archive is verified; the map reads it. */
internal fun offlineStyle(context: Context) = File(context.filesDir, "basemap/style.json")

/**
 * Repoints every vector source of the style at the local PMTiles [archive],
 * dropping its `tiles` list. Returns the style unchanged if it has no
 * `sources` object.
 */
internal fun rewriteForOffline(styleJson: String, archive: File): String {
    val style = JSONObject(styleJson)
    val sources = style.optJSONObject("sources") ?: return styleJson
    val keys = sources.keys()
    while (keys.hasNext()) {
        val source = sources.optJSONObject(keys.next())
        // Non-vector sources and entries that are not objects stay as they are.
        if (source == null || source.optString("type") != "vector") {
            continue
        }
        source.remove("tiles")
        // Every vector source shares the one archive file.
        source.put("url", "pmtiles://file://" + archive.absolutePath)
    }
    return style.toString()
}
