package com.fennoro.app.data

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fennoro.app.R
import com.fennoro.app.api.Auth
import com.fennoro.app.api.FennoRoApi
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The signed-in player: token and player kept on the device across restarts, handed to [Auth] so
 * the interceptor sends the bearer. A 401 on a protected call drops the session once.
 */
class Session(private val context: Context) {

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val main = Handler(Looper.getMainLooper())

    private var token by mutableStateOf(prefs.getString(KEY_TOKEN, null))

    var user by mutableStateOf(prefs.getString(KEY_USER, null)?.let { Gson().fromJson(it, Player::class.java) })
        private set

    var lastError by mutableStateOf<String?>(null)
        private set

    val pseudo: String? get() = user?.pseudo?.ifBlank { context.getString(R.string.default_pseudo) }
    val score: Int get() = user?.score ?: 0
    val userId: Int? get() = user?.id

    init {
        Auth.token = token
        Auth.onUnauthorized = {
            main.post {
                clear()
                lastError = context.getString(R.string.err_session_expired)
            }
        }
    }

    fun isRegistered(): Boolean = token != null && user != null

    /** Reloads the player (score, banned) from /api/auth/me. */
    fun refresh() {
        if (token == null) return
        FennoRoApi.instance.me().enqueue(object : Callback<Player> {
            override fun onResponse(call: Call<Player>, response: Response<Player>) {
                val body = response.body()
                if (response.isSuccessful && body != null && token != null) store(token!!, body)
            }

            override fun onFailure(call: Call<Player>, t: Throwable) {}
        })
    }

    /**
     * Signs a new pseudo up; a pseudo that is taken (409) is signed in with its password instead.
     * [onResult] runs once with the outcome; on failure [lastError] says why.
     */
    fun signIn(pseudo: String, password: String, onResult: (Boolean) -> Unit) {
        lastError = null
        val api = FennoRoApi.instance
        api.register(pseudo, password, deviceId()).enqueue(object : Callback<AuthResponse> {
            override fun onResponse(call: Call<AuthResponse>, response: Response<AuthResponse>) {
                if (response.code() == 409) api.login(pseudo, password).enqueue(this)
                else onResult(accept(response))
            }

            override fun onFailure(call: Call<AuthResponse>, t: Throwable) {
                lastError = context.getString(R.string.session_failed, t.message ?: context.getString(R.string.err_network_short))
                onResult(false)
            }
        })
    }

    fun signOut() {
        token?.let { FennoRoApi.instance.logout("Bearer $it").enqueue(IgnoreReply) }
        clear()
    }

    private fun accept(response: Response<AuthResponse>): Boolean {
        val body = response.body()
        if (response.isSuccessful && body != null && body.token.isNotEmpty() && body.user != null) {
            store(body.token, body.user)
            return true
        }
        lastError = if (response.code() == 401) context.getString(R.string.err_login_rejected)
        else context.getString(R.string.session_failed, "HTTP ${response.code()}")
        return false
    }

    private fun store(newToken: String, player: Player) {
        prefs.edit().putString(KEY_TOKEN, newToken).putString(KEY_USER, Gson().toJson(player)).apply()
        Auth.token = newToken
        token = newToken
        user = player
    }

    private fun clear() {
        prefs.edit().clear().apply()
        Auth.clearToken()
        token = null
        user = null
    }

    @SuppressLint("HardwareIds")
    private fun deviceId(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: context.getString(R.string.unknown_device)

    private object IgnoreReply : Callback<Map<String, Any?>> {
        override fun onResponse(call: Call<Map<String, Any?>>, response: Response<Map<String, Any?>>) {}
        override fun onFailure(call: Call<Map<String, Any?>>, t: Throwable) {}
    }

    private companion object {
        const val PREFS = "fennoro_session"
        const val KEY_TOKEN = "token"
        const val KEY_USER = "user"
    }
}
