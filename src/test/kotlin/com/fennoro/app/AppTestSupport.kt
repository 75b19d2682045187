package com.fennoro.app

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fennoro.backend.Backend
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapView
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The backend stand-in shared by every test of this JVM: FennoRoApi reads its address once. */
object Server {
    val backend: Backend by lazy { Backend().start().also { System.setProperty("fennoro.base_url", it.baseUrl) } }
}

val app: Application get() = ApplicationProvider.getApplicationContext()

fun text(id: Int, vararg args: Any): String = app.getString(id, *args)

/**
 * A test of the app as a player runs it: MainActivity against a freshly emptied backend
 * stand-in; every launched activity is closed after the test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    /** The compose clock is driven by hand (see waitFor): spinners never settle on their own. */
    @Before
    fun emptyBackend() {
        Server.backend.reset()
        compose.mainClock.autoAdvance = false
    }

    /** Lets replies and image loads still under way land before the app is closed. */
    @After
    fun closeApp() {
        compose.settle(1_000)
        launched.forEach { it.close() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts MainActivity as the launcher would, with the camera and location granted. */
    fun launchApp(): ActivityScenario<MainActivity> {
        Server.backend
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        return ActivityScenario.launch(MainActivity::class.java).also { launched += it }
    }

    /** Signs Mina in and opens [cat]'s page from the gallery, once its [photos] photos are counted. */
    fun openCatPage(cat: String, photos: Int) {
        launchApp()
        compose.signIn("Mina", "miaou")
        compose.waitForText(text(R.string.dest_gallery))
        compose.openTab("gallery")
        compose.waitForText(cat)
        compose.onNodeWithText(cat).performClick()
        compose.waitForText(app.resources.getQuantityString(R.plurals.cat_photo_count, photos, photos))
        compose.settle()
    }
}

/**
 * Runs the main looper (where network replies land) and the compose clock until [condition]
 * holds. The clock is driven by hand so that spinners, which never settle, don't block idling.
 */
fun ComposeTestRule.waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    mainClock.autoAdvance = false
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        mainClock.advanceTimeBy(100)
        if (condition()) return
        check(System.currentTimeMillis() < end) {
            val shown = onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
                .map { it.config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString() }
            "condition not met in $timeoutMs ms; on screen: $shown"
        }
        Thread.sleep(20)
    }
}

/** The map's view in the window under [view]. */
fun findMapView(view: View): MapView? = when (view) {
    is MapView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findMapView(view.getChildAt(it)) }
    else -> null
}

fun ComposeTestRule.waitForText(value: String, timeoutMs: Long = 15_000) =
    waitFor(timeoutMs) { onAllNodes(hasText(value, substring = true)).fetchSemanticsNodes().isNotEmpty() }

/** Types the pseudo and password on the login screen and taps sign in. */
fun ComposeTestRule.signIn(pseudo: String, password: String) {
    waitForText(text(R.string.sign_in))
    waitForIdle()
    onNodeWithText(text(R.string.pseudonym)).performTextInput(pseudo)
    onNodeWithText(text(R.string.password)).performTextInput(password)
    onNodeWithText(text(R.string.sign_in)).performScrollTo().performClick()
}

/** Lets page transitions, or replies under way, finish. */
fun ComposeTestRule.settle(ms: Long = 300) {
    val end = System.currentTimeMillis() + ms
    waitFor { System.currentTimeMillis() > end }
}

fun ComposeTestRule.openTab(name: String) {
    onNodeWithTag("tab_$name").performClick()
    settle()
}
