package com.fennoro.app.data

/**
 * Where the offline basemap stands.
 */
enum class BasemapStatus { ABSENT, DOWNLOADING, VERIFYING, READY, FAILED }
