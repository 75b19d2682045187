/*
 * Stand-in for the FennoRo game server (stubs/backend): the real server can't be had here. An
 * HTTP server on 127.0.0.1 (a free port) that answers every call FennoRoApi declares with the
 * JSON the app's data classes read, kept in memory for the life of the process, and serves the
 * photos, the map style, the offline basemap and the update files. Tests and the README's start
 * run it in-process and seed it through its public methods.
 */
package com.fennoro.backend

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.util.Random
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import okhttp3.MultipartReader
import okio.buffer
import okio.source

class Backend {
    class Player(val id: Int, val pseudo: String, val password: String, var banned: Boolean = false)

    class Photo(val id: Int, var catId: Int?, val bytes: ByteArray, val lat: Double?, val lng: Double?, val userId: Int, val createdAt: Long) {
        var matchStatus = "new"
        var contested = false
        val reportedBy = mutableSetOf<Int>()
    }

    class Cat(val id: Int, var name: String, val lat: Double?, val lng: Double?, val createdAt: Long, val power: Double, val rarity: Double) {
        val likedBy = mutableSetOf<Int>()
        var validationTask: Int? = null
    }

    class Task(val id: Int, val kind: String, val photoA: Photo, val photoB: Photo?, val question: String?) {
        val voters = mutableMapOf<Int, String>()
        var status = "open"
        val same get() = voters.values.count { it == "same" || it == "is_cat" }
        val different get() = voters.values.count { it == "different" || it == "not_cat" }
    }

    private class Pending(val id: String, val bytes: ByteArray, val lat: Double?, val lng: Double?, val userId: Int, val match: Cat?)

    private class Points(val userId: Int, val points: Int, val at: Long)

    private val gson = GsonBuilder().serializeNulls().create()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val players = mutableListOf<Player>()
    private val tokens = mutableMapOf<String, Int>()
    private val cats = mutableListOf<Cat>()
    private val photos = mutableListOf<Photo>()
    private val tasks = mutableListOf<Task>()
    private val pendings = mutableMapOf<String, Pending>()
    private val points = mutableListOf<Points>()
    private var nextId = 1

    /** The offline basemap archive that /basemap/ serves; a test may replace it. */
    private val defaultArchive = Random(7).let { r -> "PMTiles".toByteArray() + ByteArray(300 * 1024).also(r::nextBytes) }
    var basemapArchive: ByteArray = defaultArchive

    /** While true, every connection is dropped unanswered, as when the server can't be reached. */
    @Volatile
    var unreachable = false

    /** While set, a file download (basemap, APK) sends half its bytes, then waits for this gate, as a slow network would. */
    @Volatile
    var fileGate: CountDownLatch? = null

    /** While set, the next reply for a map viewport (/api/cats with a bbox) waits for this gate before it is sent, as a slow network would. */
    @Volatile
    var mapGate: CountDownLatch? = null

    /** Runs once the basemap manifest has been answered (a test may change the archive there). */
    var afterBasemapManifest: (() -> Unit)? = null

