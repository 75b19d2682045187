package com.fennoro.app.data

import com.fennoro.app.api.FennoRoApi
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import okhttp3.OkHttpClient
import okhttp3.Request

/** How a file download ended; the basemap and the updater each word these in their own strings. */
internal sealed interface DownloadResult {
    object Done : DownloadResult
    data class Http(val code: Int) : DownloadResult
    object EmptyBody : DownloadResult
    object Incomplete : DownloadResult
    data class Network(val message: String) : DownloadResult
    data class Storage(val message: String) : DownloadResult
}

internal val downloadClient: OkHttpClient by lazy {
    OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build()
}

/** A path from the server is taken against the backend's host; a full URL stays. */
internal fun resolveUrl(url: String): String = if (url.startsWith("http")) url else FennoRoApi.absoluteUrl(url)

/** GET [url] as text, or null with the HTTP code on failure. Network errors throw IOException. */
internal fun fetchText(url: String): Pair<Int, String?> =
    downloadClient.newCall(Request.Builder().url(url).build()).execute().use { r ->
        r.code to (if (r.isSuccessful) r.body?.string() else null)
    }

/**
 * Streams [url] into [part], appending to the bytes already there when the server honours the
 * range (206), restarting otherwise. [progress] gets (done, total) as bytes arrive. Gives up,
 * keeping the bytes written, when the calling coroutine is cancelled.
 */
internal suspend fun download(url: String, part: File, expectedBytes: Long, progress: (Long, Long) -> Unit): DownloadResult {
    val have = if (part.exists()) part.length() else 0L
    val request = Request.Builder().url(url).apply { if (have > 0) header("Range", "bytes=$have-") }.build()
    val response = try {
        downloadClient.newCall(request).execute()
    } catch (e: IOException) {
        return DownloadResult.Network(e.message ?: e.javaClass.simpleName)
    }
    return response.use { r ->
        if (!r.isSuccessful) return DownloadResult.Http(r.code)
        val body = r.body ?: return DownloadResult.EmptyBody
        val append = r.code == 206
        var done = if (append) have else 0L
        val total = if (expectedBytes > 0) expectedBytes else done + body.contentLength()
        if (body.contentLength() == 0L && done == 0L) return DownloadResult.EmptyBody
        try {
            part.parentFile?.mkdirs()
            FileOutputStream(part, append).use { out ->
                body.byteStream().use { input ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        currentCoroutineContext().ensureActive()
                        val n = try {
                            input.read(buffer)
                        } catch (e: IOException) {
                            return DownloadResult.Network(e.message ?: e.javaClass.simpleName)
                        }
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        done += n
                        progress(done, total)
                    }
                }
            }
        } catch (e: IOException) {
            return DownloadResult.Storage(e.message ?: e.javaClass.simpleName)
        }
        if (done == 0L) DownloadResult.EmptyBody
        else if (expectedBytes > 0 && done != expectedBytes) DownloadResult.Incomplete
        else DownloadResult.Done
    }
}

/** Lower-case hex SHA-256 of [file]. */
internal fun sha256(file: File): String {
    val digest = MessageDigest.getInstance("SHA-256")
    file.inputStream().use { input ->
        val buffer = ByteArray(64 * 1024)
        while (true) {
            val n = input.read(buffer)
            if (n < 0) break
            digest.update(buffer, 0, n)
        }
    }
    return digest.digest().joinToString("") { "%02x".format(it) }
}
