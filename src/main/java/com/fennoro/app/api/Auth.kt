package com.fennoro.app.api

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holder de token en memoria — el interceptor lo lee sin depender del contexto.
 * Un 401 en un endpoint protegido limpia el token y notifica una
 * sola vez vía [onUnauthorized].
 */
object Auth {
    @Volatile var token: String? = null
        set(value) {
            field = value
            // Only a non-empty token rearms the one-shot. The null written by notifyUnauthorized
            // keeps it consumed until the next login.
            if (!value.isNullOrEmpty()) notified.set(false)
        }

    /** Se dispara una sola vez por sesión caída. */
    @Volatile var onUnauthorized: (() -> Unit)? = null

    private val notified = AtomicBoolean(false)

    /**
     * Llamado por el interceptor ante un 401 en una ruta protegida. Devuelve
     * true solo la primera vez (hasta que se asigne un token nuevo que lo rearme).
     */
    fun notifyUnauthorized(): Boolean {
        // compareAndSet lets just one of several concurrent 401s clear the token and fire the
        // callback.
        if (!notified.compareAndSet(false, true)) return false
        token = null
        onUnauthorized?.invoke()
        return true
    }

    fun clearToken() { token = null }
}
