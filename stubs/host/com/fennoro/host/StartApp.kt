/*
 * The host of the README's start (stubs/host): no phone can be had here, so Robolectric plays the
 * device. It starts the backend stand-in on 127.0.0.1, points the app at it, launches MainActivity
 * as the launcher would and writes a PNG of the first screen to target/start.png.
 */
package com.fennoro.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.fennoro.app.MainActivity
import com.fennoro.backend.Backend
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val backend = Backend().start()
        System.setProperty("fennoro.base_url", backend.baseUrl)
        println("FennoRo backend stand-in on ${backend.baseUrl}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Let the first frames, the update check and the network replies land.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("First screen: ${png.absolutePath}")
        backend.stop()
    }
}
