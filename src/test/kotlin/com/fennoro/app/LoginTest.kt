/*
 * Covers sign-in against the test server. A new pseudo is signed up and stays signed in across a
 * relaunch, and a known pseudo needs its own password. The form's own checks show their errors,
 * and both sign-out and a server reset return to the login screen. Each test launches the app
 * itself; only the first launches it twice.
 */
package com.fennoro.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class LoginTest : AppTest() {
    @Test
    fun newPlayerSignsUpLandsOnTheMapAndStaysSignedIn() {
        val scenario = launchApp()
        compose.signIn("Mina", "miaou")
        compose.waitForText(text(R.string.score_pts, 0))
        compose.onNodeWithText("Mina").assertExists()
        // After closing and relaunching, Mina shows with no sign-in button, so the session must
        // outlive the activity.
        scenario.close()

        launchApp()
        compose.waitForText("Mina")
        compose.onNodeWithText(text(R.string.sign_in)).assertDoesNotExist()
    }

    @Test
    fun knownPseudoWithAWrongPasswordIsRefused() {
        // Registering Mina first makes her a known pseudo, so a wrong password is refused instead
        // of signing a new player up.
        Server.backend.addPlayer("Mina", "miaou")
        launchApp()
        compose.signIn("Mina", "croquettes")
        compose.waitForText(text(R.string.err_login_rejected))
        compose.onNodeWithText(text(R.string.sign_in)).assertExists()
    }

    @Test
    fun knownPseudoWithItsPasswordSignsIn() {
        Server.backend.addPlayer("Mina", "miaou")
        launchApp()
        compose.signIn("Mina", "miaou")
        compose.waitForText(text(R.string.dest_profile))
        compose.onNodeWithText(text(R.string.sign_in)).assertDoesNotExist()
    }

    @Test
    fun loginScreenChecksPseudoPasswordAndPasswordLength() {
        launchApp()
        // An empty pseudo must raise the pseudo error. The pseudo is then typed into the same
        // field, with a password long enough to trip the length check.
        compose.signIn("", "miaou")
        compose.waitForText(text(R.string.err_pseudo_required))
        compose.onNodeWithText(text(R.string.pseudonym)).performTextInput("Mina")
        compose.onNodeWithText(text(R.string.password)).performTextInput("é".repeat(34))
        compose.onNodeWithText(text(R.string.sign_in)).performScrollTo().performClick()
        // The too-long message is expected with 72 filled in.
        compose.waitForText(text(R.string.err_password_too_long, 72))
    }

    @Test
    fun signOutAndAnExpiredSessionReturnToTheLoginScreen() {
        launchApp()
        compose.signIn("Mina", "miaou")
        compose.waitForText(text(R.string.dest_profile))
        compose.openTab("profile")
        compose.onNodeWithContentDescription(text(R.string.profile_sign_out)).performClick()
        compose.waitForText(text(R.string.sign_in))

        compose.signIn("Mina", "miaou")
        compose.waitForText(text(R.string.dest_review))
        // After reset, opening the review tab must report an expired session and bring the sign-in
        // button back.
        Server.backend.reset()
        compose.openTab("review")
        compose.waitForText(text(R.string.err_session_expired))
        compose.onNodeWithText(text(R.string.sign_in)).assertExists()
    }
}
