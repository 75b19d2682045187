/*
 * Holds a match outcome: a status, an optional similarity and the matched cat.
 */
package com.fennoro.app.data

data class MatchResult(
    val status: String = "",
    val similarity: Double? = null,
    val cat: Cat? = null
)
