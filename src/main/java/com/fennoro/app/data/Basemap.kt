package com.fennoro.app.data

import java.io.File

import org.json.JSONObject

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
