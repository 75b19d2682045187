/*
 * Checks the gallery grid's three sort orders against cats given distinct power, rarity and
 * creation times. It also checks that a like counts once and a second tap is refused, and that a
 * cat opens its page and Back returns to the grid. shownOrder reads the order from the nodes'
 * on-screen positions rather than from the semantics tree, so it reflects the layout the grid
 * shows.
 */
package com.fennoro.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test

class GalleryTest : AppTest() {
    private val photo = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 2)

    @Test
    fun sortsLikesOnceAndOpensACatAndComesBack() {
        val mina = Server.backend.addPlayer("Mina", "miaou")
        val now = Instant.now()
        // The values give each sort a different order. Power 30, 20, 10 puts Aramis first; rarity
        // 0.9, 0.5, 0.2 puts Bagheera first; the newest creation time puts Cannelle first.
        Server.backend.addCat("Aramis", 46.52, 6.63, photo, mina, power = 30.0, rarity = 0.2, createdAt = now - Duration.ofDays(3))
        Server.backend.addCat("Bagheera", 46.52, 6.63, photo, mina, power = 20.0, rarity = 0.9, createdAt = now - Duration.ofDays(2))
        Server.backend.addCat("Cannelle", 46.52, 6.63, photo, mina, power = 10.0, rarity = 0.5, createdAt = now)
        launchApp()
        compose.signIn("Mina", "miaou")
        compose.waitForText(text(R.string.dest_gallery))
        compose.openTab("gallery")
        compose.waitForText("Cannelle")

        assertEquals(listOf("Aramis", "Bagheera", "Cannelle"), shownOrder())
        compose.onNodeWithText(text(R.string.gallery_sort_rarity)).performClick()
        assertEquals(listOf("Bagheera", "Cannelle", "Aramis"), shownOrder())
        compose.onNodeWithText(text(R.string.gallery_sort_recent)).performClick()
        assertEquals(listOf("Cannelle", "Bagheera", "Aramis"), shownOrder())

        // The like button is matched as text containing the heart inside Aramis's card, so the
        // same matcher reaches it again for the second, refused like.
        val like = hasText("♥", substring = true) and hasAnyAncestor(hasText("Aramis"))
        compose.onNode(like).performClick()
        compose.waitForText(text(R.string.like_thanks))
        // After the first like the card's text must read ♥ 1.
        compose.waitFor { compose.onAllNodes(hasText("♥ 1") and hasAnyAncestor(hasText("Aramis"))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(like).performClick()
        compose.waitForText(text(R.string.already_liked))

        compose.onNodeWithText("Bagheera").performClick()
        compose.waitForText(text(R.string.cat_section_photos))
        compose.onNodeWithContentDescription(text(R.string.back)).performClick()
        compose.waitForText(text(R.string.gallery_sort_power))
    }

    /** The cats' names in the grid's reading order. */
    private fun shownOrder(): List<String> {
        // The always-true wait only lets the UI catch up after a sort click before positions are
        // read.
        compose.waitFor { true }
        return listOf("Aramis", "Bagheera", "Cannelle").sortedBy { name ->
            val box = compose.onNodeWithText(name).fetchSemanticsNode().boundsInRoot
            // Top times 10,000 plus left gives row-major order. For example, top 100 and left 300
            // score 1,000,300, ahead of top 101 and left 0 at 1,010,000.
            box.top * 10_000 + box.left
        }
    }
}
