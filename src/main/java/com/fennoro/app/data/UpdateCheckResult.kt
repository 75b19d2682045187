/*
 * The three outcomes of an update check: up to date, available or failed.
 */
package com.fennoro.app.data

enum class UpdateCheckResult { UP_TO_DATE, AVAILABLE, FAILED }
