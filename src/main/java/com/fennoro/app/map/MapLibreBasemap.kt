package com.fennoro.app.map

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.fennoro.app.data.Cat
import com.fennoro.app.data.DemoWorld
import com.fennoro.app.data.offlineStyle
import com.fennoro.app.ui.theme.FennoRoColors
import kotlin.math.abs
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style

/** Zoom the map opens at, around the player. */
private const val START_ZOOM = 15.0

/** Room each marker keeps from its neighbours, and how far a tap may land from one, in dp. */
private const val MARKER_ROOM_DP = 44f
private const val TAP_RADIUS_DP = 30f

/** Metres in one degree of latitude. */
private const val METERS_PER_DEGREE = 111_320.0

/** Lets buttons outside the map move its camera. */
class MapCameraController {
    internal var map: MapLibreMap? = null

    fun zoomBy(delta: Double) {
        map?.animateCamera(CameraUpdateFactory.zoomBy(delta))
    }

    fun moveTo(lat: Double, lng: Double) {
        map?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))
    }
}

/**
 * The MapLibre map with the cats drawn over it by MarkerArt at their projected points. A tap near
 * a marker picks its cat; each time the camera stops, [onCameraIdle] gets the visible bbox
 * ("west,south,east,north") and the centre.
 */
@Composable
fun MapLibreBasemap(
    styleUrl: String,
    cats: List<Cat>,
    playerLat: Double?,
    playerLng: Double?,
    radiusMeters: Double,
    selectedCatId: Int?,
    userLat: Double?,
    userLng: Double?,
    onCatClick: (Cat) -> Unit,
    controller: MapCameraController,
    onCameraIdle: (String, Double, Double) -> Unit,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val density = LocalDensity.current.density
    val mapView = remember { MapView(context) }
    var map by remember { mutableStateOf<MapLibreMap?>(null) }
    // Bumped on every camera move so the marker layer redraws at the new projection.
    var cameraTick by remember { mutableIntStateOf(0) }
    val currentCats by rememberUpdatedState(cats)
    val currentOnCatClick by rememberUpdatedState(onCatClick)
    val currentOnCameraIdle by rememberUpdatedState(onCameraIdle)
    val currentUser by rememberUpdatedState(if (userLat != null && userLng != null) LatLng(userLat, userLng) else null)

    DisposableEffect(lifecycle, mapView) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> mapView.onCreate(null)
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) mapView.onPause()
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) mapView.onStop()
            mapView.onDestroy()
            controller.map = null
        }
    }

    Box(Modifier.fillMaxSize()) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = {
                mapView.also { view ->
                    view.getMapAsync { m ->
                        m.cameraPosition = CameraPosition.Builder()
                            .target(LatLng(playerLat ?: DemoWorld.LAT, playerLng ?: DemoWorld.LNG))
                            .zoom(START_ZOOM)
                            .build()
                        // Once the offline basemap is ready, Basemap has written the style that reads it.
                        val offline = offlineStyle(context)
                        m.setStyle(Style.Builder().fromUri(if (offline.isFile) "file://${offline.absolutePath}" else styleUrl))
                        m.addOnCameraMoveListener { cameraTick++ }
                        m.addOnCameraIdleListener {
                            cameraTick++
                            val bounds = m.projection.visibleRegion.latLngBounds
                            val centre = m.cameraPosition.target ?: return@addOnCameraIdleListener
                            currentOnCameraIdle(
                                "${bounds.getLonWest()},${bounds.getLatSouth()},${bounds.getLonEast()},${bounds.getLatNorth()}",
                                centre.latitude,
                                centre.longitude,
                            )
                        }
                        m.addOnMapClickListener { point ->
                            val tap = m.projection.toScreenLocation(point).let { Offset(it.x, it.y) }
                            // Placed as the canvas draws them, around the player's dot.
                            val user = currentUser?.let { m.projection.toScreenLocation(it) }?.let { Offset(it.x, it.y) }
                            val picked = placeMarkers(m, currentCats, listOfNotNull(user), density)
                                .map { (cat, at) -> cat to (at - tap).getDistance() }
                                .filter { it.second <= TAP_RADIUS_DP * density }
                                .minByOrNull { it.second }
                            picked?.let { currentOnCatClick(it.first) }
                            picked != null
                        }
                        controller.map = m
                        map = m
                    }
                }
            },
        )
        Canvas(Modifier.fillMaxSize()) {
            // Read so that every camera move redraws this layer.
            if (cameraTick < 0) return@Canvas
            val m = map ?: return@Canvas
            val projection = m.projection
            if (playerLat != null && playerLng != null) {
                val centre = projection.toScreenLocation(LatLng(playerLat, playerLng))
                val edge = projection.toScreenLocation(LatLng(playerLat + radiusMeters / METERS_PER_DEGREE, playerLng))
                val radius = abs(centre.y - edge.y)
                drawCircle(FennoRoColors.mint.copy(alpha = 0.16f), radius, Offset(centre.x, centre.y))
            }
            val user = if (userLat != null && userLng != null) {
                projection.toScreenLocation(LatLng(userLat, userLng)).let { Offset(it.x, it.y) }
            } else null
            val placed = placeMarkers(m, cats, listOfNotNull(user), density)
            placed.forEach { (cat, at) -> drawCatMarker(at, cat, cat.id == selectedCatId, density) }
            // Cats standing on the very same spot carry a count badge on the first of them.
            cats.filter { it.lat != null && it.lng != null }
                .groupBy { it.lat to it.lng }
                .values.filter { it.size > 1 }
                .forEach { pile ->
                    placed.firstOrNull { it.first.id == pile.first().id }?.let { drawCatPileBadge(it.second, pile.size, density) }
                }
            user?.let { drawPlayerMarker(it, density) }
        }
    }
}

/** Screen positions of the cats that have coordinates, spread apart so none hides another. */
private fun placeMarkers(map: MapLibreMap, cats: List<Cat>, anchors: List<Offset>, density: Float): List<Pair<Cat, Offset>> {
    val projection = map.projection
    val points = cats.mapNotNull { cat ->
        val lat = cat.lat ?: return@mapNotNull null
        val lng = cat.lng ?: return@mapNotNull null
        cat to projection.toScreenLocation(LatLng(lat, lng)).let { Offset(it.x, it.y) }
    }
    val room = MARKER_ROOM_DP * density
    return declutterMarkers(points, room, anchors, maxDisplacementPx = room)
}
