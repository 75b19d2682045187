/*
 * Runs the map against cats placed around DemoWorld's point. Two cats near it are counted on
 * screen, and a third further east is counted only after zooming out. A latch holds back one map
 * answer to check that a late, wider answer is dropped. The test also makes the server unreachable
 * to surface the view model's mapError, then moves the player so a tap beside the map's centre
 * opens Tigrou. Touches reach the map through tap, which sends a down and an up event to the
 * window's root view.
 */
package com.fennoro.app

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.fennoro.app.data.DemoWorld
import com.fennoro.app.ui.AppViewModel
import java.util.concurrent.CountDownLatch
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MapTest : AppTest() {
    private val photo = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 1)

    @Test
    fun mapCountsTheCatsInViewLoadsMoreOnZoomOutAndOpensATappedCat() {
        val mina = Server.backend.addPlayer("Mina", "miaou")
        Server.backend.addCat("Tigrou", DemoWorld.LAT, DemoWorld.LNG, photo, mina)
        Server.backend.addCat("Caramel", DemoWorld.LAT + 0.0005, DemoWorld.LNG + 0.001, photo, mina)
        // Lointain lies 0.008 degrees of longitude east, outside the starting view, so it counts
        // only once the view widens.
        Server.backend.addCat("Lointain", DemoWorld.LAT, DemoWorld.LNG + 0.008, photo, mina)
        val scenario = launchApp()
        compose.signIn("Mina", "miaou")
        val twoCats = app.resources.getQuantityString(R.plurals.map_cats_on_screen, 2, 2)
        compose.waitForText(twoCats)

        // The wider view's answer, held back, lands after the narrower one's and is dropped.
        val gate = CountDownLatch(1).also { Server.backend.mapGate = it }
        compose.onNodeWithContentDescription(text(R.string.map_zoom_out)).performClick()
        compose.waitFor { Server.backend.mapGate == null }
        compose.onNodeWithContentDescription(text(R.string.map_zoom_in)).performClick()
        compose.settle()
        gate.countDown()
        // The longer settle gives the released answer time to land; the count must still read two.
        compose.settle(1_000)
        compose.onNodeWithText(twoCats, substring = true).assertExists()

        compose.onNodeWithContentDescription(text(R.string.map_zoom_out)).performClick()
        compose.waitForText(app.resources.getQuantityString(R.plurals.map_cats_on_screen, 3, 3))

        Server.backend.unreachable = true
        compose.onNodeWithContentDescription(text(R.string.map_zoom_in)).performClick()
        var failure: String? = null
        compose.waitFor {
            // mapError is read from the activity's AppViewModel on each poll, and its text must
            // then appear on screen.
            scenario.onActivity { failure = ViewModelProvider(it)[AppViewModel::class.java].mapError }
            failure != null
        }
        compose.waitForText(failure!!)
        // Reachability is restored so the later tap can load the cat page.
        Server.backend.unreachable = false

        // The player stands 9 dp west of Tigrou (mid-map), so Tigrou's marker is drawn pushed
        // out to 35 dp east of the player's dot; a tap there, as a finger would, opens it.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = DemoWorld.LAT; longitude = DemoWorld.LNG - 0.0002 })
        compose.settle()
        scenario.onActivity { activity ->
            val map = findMapView(activity.window.decorView)!!
            val at = IntArray(2).also(map::getLocationInWindow)
            // Aims 36 dp right of the map's centre, converted to pixels with the display density
            // and offset by the map's position in the window.
            tap(activity.window.decorView, at[0] + map.width / 2f + 36 * activity.resources.displayMetrics.density, at[1] + map.height / 2f)
        }
        compose.waitForText(text(R.string.cat_section_photos))
        compose.waitForText("Tigrou")
    }

    private fun tap(root: View, x: Float, y: Float) {
        // Both events share one down time and the up comes 50 ms later, a short press.
        val now = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}
