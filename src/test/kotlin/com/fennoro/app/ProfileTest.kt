package com.fennoro.app

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
        backend.photosOf(backend.addCat("Bagheera", 46.52, 6.63, photo + 1, mina)).first().contested = true
        backend.addCat("Cannelle", 46.52, 6.63, photo + 2, zoe)
        backend.award(zoe, 30)
        repeat(2) { backend.award(mina, 10) }
        backend.award(leo, 5)
        launchApp()
        compose.signIn("Mina", "miaou")
        compose.waitForText(text(R.string.dest_profile))
        compose.openTab("profile")

        compose.waitForText(text(R.string.profile_you_suffix, "Mina"))
        compose.onNodeWithText("#2").assertExists()
        for ((label, value) in listOf(R.string.profile_stat_action to "2", R.string.profile_stat_found to "2", R.string.profile_stat_hidden to "1")) {
            compose.onNode(hasText(text(label))).assertExists()
            compose.waitFor { compose.onAllNodes(hasText(value)).fetchSemanticsNodes().isNotEmpty() }
        }
        compose.onNodeWithText(text(R.string.err_banned)).assertDoesNotExist()

        mina.banned = true
        compose.openTab("map")
        compose.openTab("profile")
        compose.waitForText(text(R.string.err_banned))

        compose.onNodeWithContentDescription(text(R.string.profile_sign_out)).performClick()
        compose.waitForText(text(R.string.sign_in))
    }
}
