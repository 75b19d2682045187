package com.fennoro.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun clean() = Server.backend.reset()

    @Test
    fun startShowsTheLoginScreen() {
        launchApp()
        compose.waitForText(text(R.string.sign_in))
        compose.onNodeWithText(text(R.string.sign_in)).assertExists()
    }
}
