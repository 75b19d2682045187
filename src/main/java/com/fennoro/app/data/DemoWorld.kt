/*
 * Constant archive stem and latitude/longitude values for the demo world.
 */
package com.fennoro.app.data

object DemoWorld {
    const val ARCHIVE_STEM = "switzerland"
    const val LAT = 46.5205
    const val LNG = 6.6320
}
