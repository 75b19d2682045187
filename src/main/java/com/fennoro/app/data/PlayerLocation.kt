package com.fennoro.app.data

/**
 * A latitude/longitude pair; hasFix is false for fallback coordinates rather than device readings.
 */
data class PlayerLocation(val lat: Double, val lng: Double, val hasFix: Boolean)