    /** The update offered at /update/manifest.json, or none (404). Its file is read at each download. */
    var updateVersionCode: Int? = System.getProperty("fennoro.stub.update_version")?.toIntOrNull()
    var updateApk: File? = System.getProperty("fennoro.stub.apk")?.let(::File)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): Backend {
        server.executor = Executors.newFixedThreadPool(4)
        server.createContext("/") { exchange ->
            try {
                if (!unreachable) synchronized(this) { handle(exchange) }.let { (code, body) -> send(exchange, code, body) }
            } finally {
                exchange.close()
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    // ── Seeding, for tests and the start ──────────────────

    /** Forgets every player, cat, photo, task, point and test setting. */
    @Synchronized
    fun reset() {
        listOf(players, cats, photos, tasks, points).forEach { it.clear() }
        tokens.clear()
        pendings.clear()
        unreachable = false
        afterBasemapManifest = null
        fileGate = null
        mapGate = null
        basemapArchive = defaultArchive
        updateVersionCode = System.getProperty("fennoro.stub.update_version")?.toIntOrNull()
        updateApk = System.getProperty("fennoro.stub.apk")?.let(::File)
    }

    @Synchronized
    fun addPlayer(pseudo: String, password: String): Player = Player(nextId++, pseudo, password).also { players += it }

    @Synchronized
    fun addCat(name: String, lat: Double, lng: Double, photo: ByteArray, by: Player, power: Double = 10.0, rarity: Double = 0.3, createdAt: Instant = Instant.now(), pendingValidation: Boolean = false): Cat {
        val cat = Cat(nextId++, name, lat, lng, createdAt.toEpochMilli(), power, rarity).also { cats += it }
        val first = addPhoto(cat, photo, by)
        if (pendingValidation) cat.validationTask = openTask("not_cat", first, null, null).id
        return cat
    }

    @Synchronized
    fun addPhoto(cat: Cat, bytes: ByteArray, by: Player): Photo =
        Photo(nextId++, cat.id, bytes, cat.lat, cat.lng, by.id, System.currentTimeMillis()).also { photos += it }

    /** The server gives a "same cat?" task a blank kind. */
    @Synchronized
    fun addPairTask(a: Photo, b: Photo): Task = openTask("", a, b, null)

    @Synchronized
    fun award(player: Player, amount: Int) {
        points += Points(player.id, amount, System.currentTimeMillis())
    }

    @Synchronized
    fun photosOf(cat: Cat): List<Photo> = photos.filter { it.catId == cat.id }

    @Synchronized
    fun catNamed(name: String): Cat? = cats.firstOrNull { it.name == name }

    @Synchronized
    fun openTasks(): List<Task> = tasks.filter { it.status == "open" }

    private fun openTask(kind: String, a: Photo, b: Photo?, question: String?) =
        Task(nextId++, kind, a, b, question).also { tasks += it }

    // ── HTTP ──────────────────────────────────────────────

    private class Reply(val code: Int, val body: ByteArray, val type: String = "application/json")

    private fun json(value: Any?, code: Int = 200) = Reply(code, gson.toJson(value).toByteArray())

    private fun error(code: Int, detail: String) = json(mapOf("detail" to detail), code)

    /** Answers under the lock; the reply is sent outside it, so a held download stalls no other call. */
    private fun handle(exchange: HttpExchange): Pair<Int, ByteArray> {
        val reply = try {
            route(exchange)
        } catch (e: Exception) {
            error(400, e.message ?: e.javaClass.simpleName)
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        val range = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
        if (reply.code == 200 && reply.type == "application/octet-stream" && range != null && range in 1 until reply.body.size) {
            exchange.responseHeaders.add("Content-Range", "bytes $range-${reply.body.size - 1}/${reply.body.size}")
            return 206 to reply.body.copyOfRange(range, reply.body.size)
        }
        return reply.code to reply.body
    }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray) {
        (exchange.getAttribute(MAP_GATE) as CountDownLatch?)?.await(15, TimeUnit.SECONDS)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        val gate = fileGate?.takeIf { exchange.responseHeaders.getFirst("Content-Type") == "application/octet-stream" }
        if (body.isNotEmpty()) exchange.responseBody.use { out ->
            val half = if (gate != null) body.size / 2 else body.size
            out.write(body, 0, half)
            out.flush()
            gate?.await(15, TimeUnit.SECONDS)
            out.write(body, half, body.size - half)
        }
    }

    private fun route(exchange: HttpExchange): Reply {
        val path = exchange.requestURI.path
        val query = parseForm(exchange.requestURI.rawQuery)
        val method = exchange.requestMethod
        // Static files, outside Retrofit.
        Regex("/photos/(\\d+)\\.jpg").matchEntire(path)?.let { m ->
            val photo = photos.firstOrNull { it.id == m.groupValues[1].toInt() } ?: return error(404, "no photo")
            return Reply(200, photo.bytes, "image/jpeg")
        }
        when (path) {
            "/map-style.json" -> return json(mapStyle())
            "/basemap/switzerland.json" -> return json(mapOf("name" to "switzerland.pmtiles", "url" to "/basemap/switzerland.pmtiles",
                "size_bytes" to basemapArchive.size, "sha256" to sha256(basemapArchive))).also { afterBasemapManifest?.invoke() }
            "/basemap/switzerland.pmtiles" -> return Reply(200, basemapArchive, "application/octet-stream")
            "/update/manifest.json" -> {
                val code = updateVersionCode ?: return error(404, "no update")
                val apk = updateApk?.readBytes() ?: ByteArray(0)
                return json(mapOf("version_code" to code, "version_name" to "0.$code", "url" to "/update/fennoro.apk",
                    "sha256" to sha256(apk), "size_bytes" to apk.size, "notes" to "Version $code", "min_sdk" to 26))
            }
            "/update/fennoro.apk" -> return Reply(200, updateApk?.readBytes() ?: return error(404, "no apk"), "application/octet-stream")
            "/api/health" -> return json(mapOf("ok" to true))
        }
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val form: Map<String, String> = if (type.startsWith("application/x-www-form-urlencoded")) parseForm(String(body)) else emptyMap()
        val parts: Map<String, ByteArray> = if (type.startsWith("multipart/")) parseMultipart(body, type) else emptyMap()
        fun field(name: String) = form[name] ?: parts[name]?.let { String(it) }

        when (path) {
            "/api/auth/register" -> {
                val pseudo = field("pseudo").orEmpty()
                if (pseudo.isBlank() || field("password").isNullOrEmpty()) return error(422, "pseudo and password required")
                if (players.any { it.pseudo == pseudo }) return error(409, "pseudo taken")
                return session(addPlayer(pseudo, field("password")!!), existing = false)
            }
            "/api/auth/login" -> {
                val player = players.firstOrNull { it.pseudo == field("pseudo") && it.password == field("password") }
                    ?: return error(401, "bad credentials")
                return session(player, existing = true)
            }
        }
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val me = bearer?.let { tokens[it] }?.let { id -> players.first { it.id == id } } ?: return error(401, "not signed in")

        Regex("/api/cats/(\\d+)").matchEntire(path)?.let { m ->
            return json(catJson(cats.firstOrNull { it.id == m.groupValues[1].toInt() } ?: return error(404, "no cat"), me))
        }
        Regex("/api/cats/(\\d+)/remove-request").matchEntire(path)?.let { return json(mapOf("ok" to true)) }
        Regex("/api/review/(\\d+)/judge").matchEntire(path)?.let { m -> return judge(me, m.groupValues[1].toInt(), field("verdict").orEmpty()) }
        Regex("/api/photos/(\\d+)/candidates").matchEntire(path)?.let { m ->
            return candidates(me, m.groupValues[1].toInt(), query["radius_m"]?.toDoubleOrNull() ?: DEFAULT_RADIUS)
        }
        Regex("/api/photos/(\\d+)/report").matchEntire(path)?.let { m ->
            return report(me, m.groupValues[1].toInt(), field("kind").orEmpty(), field("suggested_cat_id")?.toIntOrNull(), field("name"))
        }
        return when (path) {
            "/api/auth/me" -> json(playerJson(me, existing = true))
            "/api/auth/logout" -> {
                tokens.remove(bearer)
                json(mapOf("ok" to true))
            }
            "/api/identify" -> identify(me, parts["file"] ?: return error(422, "file required"),
                field("lat")?.toDoubleOrNull(), field("lng")?.toDoubleOrNull(), field("radius_m")?.toDoubleOrNull() ?: DEFAULT_RADIUS, field("capture_signals"))
            "/api/confirm" -> confirm(me, field("pending_id").orEmpty(), field("decision").orEmpty(), field("name"), field("cat_id")?.toIntOrNull())
            "/api/contest" -> contest(me, field("capture_id").orEmpty())
            "/api/cats" -> {
                val box = query["bbox"]?.split(',')?.map { it.toDouble() }
                if (box != null) mapGate?.let { exchange.setAttribute(MAP_GATE, it); mapGate = null }
                val inside = cats.filter { c ->
                    box == null || (c.lat != null && c.lng != null && c.lng in box[0]..box[2] && c.lat in box[1]..box[3])
                }
                json(inside.take(query["limit"]?.toIntOrNull() ?: 100).map { catJson(it, me) })
            }
            "/api/like" -> {
                val cat = cats.firstOrNull { it.id == field("cat_id")?.toIntOrNull() } ?: return error(404, "no cat")
                if (!cat.likedBy.add(me.id)) error(409, "already liked") else json(mapOf("ok" to true, "likes" to cat.likedBy.size))
            }
            "/api/names" -> json(cats.map { it.name })
            "/api/names/suggest" -> json(mapOf("names" to suggestNames(query["count"]?.toIntOrNull() ?: 3)))
            "/api/review/stats" -> {
                val today = System.currentTimeMillis() - DAY_MS
                json(mapOf("open" to tasks.count { it.status == "open" && me.id !in it.voters },
                    "judged_today" to points.count { it.userId == me.id && it.points == JUDGE_POINTS && it.at > today },
                    "total_labels" to tasks.sumOf { it.voters.size },
                    "pending_reports" to tasks.count { it.status == "open" && it.kind == "report" }))
            }
            "/api/review/next" -> {
                val open = tasks.filter { it.status == "open" && me.id !in it.voters }
                json(mapOf("task" to open.firstOrNull()?.let(::taskJson), "remaining" to (open.size - 1).coerceAtLeast(0)))
            }
            "/api/leaderboard" -> leaderboard(me, query["window_days"]?.toIntOrNull() ?: 7)
            else -> error(404, "no route $method $path")
        }
    }

    // ── Game rules ────────────────────────────────────────

    private fun session(player: Player, existing: Boolean): Reply {
        val token = UUID.randomUUID().toString()
        tokens[token] = player.id
        return json(mapOf("token" to token, "expires_at" to (System.currentTimeMillis() / 1000.0 + 30 * 86_400), "user" to playerJson(player, existing)))
    }

    private fun identify(me: Player, bytes: ByteArray, lat: Double?, lng: Double?, radius: Double, signals: String?): Reply {
        if (me.banned) return error(403, "banned")
        val isJpeg = bytes.size > 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()
        val near = cats.filter { c -> lat != null && lng != null && c.lat != null && c.lng != null && distance(lat, lng, c.lat, c.lng) <= radius }
        val nearPhotos = photos.filter { p -> p.catId in near.map { it.id } }
        val hash = sha256(bytes)
        val match = if (isJpeg) nearPhotos.firstOrNull { sha256(it.bytes) == hash }?.let { p -> cats.first { it.id == p.catId } } else null
        val status = when {
            !isJpeg -> "not_cat"
            match != null -> "match"
            else -> "new"
        }
        val pending = Pending("p${nextId++}", bytes, lat, lng, me.id, match).also { pendings[it.id] = it }
        val measured = signals?.let { runCatching { gson.fromJson(it, Map::class.java).size }.getOrNull() } ?: 0
        return json(mapOf(
            "pending_id" to pending.id,
            "status" to status,
            "thresholds" to mapOf("auto_match" to 0.8, "gray_zone" to 0.6),
            "match" to match?.let { mapOf("status" to "match", "similarity" to 1.0, "cat" to catJson(it, me)) },
            "candidates" to mapOf("radius_m" to radius, "cats_in_radius" to near.size, "photos_compared" to nearPhotos.size, "cats_in_database" to cats.size),
            "motif" to "unknown",
            "suggested_names" to if (status == "new") suggestNames(3) else emptyList(),
            "anticheat" to mapOf("phash" to hash.take(16), "duplicate_image" to photos.any { sha256(it.bytes) == hash },
                "exif" to mapOf("has_camera_make" to false, "has_timestamp" to false, "edited" to false, "suspicious" to false),
                "gps" to mapOf("ok" to (lat != null), "reason" to if (lat == null) "no_fix" else null)),
            "cat_probability" to if (isJpeg) 0.95 else 0.05,
            "top" to listOf(mapOf("label" to if (isJpeg) "cat" else "other", "class_id" to 0, "prob" to if (isJpeg) 0.95 else 0.05)),
            "capture_id" to pending.id,
            "contestable" to !isJpeg,
            "recapture" to mapOf("score" to measured * 10, "reasons" to emptyList<String>(), "unavailable" to emptyList<String>(), "max_achievable" to 100, "suspicious" to false),
        ))
    }

    private fun confirm(me: Player, pendingId: String, decision: String, name: String?, catId: Int?): Reply {
        val pending = pendings[pendingId] ?: return error(404, "no pending capture")
        if (decision == "discard") {
            pendings.remove(pendingId)
            return json(mapOf("ok" to true, "discarded" to true))
        }
        val cat = when (decision) {
            "new" -> Cat(nextId++, name?.takeIf { it.isNotBlank() } ?: "Minou", pending.lat, pending.lng, System.currentTimeMillis(), 10.0, 0.3).also { cats += it }
            "match" -> cats.firstOrNull { it.id == catId } ?: pending.match ?: return error(422, "no cat to match")
            else -> return error(422, "unknown decision")
        }
        pendings.remove(pendingId)
        val photo = Photo(nextId++, cat.id, pending.bytes, pending.lat, pending.lng, me.id, System.currentTimeMillis()).also { photos += it }
        photo.matchStatus = decision
        // Without a position the photo can't be checked, so it waits for moderation and earns nothing yet.
        val queued = pending.lat == null
        val earned = if (queued) 0 else if (decision == "new") NEW_CAT_POINTS else MATCH_POINTS
        if (earned > 0) points += Points(me.id, earned, System.currentTimeMillis())
        return json(mapOf("ok" to true, "cat" to catJson(cat, me), "points_awarded" to earned,
            "photo_status" to if (queued) "pending" else "accepted", "user" to playerJson(me, existing = true), "discarded" to false))
    }

    private fun contest(me: Player, captureId: String): Reply {
        if (me.banned) return error(403, "banned")
        val pending = pendings.remove(captureId) ?: return error(404, "no capture")
        val photo = Photo(nextId++, null, pending.bytes, pending.lat, pending.lng, me.id, System.currentTimeMillis()).also { photos += it }
        val task = openTask("not_cat", photo, null, "Y a-t-il un chat sur cette photo ?")
        return json(mapOf("ok" to true, "task_id" to task.id, "status" to "queued", "message" to "Contestation n° ${task.id} en file : la communauté va revoir la photo."))
    }

    private fun judge(me: Player, taskId: Int, verdict: String): Reply {
        val task = tasks.firstOrNull { it.id == taskId } ?: return error(404, "no task")
        if (verdict !in setOf("same", "different", "is_cat", "not_cat")) return error(422, "unknown verdict")
        if (task.status != "open" || me.id in task.voters) return error(409, "already judged")
        task.voters[me.id] = verdict
        points += Points(me.id, JUDGE_POINTS, System.currentTimeMillis())
        if (task.voters.size >= VOTES_NEEDED) {
            task.status = if (task.same >= task.different) "applied" else "rejected"
            cats.firstOrNull { it.validationTask == task.id }?.validationTask = null
        }
        return json(mapOf("ok" to true, "task_status" to task.status, "votes" to votesJson(task)))
    }

    private fun candidates(me: Player, photoId: Int, radius: Double): Reply {
        val photo = photos.firstOrNull { it.id == photoId } ?: return error(404, "no photo")
        val found = cats.filter { it.id != photo.catId && it.lat != null && it.lng != null }
            .map { it to if (photo.lat != null && photo.lng != null) distance(photo.lat, photo.lng, it.lat!!, it.lng!!) else null }
            .filter { (_, d) -> d == null || d <= radius }
            .sortedBy { it.second ?: Double.MAX_VALUE }
        return json(mapOf("photo_id" to photoId, "radius_m" to radius, "candidates" to found.map { (cat, d) ->
            mapOf("cat" to catJson(cat, me), "similarity" to similarity(photo.bytes, photosOf(cat).firstOrNull()?.bytes), "distance_m" to d)
        }))
    }

    private fun report(me: Player, photoId: Int, kind: String, suggestedCatId: Int?, name: String?): Reply {
        val photo = photos.firstOrNull { it.id == photoId } ?: return error(404, "no photo")
        val target = when (kind) {
            "reassign" -> photosOf(cats.firstOrNull { it.id == suggestedCatId } ?: return error(422, "no such cat")).firstOrNull()
            "new_cat", "not_cat" -> null
            else -> return error(422, "unknown kind")
        }
        photo.reportedBy += me.id
        photo.contested = true
        val question = when (kind) {
            "reassign" -> "Ces deux photos montrent-elles le même chat ?"
            "new_cat" -> "Cette photo montre-t-elle un autre chat${name?.let { " ($it)" } ?: ""} ?"
            else -> "Y a-t-il un chat sur cette photo ?"
        }
        val task = openTask("report", photo, target, question)
        return json(mapOf("ok" to true, "report_id" to task.id, "task_id" to task.id, "status" to "pending"))
    }

    private fun leaderboard(me: Player, windowDays: Int): Reply {
        val since = System.currentTimeMillis() - windowDays * DAY_MS
        val entries = points.filter { it.at >= since }.groupBy { it.userId }
            .map { (id, list) -> mapOf("user_id" to id, "pseudo" to players.first { it.id == id }.pseudo, "points" to list.sumOf { it.points }, "actions" to list.size) }
            .sortedByDescending { it["points"] as Int }
        val rank = entries.indexOfFirst { it["user_id"] == me.id }.takeIf { it >= 0 }?.plus(1)
        return json(mapOf("window_days" to windowDays, "entries" to entries, "my_rank" to rank))
    }

    // ── JSON shapes ───────────────────────────────────────

    private fun playerJson(p: Player, existing: Boolean) = mapOf(
        "id" to p.id, "pseudo" to p.pseudo, "score" to points.filter { it.userId == p.id }.sumOf { it.points },
        "existing" to existing, "banned" to p.banned,
    )

    private fun photoJson(p: Photo, me: Player) = mapOf(
        "id" to p.id, "url" to "/photos/${p.id}.jpg", "lat" to p.lat, "lng" to p.lng, "created_at" to iso(p.createdAt),
        "user_id" to p.userId, "user_pseudo" to players.firstOrNull { it.id == p.userId }?.pseudo, "match_status" to p.matchStatus,
        "confidence" to 0.9, "contested" to p.contested, "reports" to p.reportedBy.size, "reported_by_me" to (me.id in p.reportedBy),
    )

    private fun catJson(c: Cat, me: Player): Map<String, Any?> {
        val own = photosOf(c)
        val task = c.validationTask?.let { id -> tasks.firstOrNull { it.id == id } }
        return mapOf(
            "id" to c.id, "name" to c.name, "created_at" to iso(c.createdAt), "photo_count" to own.size,
            "last_seen" to own.maxOfOrNull { it.createdAt }?.let(::iso), "thumb" to own.firstOrNull()?.let { "/photos/${it.id}.jpg" },
            "motif" to "unknown", "rarity" to c.rarity, "unique_photographers" to own.map { it.userId }.distinct().size,
            "likes" to c.likedBy.size, "popularity" to c.likedBy.size + own.size, "power" to c.power, "freshness" to 1.0,
            "lat" to c.lat, "lng" to c.lng, "photos" to own.map { photoJson(it, me) }, "contested_photos" to own.count { it.contested },
            "pending_validation" to (task != null),
            "validation" to task?.let {
                mapOf("task_id" to it.id, "votes" to votesJson(it), "voted_by_me" to (me.id in it.voters),
                    "can_vote" to (me.id !in it.voters && it.photoA.userId != me.id))
            },
        )
    }

    private fun taskJson(t: Task) = mapOf(
        "id" to t.id, "kind" to t.kind,
        "context" to mapOf("question" to t.question, "votes" to votesJson(t)),
        "photo_a" to reviewPhotoJson(t.photoA), "photo_b" to (t.photoB?.let(::reviewPhotoJson) ?: reviewPhotoJson(t.photoA)),
    )

    private fun reviewPhotoJson(p: Photo) = mapOf(
        "id" to p.id, "url" to "/photos/${p.id}.jpg", "name" to cats.firstOrNull { it.id == p.catId }?.name,
        "created_at" to iso(p.createdAt), "confidence" to 0.9, "match_status" to p.matchStatus, "recapture_score" to 40, "recapture_suspicious" to false,
    )

    private fun votesJson(t: Task) = mapOf("same" to t.same, "different" to t.different, "needed" to VOTES_NEEDED)

    private fun mapStyle() = mapOf(
        "version" to 8, "name" to "FennoRo",
        "sources" to mapOf("openmaptiles" to mapOf("type" to "vector", "tiles" to listOf("${baseUrl}tiles/{z}/{x}/{y}.pbf"))),
        "layers" to listOf(mapOf("id" to "background", "type" to "background", "paint" to mapOf("background-color" to "#FFFFFF"))),
    )

    private fun suggestNames(count: Int): List<String> =
        NAMES.filter { n -> cats.none { it.name == n } }.take(count)

    companion object {
        private const val DEFAULT_RADIUS = 300.0
        private const val DAY_MS = 86_400_000L
        private const val VOTES_NEEDED = 3
        private const val NEW_CAT_POINTS = 10
        private const val MATCH_POINTS = 5
        private const val JUDGE_POINTS = 1
        private const val MAP_GATE = "mapGate"
        private val NAMES = listOf("Moustache", "Pistache", "Caramel", "Réglisse", "Biscotte", "Praline")

        fun sha256(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

        private fun iso(ms: Long) = Instant.ofEpochMilli(ms).toString()

        private fun parseForm(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

        private fun parseMultipart(body: ByteArray, type: String): Map<String, ByteArray> {
            val reader = MultipartReader(body.inputStream().source().buffer(), type.substringAfter("boundary=").trim('"'))
            val parts = mutableMapOf<String, ByteArray>()
            while (true) {
                val part = reader.nextPart() ?: break
                val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1) ?: continue
                parts[name] = part.body.readByteArray()
            }
            return parts
        }

        /** Share of equal bytes over the first 4 KiB of two photos. */
        private fun similarity(a: ByteArray, b: ByteArray?): Double {
            if (b == null) return 0.0
            val n = min(min(a.size, b.size), 4096)
            return if (n == 0) 0.0 else (0 until n).count { a[it] == b[it] }.toDouble() / n
        }

        private fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLng = Math.toRadians(lng2 - lng1)
            val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
            return 2 * 6_371_000.0 * asin(min(1.0, sqrt(a)))
        }
    }
}
