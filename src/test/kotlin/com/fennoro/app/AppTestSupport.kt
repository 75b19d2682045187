package com.fennoro.app

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fennoro.backend.Backend
import org.robolectric.Shadows.shadowOf

/** The backend stand-in shared by every test of this JVM: FennoRoApi reads its address once. */
object Server {
    val backend: Backend by lazy { Backend().start().also { System.setProperty("fennoro.base_url", it.baseUrl) } }
}

val app: Application get() = ApplicationProvider.getApplicationContext()

fun text(id: Int, vararg args: Any): String = app.getString(id, *args)

/** Starts MainActivity as the launcher would, with the camera and location granted. */
fun launchApp(): ActivityScenario<MainActivity> {
    Server.backend
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    return ActivityScenario.launch(MainActivity::class.java)
}

fun ComposeTestRule.waitForText(value: String, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(value, substring = true)).fetchSemanticsNodes().isNotEmpty() }

/** Types the pseudo and password on the login screen and taps sign in. */
fun ComposeTestRule.signIn(pseudo: String, password: String) {
    waitForText(text(R.string.sign_in))
    onNodeWithText(text(R.string.pseudonym)).performTextInput(pseudo)
    onNodeWithText(text(R.string.password)).performTextInput(password)
    onNodeWithText(text(R.string.sign_in)).performClick()
}

fun ComposeTestRule.openTab(name: String) {
    onNodeWithTag("tab_$name").performClick()
    waitForIdle()
}
