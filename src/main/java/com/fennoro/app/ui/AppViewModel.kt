package com.fennoro.app.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.fennoro.app.R
import com.fennoro.app.api.FennoRoApi
import com.fennoro.app.data.Cat
import com.fennoro.app.data.Leaderboard
import com.fennoro.app.data.LeaderboardEntry
import com.fennoro.app.data.Session
import com.fennoro.app.data.ReviewStats
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen state for the map, catalogue, leaderboard and review stats. Retrofit callbacks write it,
 * and Compose reads it through the private-set properties.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val api = FennoRoApi.instance
    private fun appContext() = getApplication<Application>()

    var cats by mutableStateOf<List<Cat>>(emptyList())
        private set

    var leaderboard by mutableStateOf<Leaderboard?>(null)
        private set

    var loadingMap by mutableStateOf(false)
        private set

    var mapError by mutableStateOf<String?>(null)
        private set

    var allCats by mutableStateOf<List<Cat>>(emptyList())
        private set

    var reviewStats by mutableStateOf<ReviewStats?>(null)
        private set

    var reviewStatsError by mutableStateOf<String?>(null)
        private set

    /** The signed-in player's leaderboard entry, found through the rank the server gives. */
    private val myEntry: LeaderboardEntry?
        get() = leaderboard?.let { board -> board.myRank?.let { board.entries.getOrNull(it - 1) } }

    /** Actions counted for the player in the leaderboard window. */
    val myActionCount: Int get() = myEntry?.actions ?: 0

    /** The signed-in player's id, handed in by AppRoot from its Session. */
    var userId: Int? = null

    /** Cats of the catalogue with at least one photo by the player. */
    val myFoundCount: Int
        get() = userId?.let { me -> allCats.count { cat -> cat.photos.any { it.userId == me } } } ?: 0

    /** The player's photos hidden while contested. */
    val myHiddenCount: Int
        get() = userId?.let { me -> allCats.sumOf { cat -> cat.photos.count { it.userId == me && it.contested } } } ?: 0

    /**
     * Viewport of the last map request. refreshAll clears it so the next refreshForViewport call
     * reloads.
     */
    private var lastBbox: String? = null

    /** Counts viewport requests: only the answer to the latest one is applied. */
    private var mapRequest = 0

    fun refreshForViewport(bbox: String, force: Boolean = false) {
        // Skip reloading when the viewport is unchanged and cats are already loaded
        if (!force && bbox == lastBbox && cats.isNotEmpty()) return
        // Recorded before the response arrives, and forgotten if that request fails, so the same
        // bbox is retried.
        lastBbox = bbox
        val request = ++mapRequest
        loadingMap = true
        mapError = null
        api.getCats(limit = 400, bbox = bbox).enqueue(object : Callback<List<Cat>> {
            override fun onResponse(call: Call<List<Cat>>, response: Response<List<Cat>>) {
                if (request != mapRequest) return
                loadingMap = false
                // A missing body counts as an error, shown with the HTTP status code.
                if (response.isSuccessful && response.body() != null) {
                    cats = response.body()!!
                } else {
                    lastBbox = null
                    mapError = appContext().getString(R.string.err_http, response.code())
                }
            }

            override fun onFailure(call: Call<List<Cat>>, t: Throwable) {
                if (request != mapRequest) return
                loadingMap = false
                lastBbox = null
                // The throwable's own message wins, and the localized text is the fallback.
                mapError = t.message ?: appContext().getString(R.string.err_network_unavailable)
            }
        })
    }

    fun refreshCatalogue() {
        api.getCats(limit = 500).enqueue(object : Callback<List<Cat>> {
            override fun onResponse(call: Call<List<Cat>>, response: Response<List<Cat>>) {
                // Status is not checked and no error is stored. allCats keeps its old list when
                // the call fails.
                if (response.body() != null) allCats = response.body()!!
            }

            override fun onFailure(call: Call<List<Cat>>, t: Throwable) {
            }
        })
    }

    fun refreshLeaderboard(windowDays: Int = 7) {
        api.leaderboard(windowDays).enqueue(object : Callback<Leaderboard> {
            override fun onResponse(call: Call<Leaderboard>, response: Response<Leaderboard>) {
                // A failed or empty response leaves the previous leaderboard in place.
                response.body()?.let { leaderboard = it }
            }

            override fun onFailure(call: Call<Leaderboard>, t: Throwable) {
            }
        })
    }

    fun refreshReviewStats() {
        api.getReviewStats().enqueue(object : Callback<ReviewStats> {
            override fun onResponse(call: Call<ReviewStats>, response: Response<ReviewStats>) {
                if (response.isSuccessful && response.body() != null) {
                    // The error is cleared only on success. After a failure, the stats from the
                    // last success remain.
                    reviewStatsError = null
                    reviewStats = response.body()!!
                } else {
                    reviewStatsError = appContext().getString(R.string.err_http, response.code())
                }
            }

            override fun onFailure(call: Call<ReviewStats>, t: Throwable) {
                reviewStatsError = t.message ?: appContext().getString(R.string.err_network_unavailable)
            }
        })
    }

    /**
     * The map is not reloaded here. This only makes the next viewport refresh skip its
     * unchanged-bbox check.
     */
    fun refreshAll() {
        refreshCatalogue()
        lastBbox = null
    }

    /** Shows [name] for the cat in the loaded lists. */
    fun renameCat(catId: Int, name: String) {
        allCats = allCats.map { if (it.id == catId) it.copy(name = name) else it }
        cats = cats.map { if (it.id == catId) it.copy(name = name) else it }
    }

    /**
     * A capture call refused with a 4xx: the player may have been banned or signed out, so the
     * session reloads the player.
     */
    fun onAuthRejected(session: Session) {
        session.refresh()
    }

    /**
     * onResult is called once, with a message for the user. 409 means already liked, and a success
     * refreshes the catalogue.
     */
    fun like(catId: Int, onResult: (String) -> Unit) {
        api.like(catId).enqueue(object : Callback<Map<String, Any?>> {
            override fun onResponse(call: Call<Map<String, Any?>>, response: Response<Map<String, Any?>>) {
                if (response.isSuccessful) {
                    refreshCatalogue()
                    onResult(appContext().getString(R.string.like_thanks))
                } else if (response.code() == 409) {
                    onResult(appContext().getString(R.string.already_liked))
                } else {
                    onResult(appContext().getString(R.string.err_http, response.code()))
                }
            }

            override fun onFailure(call: Call<Map<String, Any?>>, t: Throwable) {
                onResult(t.message ?: appContext().getString(R.string.err_network_unavailable))
            }
        })
    }
}
