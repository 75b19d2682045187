/*
 * Counts of same and different votes, with needed defaulting to three.
 */
package com.fennoro.app.data

data class ReviewVotes(val same: Int = 0, val different: Int = 0, val needed: Int = 3)
