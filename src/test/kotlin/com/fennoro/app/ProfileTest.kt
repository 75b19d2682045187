/*
 * Builds a small league of four players with cats, photos, contested photos and weekly awards,
 * then checks Mina's profile. The test covers her rank, her stat card, the ban notice once she is
 * banned and, after signing out, Nina's counts. stats matches each value to its label by position,
 * not only by presence, since the same digits can appear elsewhere on the screen.
 */
package com.fennoro.app

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlin.math.abs
import org.junit.Test

class ProfileTest : AppTest() {
    private val photo = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 7)

    @Test
    fun profileShowsTheCountsTheRankTheBanAndSignsOut() {
        val backend = Server.backend
        val zoe = backend.addPlayer("Zoé", "ronron")
        val mina = backend.addPlayer("Mina", "miaou")
        val leo = backend.addPlayer("Léo", "griffe")
        backend.addCat("Aramis", 46.52, 6.63, photo, mina)
        // Bagheera's first photo is marked contested.
        backend.photosOf(backend.addCat("Bagheera", 46.52, 6.63, photo + 1, mina)).first().contested = true
        val cannelle = backend.addCat("Cannelle", 46.52, 6.63, photo + 2, zoe)
        // Nina has photos in two cats, one of them contested, and no points this week.
        val nina = backend.addPlayer("Nina", "pelote")
        backend.addCat("Duchesse", 46.52, 6.63, photo + 3, nina)
        // Nina's photo in Zoé's cat is the contested one.
        backend.addPhoto(cannelle, photo + 4, nina).contested = true
        backend.award(zoe, 30)
        // The awards put Zoé on 30, Mina on 20 and Léo on 5, so Mina is expected at #2.
        repeat(2) { backend.award(mina, 10) }
        backend.award(leo, 5)
        launchApp()
        compose.signIn("Mina", "miaou")
        compose.waitForText(text(R.string.dest_profile))
        compose.openTab("profile")

        compose.waitForText(text(R.string.profile_you_suffix, "Mina"))
        compose.onNodeWithText("#2").assertExists()
        // Mina has two awards and two cats. The expected hidden count of 1 matches her one
        // contested photo.
        stats(actions = "2", found = "2", hidden = "1")
        compose.onNodeWithText(text(R.string.err_banned)).assertDoesNotExist()

        mina.banned = true
        // Leaving and reopening the tab is what brings the ban notice up.
        compose.openTab("map")
        compose.openTab("profile")
        compose.waitForText(text(R.string.err_banned))

        compose.onNodeWithContentDescription(text(R.string.profile_sign_out)).performClick()
        compose.signIn("Nina", "pelote")
        compose.waitForText(text(R.string.dest_profile))
        compose.openTab("profile")
        compose.waitForText("Nina")
        // Nina has no awards, so actions reads 0. Her photos sit in two cats, one of them
        // contested.
        stats(actions = "0", found = "2", hidden = "1")
    }

    /** Waits for the stat card to show these values, each above its own label. */
    private fun stats(actions: String, found: String, hidden: String) {
        for ((label, value) in listOf(R.string.profile_stat_action to actions, R.string.profile_stat_found to found, R.string.profile_stat_hidden to hidden)) {
            compose.waitFor {
                val under = compose.onNodeWithText(text(label)).fetchSemanticsNode().boundsInRoot
                // A value counts only if it shares a parent with the label, its centre lies within
                // 1 px of the label's centre horizontally, and its bottom is no lower than the
                // label's top plus 1 px.
                compose.onAllNodes(hasText(value) and hasAnySibling(hasText(text(label)))).fetchSemanticsNodes()
                    .any { abs(it.boundsInRoot.center.x - under.center.x) < 1f && it.boundsInRoot.bottom <= under.top + 1f }
            }
        }
    }
}
