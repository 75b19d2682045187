package com.fennoro.app.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Fournit la position du joueur via le [LocationManager] intégré
 * d'Android. Deux providers sont interrogés : le GPS et le réseau
 * (Wi-Fi + antennes cellulaires).
 *
 * Expose :
 * - [location] : la dernière position reçue, null tant qu'aucune n'a été
 *   reçue ;
 * - [currentOrDefault] : la position réelle si elle existe, sinon des
 *   coordonnées par défaut figées ([PlayerLocation.hasFix] à false).
 */
class LocationProvider(private val context: Context) {

    private val _location = MutableStateFlow<PlayerLocation?>(null)
    val location: StateFlow<PlayerLocation?> = _location.asStateFlow()

    val currentOrDefault: PlayerLocation
        get() = _location.value ?: DEFAULT

    private var listener: LocationListener? = null

    private fun hasLocationPermission(): Boolean {
        val fine = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        )
        val coarse = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Coarse permission alone is enough to proceed; if GPS then refuses to register, that
        // provider's failure is caught and logged below.
        return fine == PackageManager.PERMISSION_GRANTED || coarse == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Commence à écouter les fournisseurs disponibles (idempotent).
     *
     * Ne lève jamais : si aucune permission n'est encore accordée ou
     * qu'aucun fournisseur n'est utilisable, [start] ne fait rien et
     * reste réessayable par un appel ultérieur.
     */
    fun start() {
        // A non-null listener means at least one provider accepted it, so repeat calls never
        // register twice.
        if (listener != null) return
        if (!hasLocationPermission()) {
            Log.i(TAG, "start() declined: no location permission yet")
            return
        }
        // Without a LocationManager, listener stays null and a later start() tries again.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return

        // Publie tout de suite la dernière position connue du premier
        // provider actif qui en a une ; les échecs sont ignorés.
        runCatching {
            // GPS comes first, so its last known fix wins when both providers have one.
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .filter { manager.isProviderEnabled(it) }
                .firstNotNullOfOrNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }
                ?.let { publish(it) }
        }

        val l = object : LocationListener {
            override fun onLocationChanged(location: Location) = publish(location)
            @Deprecated("Required by the platform interface")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
            override fun onProviderEnabled(provider: String) = Unit
            override fun onProviderDisabled(provider: String) = Unit
        }
        // Chaque provider est tenté ; on ne garde le listener que s'il a été
        // attaché à au moins un, pour que l'idempotence de `start()` ne soit
        // pas trompée par un échec silencieux.
        var attachedAny = false
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            val attach = runCatching {
                if (!manager.isProviderEnabled(provider)) {
                    false
                } else {
                    // Updates arrive at most every 5 s and only after 10 m of movement, on the
                    // main looper, so publish runs on the main thread.
                    manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, l, Looper.getMainLooper())
                    true
                }
            }.getOrElse { err ->
                Log.w(TAG, "could not register $provider: ${err.message}")
                false
            }
            if (attach) attachedAny = true
        }
        if (attachedAny) {
            listener = l
            Log.i(TAG, "location updates registered")
        } else {
            Log.w(TAG, "no usable location provider; will retry on the next start()")
        }
    }

    fun stop() {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        // removeUpdates detaches this listener from every provider it joined; a failure is ignored
        // and the listener is cleared anyway so start() can register again.
        listener?.let { runCatching { manager?.removeUpdates(it) } }
        // The last published position is kept, so location and currentOrDefault still return it
        // after stop().
        listener = null
    }

    private fun publish(location: Location) {
        // Only latitude and longitude are kept; every published position has hasFix true.
        _location.value = PlayerLocation(location.latitude, location.longitude, hasFix = true)
    }

    private companion object {
        const val TAG = "FennoRoLocation"
        const val MIN_TIME_MS = 5_000L
        const val MIN_DISTANCE_M = 10f
        /**
         * hasFix false lets callers tell these fixed coordinates from a real position.
         */
        val DEFAULT = PlayerLocation(DemoWorld.LAT, DemoWorld.LNG, hasFix = false)
    }
}
