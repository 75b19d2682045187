/*
 * Draws the map screen: a MapLibre base map with overlays stacked in one Box, where children
 * declared later are drawn on top. Each time the camera stops, the viewport bounding box goes to
 * the view model, and the cats it loads feed both the map markers and the visible-cat count in the
 * HUD. Tapping a marker stores the cat in local state, which opens a detail page. From there a
 * photo report can be opened and layered above it. The zoom and recenter buttons act on the same
 * camera controller that is passed to the map.
 */
package com.fennoro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CatchingPokemon
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fennoro.app.R
import com.fennoro.app.api.FennoRoApi
import com.fennoro.app.data.Cat
import com.fennoro.app.data.DemoWorld
import com.fennoro.app.data.Photo
import com.fennoro.app.data.PlayerLocation
import com.fennoro.app.data.Session
import com.fennoro.app.map.MapCameraController
import com.fennoro.app.map.MapLibreBasemap
import com.fennoro.app.ui.AppViewModel
import com.fennoro.app.ui.Destination
import com.fennoro.app.ui.bottomBarHeight
import com.fennoro.app.ui.components.GlassCard
import com.fennoro.app.ui.components.StatPill
import com.fennoro.app.ui.theme.FennoRoColors
import kotlinx.coroutines.delay
import org.maplibre.android.geometry.LatLng

/** Lausanne, le lieu de repli du recentrage si aucune position GPS n'est connue. */
private val LAUSANNE = LatLng(DemoWorld.LAT, DemoWorld.LNG)

/** Messages affichés pendant le chargement de la carte, parcourus à tour de rôle. */
private val LOADING_LINES = listOf(
    R.string.map_loading_1,
    R.string.map_loading_2,
    R.string.map_loading_3,
    R.string.map_loading_4,
    R.string.map_loading_5,
    R.string.map_loading_6,
)

/**
 * L'écran carte, porté par MapLibre : HUD (joueur, score, chats visibles, GPS), commandes de
 * caméra, bouton de déclaration d'un chat, page de détail du chat choisi et signalement de photo.
 */
