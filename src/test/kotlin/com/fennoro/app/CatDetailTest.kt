/*
 * Walks a cat's detail page as a second player. It checks that both photos appear with their
 * authors at the end of the list, casts a validation vote and a like and sees the tallies move,
 * renames the cat through a dialog including the empty-name error, and returns to the gallery. The
 * page is one scrollable list, so each step first scrolls to a fixed item index before querying
 * nodes there.
 */
package com.fennoro.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** A narrower screen: a text field in a dialog never lets Compose settle at the default width under Robolectric. */
@Config(qualifiers = "w320dp-h891dp")
class CatDetailTest : AppTest() {
    private val photo = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 3)

    @Test
    fun catPageShowsItsPhotosTakesAVoteAndALikeAndGoesBack() {
        val zoe = Server.backend.addPlayer("Zoé", "ronron")
        val mina = Server.backend.addPlayer("Mina", "miaou")
        // pendingValidation = true puts Praline up for a vote, which the page shows as a tally
        // starting at 0 and 0.
        val praline = Server.backend.addCat("Praline", 46.52, 6.63, photo, zoe, pendingValidation = true)
        // photo + 4 appends one byte, so Mina's upload has bytes different from the cat's first
        // photo.
        Server.backend.addPhoto(praline, photo + 4, mina)
        openCatPage("Praline", photos = 2)
        // The two photos close the page, after its card, like, vote and section title.
        val page = compose.onNode(hasScrollToIndexAction())
        // Indexes 6 and 7 hold the photos in upload order, Zoé's first. Matching by substring
        // finds the author's name within a longer text.
        for ((index, author) in listOf(6 to "Zoé", 7 to "Mina")) {
            page.performScrollToIndex(index)
            compose.onNode(hasText(author, substring = true)).assertExists()
        }
        page.performScrollToIndex(4)
        compose.onNodeWithText(text(R.string.review_tally_single, 0, 0)).assertExists()

        compose.onNodeWithText(text(R.string.validation_vote_is_cat)).performScrollTo().performClick()
        compose.waitForText(text(R.string.validation_already_voted))
        // After the vote the tally reads 1 and 0, and the already-voted text has appeared.
        compose.onNodeWithText(text(R.string.review_tally_single, 1, 0)).assertExists()

        page.performScrollToIndex(3)
        compose.onNodeWithText(text(R.string.cat_like_button)).performClick()
        compose.waitForText(text(R.string.like_thanks))
        assertEquals(1, Server.backend.catNamed("Praline")!!.likedBy.size)
        page.performScrollToIndex(2)
        // The like count is its own text beside its label, so the test waits for a 1 that has the
        // likes label as a sibling.
        compose.waitFor { compose.onAllNodes(hasText("1") and hasAnySibling(hasText(text(R.string.cat_likes_label)))).fetchSemanticsNodes().isNotEmpty() }

        page.performScrollToIndex(0)
        compose.onNodeWithContentDescription(text(R.string.name_hint)).performClick()
        compose.settle()
        // Clearing the field and confirming must show the required-name error instead of renaming.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextClearance()
        compose.onNode(hasText(text(R.string.confirm)) and hasAnyAncestor(isDialog())).performClick()
        compose.waitForText(text(R.string.err_name_required))
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Duchesse")
        compose.onNode(hasText(text(R.string.confirm)) and hasAnyAncestor(isDialog())).performClick()
        compose.waitForText("Duchesse")
        // The old name must be gone from the page once the rename lands.
        compose.onNodeWithText("Praline").assertDoesNotExist()
        compose.onNodeWithContentDescription(text(R.string.back)).performClick()
        compose.waitForText(text(R.string.gallery_sort_power))
    }
}
