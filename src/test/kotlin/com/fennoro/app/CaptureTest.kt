/*
 * Exercises the capture flow with the camera fed from the file named in the fennoro.camera.jpeg
 * system property and GPS fixes pushed through Robolectric's LocationManager shadow. The first
 * test follows one cat through creation, a confirmed match that adds a photo, a discarded match
 * that adds none, and a non-cat result that is contested. The second test shoots without a fix, so
 * the new cat waits for moderation, then bans the player. shoot waits for the expected GPS status
 * before pressing the shutter, and noCamera clears the property after each test so it cannot carry
 * into the next.
 */
package com.fennoro.app

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CaptureTest : AppTest() {
    /**
     * Each call writes a new temp file, so pointing the property at another file changes what the
     * next shot returns.
     */
    private fun photoFile(bytes: ByteArray) = File.createTempFile("capture", ".jpg").apply { writeBytes(bytes); deleteOnExit() }

    /**
     * The first test shoots these same bytes three times; the second and third shots are expected
     * to match the cat the first one created.
     */
    private val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte()) + "FennoRo cat".toByteArray() + byteArrayOf(0xFF.toByte(), 0xD9.toByte())

    @After
    fun noCamera() {
        System.clearProperty("fennoro.camera.jpeg")
    }

    @Test
    fun aNewCatIsSavedThenRecognisedADiscardDropsAndAContestIsQueued() {
        Server.backend.addPlayer("Mina", "miaou")
        System.setProperty("fennoro.camera.jpeg", photoFile(jpeg).path)
        launchApp()
        compose.signIn("Mina", "miaou")
        compose.waitForText(text(R.string.dest_capture))
        val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // A fix set before shooting lets shoot wait for the active GPS status. The second test
        // sets none and waits for the waiting status instead.
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 46.52; longitude = 6.63 })

        shoot()
        compose.waitForText(text(R.string.capture_result_new))
        compose.onNodeWithText(text(R.string.capture_name_label)).performTextInput("Filou")
        compose.onNodeWithText(text(R.string.capture_create_cat)).performClick()
        compose.waitForText(text(R.string.gallery_sort_power))
        compose.waitForText("Filou")

        shoot()
        compose.waitForText(text(R.string.capture_result_match, "Filou"))
        compose.onNodeWithText(text(R.string.capture_confirm_match)).performClick()
        compose.waitForText(text(R.string.gallery_sort_power))
        // The confirmed match brings the cat to two photos on the server.
        assertEquals(2, Server.backend.photosOf(Server.backend.catNamed("Filou")!!).size)

        shoot()
        compose.waitForText(text(R.string.capture_result_match, "Filou"))
        compose.onNodeWithText(text(R.string.discard)).performClick()
        compose.waitFor { compose.onAllNodes(hasText(text(R.string.capture_result_match, "Filou"))).fetchSemanticsNodes().isEmpty() }
        // Discarding leaves the server count unchanged at two.
        assertEquals(2, Server.backend.photosOf(Server.backend.catNamed("Filou")!!).size)

        // Bytes that are not a photo. The shutter is pressed directly below, without switching
        // tabs through shoot.
        System.setProperty("fennoro.camera.jpeg", photoFile("not a photo".toByteArray()).path)
        compose.onNodeWithContentDescription(text(R.string.capture)).performClick()
        compose.waitForText(text(R.string.capture_result_not_cat))
        compose.onNodeWithText(text(R.string.contest)).performClick()
        compose.settle()
        // The yes button is matched only inside a dialog node; the settle before it lets the
        // dialog appear.
        compose.onNode(hasText(text(R.string.capture_contest_yes)) and hasAnyAncestor(isDialog())).performClick()
        compose.waitForText(text(R.string.contest_queued))
        compose.waitForText("en file")
    }

    @Test
    fun aPhotoWithoutAFixWaitsForModerationAndABannedPlayerIsRefused() {
        val mina = Server.backend.addPlayer("Mina", "miaou")
        System.setProperty("fennoro.camera.jpeg", photoFile(jpeg).path)
        launchApp()
        compose.signIn("Mina", "miaou")
        compose.waitForText(text(R.string.dest_capture))

        shoot(gps = R.string.capture_gps_waiting)
        compose.waitForText(text(R.string.capture_result_new))
        compose.onNodeWithText(text(R.string.capture_create_cat)).performClick()
        compose.waitForText(text(R.string.photo_pending_body))
        compose.onNodeWithText(text(R.string.back_to_map)).performClick()
        compose.waitForText(text(R.string.gallery_sort_power))

        // banned is set on the server's player object after sign-in, and the next shot must be
        // refused with the ban message.
        mina.banned = true
        shoot(gps = R.string.capture_gps_waiting)
        compose.waitForText(text(R.string.err_banned))
    }

    /** Opens the Capture tab and presses the shutter. */
    private fun shoot(gps: Int = R.string.capture_gps_active) {
        compose.openTab("capture")
        compose.waitForText(text(gps))
        compose.onNodeWithContentDescription(text(R.string.capture)).performClick()
    }
}
