/*
 * Runs the review queue end to end. Two pair tasks are seeded from Zoé's photos. Mina judges one
 * with the verdict button and the next by swiping a photo, and each vote is checked on the
 * backend's task. A refresh while the backend drops connections must then show the failure screen,
 * and a retry brings back the empty queue.
 */
package com.fennoro.app

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import org.junit.Assert.assertEquals
import org.junit.Test

class ReviewTest : AppTest() {
    /**
     * Four bytes that begin with the JPEG start-of-image marker FF D8.
     */
    private val photo = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 6)

    @Test
    fun twoTasksAreJudgedByButtonAndBySwipeThenTheQueueIsEmptyAndAFailureRetries() {
        val zoe = Server.backend.addPlayer("Zoé", "ronron")
        Server.backend.addPlayer("Mina", "miaou")
        val a = Server.backend.photosOf(Server.backend.addCat("Aramis", 46.52, 6.63, photo, zoe)).first()
        // `photo + 1` appends one byte, so Bagheera's photo differs from Aramis's.
        val b = Server.backend.photosOf(Server.backend.addCat("Bagheera", 46.52, 6.63, photo + 1, zoe)).first()
        val first = Server.backend.addPairTask(a, b)
        // The same photos in the other order make a second task, so the review badge should count
        // 2.
        val second = Server.backend.addPairTask(b, a)
        launchApp()
        compose.signIn("Mina", "miaou")
        compose.waitFor { compose.onAllNodes(hasText("2") and hasTestTag("tab_review")).fetchSemanticsNodes().isNotEmpty() }

        compose.openTab("review")
        compose.waitForText(text(R.string.review_question_pair))
        compose.onNodeWithText(text(R.string.review_kind_pair)).assertExists()
        compose.onNodeWithText(text(R.string.review_verdict_same)).performClick()
        compose.waitForText(text(R.string.review_verdict_recorded, text(R.string.review_same_lower)))
        // `single()` also fails unless exactly one vote was stored on the task.
        assertEquals("same", first.voters.values.single())

        compose.settle()
        // A right swipe on side A must store the same verdict as the button did, as the check on
        // the second task shows.
        compose.onNodeWithContentDescription(text(R.string.review_photo_side_desc, "A")).performTouchInput { swipeRight() }
        compose.waitForText(text(R.string.review_empty_title))
        assertEquals("same", second.voters.values.single())

        Server.backend.unreachable = true
        compose.onNodeWithText(text(R.string.review_refresh)).performClick()
        compose.waitForText(text(R.string.review_failed_title))
        Server.backend.unreachable = false
        compose.onNodeWithText(text(R.string.review_retry)).performClick()
        compose.waitForText(text(R.string.review_empty_title))
    }
}