@Composable
fun MapScreen(
    session: Session,
    appViewModel: AppViewModel,
    location: PlayerLocation?,
    onNavigate: (Destination) -> Unit,
) {
    // Le chat dont la page de détail est ouverte, s'il y en a un.
    var selectedCat by remember { mutableStateOf<Cat?>(null) }
    // Le formulaire de signalement d'une photo, ouvert depuis la page de détail.
    var reportTarget by remember { mutableStateOf<Pair<Photo, Cat>?>(null) }
    // Remembered without keys, so one controller lives as long as this screen stays composed. The
    // buttons below drive the same instance the map receives.
    val cameraController = remember { MapCameraController() }
    // The style URL is resolved once, not on every recomposition.
    val styleUrl = remember { FennoRoApi.absoluteUrl("/map-style.json") }
    // Recharge la liste des chats selon les limites de la vue à chaque arrêt de la caméra.
    val onCameraIdle = { bbox: String, _: Double, _: Double ->
        appViewModel.refreshForViewport(bbox)
    }
    // Declaration order sets drawing order: map, HUD, controls, capture button, loading or error
    // card, detail page, then the report form on top.
    Box(
        Modifier
            .fillMaxSize()
            .background(FennoRoColors.mapBase),
        contentAlignment = Alignment.TopStart,
    ) {
        // The player position is passed whenever a location exists, even without a fix. The user
        // position is null unless hasFix is true. The 300 m radius here is a fixed value.
        MapLibreBasemap(
            styleUrl = styleUrl,
            cats = appViewModel.cats,
            playerLat = location?.lat,
            playerLng = location?.lng,
            radiusMeters = 300.0,
            selectedCatId = selectedCat?.id,
            userLat = location?.takeIf { it.hasFix }?.lat,
            userLng = location?.takeIf { it.hasFix }?.lng,
            onCatClick = { selectedCat = it },
            controller = cameraController,
            onCameraIdle = onCameraIdle,
        )
        // Le HUD (joueur, score, chats visibles, GPS) reste lisible par-dessus la carte,
        // sous la barre d'état.
        MapHud(
            session = session,
            appViewModel = appViewModel,
            location = location,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .statusBarsPadding()
                .padding(horizontal = 14.dp, vertical = 10.dp),
        )

        // Commandes de caméra : zoom avant, zoom arrière et recentrage sur la vraie carte MapLibre.
        Column(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Sends a zoom step of +1.0 to the shared controller.
            MapControlButton(Icons.Filled.Add, stringResource(R.string.map_zoom_in)) {
                cameraController.zoomBy(1.0)
            }
            // Sends a zoom step of -1.0, the mirror of the button above.
            MapControlButton(Icons.Filled.Remove, stringResource(R.string.map_zoom_out)) {
                cameraController.zoomBy(-1.0)
            }
            // A null location makes location?.hasFix evaluate to null, which is not true, so it
            // takes the fallback branch just like a location without a fix.
            MapControlButton(Icons.Filled.MyLocation, stringResource(R.string.map_recenter)) {
                if (location?.hasFix == true) {
                    cameraController.moveTo(location.lat, location.lng)
                } else {
                    // With no fix, recentering goes to the DemoWorld coordinates held in LAUSANNE
                    // instead of doing nothing.
                    cameraController.moveTo(LAUSANNE.latitude, LAUSANNE.longitude)
                }
            }
        }

        // The bottom padding of bottomBarHeight plus 14 dp, applied after the navigation bar
        // inset, keeps the button above the bottom bar.
        FloatingActionButton(
            onClick = { onNavigate(Destination.Capture) },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .navigationBarsPadding()
                .padding(end = 18.dp, bottom = bottomBarHeight + 14.dp),
            containerColor = FennoRoColors.pink,
            contentColor = FennoRoColors.border,
        ) {
            // The icon is decorative (null description), so the label text is what accessibility
            // reads.
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.CatchingPokemon, contentDescription = null, tint = FennoRoColors.border)
                Spacer(Modifier.width(6.dp))
                Text(stringResource(R.string.map_report_cat), style = MaterialTheme.typography.labelLarge)
            }
        }

        // Amorce visible tant que la première liste de chats n'est pas arrivée.
        if (appViewModel.loadingMap && appViewModel.cats.isEmpty()) {
            // Shown only while loading and while the list is still empty. Later viewport refreshes
            // that already have cats do not bring this card back.
            GlassCard(
                Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(top = 92.dp),
            ) {
                Row(
                    Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Indeterminate spinner, sized down to 16 dp to match the label height.
                    CircularProgressIndicator(
                        strokeWidth = 2.dp,
                        modifier = Modifier.size(16.dp),
                        color = FennoRoColors.pink,
                    )
                    Spacer(Modifier.width(10.dp))
                    // loadingLine starts its timer when this card enters composition and stops it
                    // when the card leaves.
                    Text(
                        loadingLine(),
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }

        // Le message d'un chargement échoué, à la place de l'amorce.
        appViewModel.mapError?.let { message ->
            GlassCard(
                Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(top = 92.dp),
            ) {
                // This card uses the same top offset as the loading card but does not check
                // loadingMap, so it appears whenever mapError is non-null.
                Text(message, Modifier.padding(horizontal = 14.dp, vertical = 10.dp), color = FennoRoColors.rose, style = MaterialTheme.typography.labelLarge)
            }
        }

        // La page de détail du chat sélectionné ; le like n'agit que pour un compte enregistré.
        selectedCat?.let { selected ->
            val registered = session.isRegistered()
            // registered is read at composition for display. onLike checks session.isRegistered()
            // again when tapped, so a like is only sent if the session is registered at that
            // moment.
            CatDetailPage(
                cat = selected,
                onBack = { selectedCat = null },
                onLike = { report ->
                    if (session.isRegistered()) {
                        // The result handed to the like callback is passed straight to the report
                        // callback that the detail page supplied.
                        appViewModel.like(selected.id) { report(it) }
                    }
                },
                modifier = Modifier.fillMaxSize(),
                location = location,
                registered = registered,
                onReportPhoto = { photo, cat -> reportTarget = photo to cat },
            )
        }

        // Le formulaire de signalement d'une photo, par-dessus la page de détail.
        reportTarget?.let { (photo, cat) ->
            ReportPhotoScreen(
                photo = photo,
                cat = cat,
                onBack = { reportTarget = null },
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/** Le message de chargement courant, remplacé par le suivant toutes les 1,5 s. */
@Composable
private fun loadingLine(): String {
    // The index is remembered only while the loading card is composed. Each new appearance starts
    // again at the first line.
    var index by remember { mutableStateOf(0) }
    // Keyed on Unit, so the loop starts once per entry into composition and is cancelled when the
    // card disappears.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1500)
            // The modulo wraps the index. With 6 lines, index 5 becomes (5 + 1) % 6 = 0, so a full
            // cycle takes 9 s.
            index = (index + 1) % LOADING_LINES.size
        }
    }
    // Changing index recomposes this function, which picks up the new string resource.
    return stringResource(LOADING_LINES[index])
}

/**
 * Shows the HUD card: an avatar initial, the player name, a summary line and a radius pill. The
 * count comes from the view model's current cat list, and the GPS notice appears only without a
 * fix.
 */
@Composable
private fun MapHud(
    session: Session,
    appViewModel: AppViewModel,
    location: PlayerLocation?,
    modifier: Modifier = Modifier,
) {
    // The list size serves both to choose the plural form and as the format argument. For example,
    // 1 selects the singular and fills in "1".
    val visibleCats = pluralStringResource(R.plurals.map_cats_on_screen, appViewModel.cats.size, appViewModel.cats.size)
    // The session score is formatted into the score_pts template.
    val score = stringResource(R.string.score_pts, session.score)
    // Resolved on every recomposition, but only appended below when there is no fix.
    val gpsState = stringResource(R.string.capture_gps_waiting)
    GlassCard(modifier.fillMaxWidth()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 38 dp circle behind the initial, using the pink tint at 18% alpha.
            Box(
                Modifier
                    .size(38.dp)
                    .background(FennoRoColors.pink.copy(alpha = 0.18f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // A null pseudo shows "?". Otherwise the first character is uppercased, so "léa"
                // shows "L".
                Text(
                    (session.pseudo ?: "?").take(1).uppercase(),
                    color = FennoRoColors.pink,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.width(11.dp))
            Column(Modifier.weight(1f)) {
                // The weight of 1 makes this column take the remaining width, pushing the pill to
                // the right edge.
                Text(
                    session.pseudo ?: stringResource(R.string.player_fallback),
                    color = FennoRoColors.textPrimary,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    buildString {
                        append(visibleCats)
                        append(" • ")
                        append(score)
                        // True for both a null location and one without a fix. In those cases a
                        // third segment is added after another bullet separator.
                        if (location?.hasFix != true) {
                            append(" • ")
                            append(gpsState)
                        }
                    },
                    color = FennoRoColors.textMuted,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // The pill shows a fixed radius label, not a value computed from the 300 m passed to
            // the map.
            Column(horizontalAlignment = Alignment.End) {
                StatPill(
                    stringResource(R.string.map_radius_label),
                    legibleOnPaper(FennoRoColors.mint),
                )
            }
        }
    }
}

/**
 * Draws one square camera-control button: a 42 dp glass card that is entirely clickable, with a
 * centered 20 dp icon.
 */
@Composable
private fun MapControlButton(icon: ImageVector, description: String, onClick: () -> Unit) {
    // clickable comes after size, so the touch target is the full 42 dp square, not just the icon.
    GlassCard(
        modifier = Modifier
            .size(42.dp)
            .clickable(onClick = onClick),
        tint = FennoRoColors.card,
    ) {
        // The description is set on the icon, so screen readers announce the action of each
        // button.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Icon(
                icon,
                contentDescription = description,
                tint = FennoRoColors.textSecondary,
                modifier = Modifier.size(20.dp),
            )
        }
    }
}
