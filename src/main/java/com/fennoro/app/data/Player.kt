package com.fennoro.app.data

/**
 * Holds a player's id, pseudo and score, plus existing and banned flags.
 */
data class Player(
    val id: Int = 0,
    val pseudo: String = "",
    val score: Int = 0,
    val existing: Boolean = false,
    val banned: Boolean = false
)
