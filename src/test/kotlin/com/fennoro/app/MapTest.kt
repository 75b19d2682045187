package com.fennoro.app

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.fennoro.app.data.DemoWorld
import com.fennoro.app.ui.AppViewModel
import org.junit.Test
import org.maplibre.android.maps.MapView

class MapTest : AppTest() {
    private val photo = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 1)

    @Test
    fun mapCountsTheCatsInViewLoadsMoreOnZoomOutAndOpensATappedCat() {
        val mina = Server.backend.addPlayer("Mina", "miaou")
        Server.backend.addCat("Tigrou", DemoWorld.LAT, DemoWorld.LNG, photo, mina)
        Server.backend.addCat("Caramel", DemoWorld.LAT + 0.0005, DemoWorld.LNG + 0.001, photo, mina)
        Server.backend.addCat("Lointain", DemoWorld.LAT, DemoWorld.LNG + 0.008, photo, mina)
        val scenario = launchApp()
        compose.signIn("Mina", "miaou")
        compose.waitForText(app.resources.getQuantityString(R.plurals.map_cats_on_screen, 2, 2))

        compose.onNodeWithContentDescription(text(R.string.map_zoom_out)).performClick()
        compose.waitForText(app.resources.getQuantityString(R.plurals.map_cats_on_screen, 3, 3))

        Server.backend.unreachable = true
        compose.onNodeWithContentDescription(text(R.string.map_zoom_in)).performClick()
        var failure: String? = null
        compose.waitFor {
            scenario.onActivity { failure = ViewModelProvider(it)[AppViewModel::class.java].mapError }
            failure != null
        }
        compose.waitForText(failure!!)
        Server.backend.unreachable = false

        // A tap in the middle of the map, where Tigrou stands, through the window as a finger would.
        scenario.onActivity { activity ->
            val map = find(activity.window.decorView)!!
            val at = IntArray(2).also(map::getLocationInWindow)
            tap(activity.window.decorView, at[0] + map.width / 2f, at[1] + map.height / 2f)
        }
        compose.waitForText(text(R.string.cat_section_photos))
        compose.waitForText("Tigrou")
    }

    private fun find(view: View): MapView? = when (view) {
        is MapView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    private fun tap(root: View, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}
