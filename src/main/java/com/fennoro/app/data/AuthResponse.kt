package com.fennoro.app.data

import com.google.gson.annotations.SerializedName

/**
 * Authentication response: the token, its expiry ([expiresAt]) and the
 * signed-in user.
 */
data class AuthResponse(
    val token: String = "",
    @SerializedName("expires_at") val expiresAt: Double = 0.0,
    val user: Player? = null,
)
