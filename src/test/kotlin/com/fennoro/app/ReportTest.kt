/*
 * Opens the report panel on each of Aramis's three photos in turn and sends one report each: a
 * move to the nearby cat Voisin, a move to a new cat named Fripon, and none of these. Each report
 * must end on a pending status line before the panel is closed. Afterwards the server's open tasks
 * must hold three reports whose targets are checked. report finds the right report button by
 * position, onPanel brings an option clear of the bottom bar, and pendingNoticeThenClose ends each
 * round.
 */
package com.fennoro.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** A narrower screen: a text field in a dialog never lets Compose settle at the default width under Robolectric. */
@Config(qualifiers = "w320dp-h891dp")
class ReportTest : AppTest() {
    private val photo = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 5)

    @Test
    fun photosAreMovedToANearbyCatToANewCatAndReportedAsNoCat() {
        val zoe = Server.backend.addPlayer("Zoé", "ronron")
        Server.backend.addPlayer("Mina", "miaou")
        val aramis = Server.backend.addCat("Aramis", 46.52, 6.63, photo, zoe)
        // Two more photos, photo + 0 and photo + 1, bring Aramis to the three photos openCatPage
        // is told to expect.
        repeat(2) { Server.backend.addPhoto(aramis, photo + it.toByte(), zoe) }
        // Voisin sits 0.0003 degrees north and 0.0002 east of Aramis; the panel must list it.
        Server.backend.addCat("Voisin", 46.5203, 6.6302, photo + 9, zoe)
        openCatPage("Aramis", photos = 3)

        report(0)
        compose.waitForText("Voisin")
        onPanel("Voisin").performClick()
        compose.settle()
        compose.onNode(hasText(text(R.string.report_move)) and hasAnyAncestor(isDialog())).performClick()
        pendingNoticeThenClose()

        report(1)
        onPanel(text(R.string.report_new_cat_hint)).performClick()
        compose.settle()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Fripon")
        compose.settle()
        compose.onNode(hasText(text(R.string.create)) and hasAnyAncestor(isDialog())).performClick()
        pendingNoticeThenClose()

        report(2)
        onPanel(text(R.string.report_none_of_these)).performClick()
        pendingNoticeThenClose()

        val reported = Server.backend.openTasks().filter { it.kind == "report" }
        assertEquals(3, reported.size)
        // The first report must point at Voisin's first photo as its photoB.
        assertEquals(Server.backend.photosOf(Server.backend.catNamed("Voisin")!!).first().id, reported[0].photoB?.id)
        // Exactly one report's question must mention Fripon. Mapping each match to the constant
        // compares the number of matches, not the full question text.
        assertEquals(listOf("Fripon"), reported.mapNotNull { r -> r.question?.takeIf { "Fripon" in it } }.map { "Fripon" })
    }

    /** Opens the report panel of the cat's photo at [index]. */
    private fun report(index: Int) {
        // Index 5 is the first photo, so 5 + index brings the photo at that index to the top of
        // the list.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(5 + index)
        // The photos follow the card, the like, and the section title; the one now at the top of
        // the list has the highest button on screen.
        val buttons = compose.onAllNodesWithText(text(R.string.cat_report))
        // Keeps buttons that are laid out on screen, with a top at or below zero and a nonzero
        // height, and takes the highest. Its index in the unfiltered list picks the node to click.
        val top = buttons.fetchSemanticsNodes().withIndex().filter { it.value.boundsInRoot.top >= 0 && it.value.boundsInRoot.height > 0 }.minBy { it.value.boundsInRoot.top }.index
        buttons[top].performClick()
        compose.waitForText(text(R.string.report_title))
        compose.settle()
    }

    /** The panel's node with [label], scrolled to the top of the panel, clear of the bottom bar. */
    private fun onPanel(label: String): SemanticsNodeInteraction {
        val panel = compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText(text(R.string.report_title))))
        panel.performScrollToNode(hasText(label))
        // The bottom 120 px of the panel are treated as covered by the bottom bar. A label whose
        // centre falls below that line is swiped up once.
        val bottomBarTop = panel.fetchSemanticsNode().boundsInRoot.bottom - 120
        if (compose.onNodeWithText(label).fetchSemanticsNode().boundsInRoot.center.y > bottomBarTop) {
            panel.performTouchInput { swipeUp() }
            compose.settle()
        }
        return compose.onNodeWithText(label)
    }

    private fun pendingNoticeThenClose() {
        // The pending status line must appear before closing. The settle after the click lets the
        // panel close before the next report starts.
        compose.waitForText(text(R.string.report_status_line, "pending"))
        compose.onNodeWithText(text(R.string.report_close)).performClick()
        compose.settle()
    }
}
