/*
 * Root composable of the app. It shows a full-screen login page until the session is registered.
 * After that it shows one page at a time, picked by a remembered route, and slides between pages.
 * A Box stacks the photo report overlay, the update prompt and the bottom bar above the route
 * container, in that order. The AppViewModel and the collected location are passed to every screen
 * that needs them. The screens' callbacks change the app only by setting the route, setting or
 * clearing the report target, or refreshing the session and view model.
 */
package com.fennoro.app.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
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
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.fennoro.app.data.Basemap
import com.fennoro.app.data.Cat
import com.fennoro.app.data.LocationProvider
import com.fennoro.app.data.Photo
import com.fennoro.app.data.Session
import com.fennoro.app.data.Updater
import com.fennoro.app.ui.components.UpdatePrompt
import com.fennoro.app.ui.screens.CaptureScreen
import com.fennoro.app.ui.screens.CatDetailPage
import com.fennoro.app.ui.screens.GalleryScreen
import com.fennoro.app.ui.screens.LoginScreen
import com.fennoro.app.ui.screens.MapScreen
import com.fennoro.app.ui.screens.ProfileScreen
import com.fennoro.app.ui.screens.ReportPhotoScreen
import com.fennoro.app.ui.screens.ReviewScreen
import com.fennoro.app.ui.theme.FennoRoColors

/**
 * Duration in milliseconds shared by every slide and fade tween of the route transition, so the
 * motion and the fade finish together.
 */
private const val PAGE_SLIDE_MS = 240

/** Bottom bar content height (tab buttons), used to park overlays above it. */
val bottomBarHeight = 68.dp

/**
 * Root chrome: the bottom tab bar plus route container for cat detail,
 * the photo report overlay and the login gate.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AppRoot(
    session: Session,
    appViewModel: AppViewModel,
    locationProvider: LocationProvider,
    basemap: Basemap,
    updater: Updater,
) {
    // collectAsStateWithLifecycle ties collection of the location flow to the lifecycle. Each new
    // location recomposes the screens that read it.
    val location by locationProvider.location.collectAsStateWithLifecycle()
    // Held with remember, not rememberSaveable, so it is kept across recompositions but not
    // restored if this composable is recreated. The first page shown is the Map tab.
    var route by remember { mutableStateOf<Route>(Route.Tab(Destination.Map)) }
    // When this is non-null, the report overlay is drawn with that photo and cat. Setting it back
    // to null closes the overlay.
    var reportTarget by remember { mutableStateOf<Pair<Photo, Cat>?>(null) }
    // The gallery grid state is hoisted here because GalleryScreen leaves the composition whenever
    // another route is shown. Keeping the state in AppRoot preserves the gallery scroll position
    // across tab switches.
    val galleryGrid = rememberLazyGridState()

    // Update check on launch
    LaunchedEffect(Unit) { updater.checkIfIdle() }

    // Not registered → login page that owns the whole screen
    if (!session.isRegistered()) {
        // The trailing lambda is the login completion callback. It refreshes the session, then
        // reloads all view model data, then resets the route to the Map tab.
        LoginScreen(session = session) {
            session.refresh()
            appViewModel.refreshAll()
            route = Route.Tab(Destination.Map)
        }
        // The early return means nothing below runs while the user is unregistered. The userId is
        // not assigned, the review stats effect is not launched and no chrome is drawn.
        return
    }

    // This is assigned on every recomposition, so the view model always carries the session's
    // current userId.
    appViewModel.userId = session.userId

    // Warm review counters once after login.
    LaunchedEffect(Unit) { appViewModel.refreshReviewStats() }

    // testTagsAsResourceId exposes testTag values such as "tab_map" as resource ids for UI
    // automation. In the AnimatedContent below, a move to cat detail slides the new page in from a
    // full width to the right while the old page drifts a quarter width left. Every other route
    // change slides the new page in from the left and pushes the old page fully to the right.
    Box(Modifier.fillMaxSize().background(FennoRoColors.paper)
        .semantics { testTagsAsResourceId = true }) {
        // Route container: horizontal slide between pages.
        AnimatedContent(
            targetState = route,
            transitionSpec = {
                if (targetState is Route.CatDetail) {
                    (slideInHorizontally(tween(PAGE_SLIDE_MS)) { it } + fadeIn(tween(PAGE_SLIDE_MS))) togetherWith
                        (slideOutHorizontally(tween(PAGE_SLIDE_MS)) { -it / 4 } + fadeOut(tween(PAGE_SLIDE_MS)))
                } else {
                    (slideInHorizontally(tween(PAGE_SLIDE_MS)) { -it } + fadeIn(tween(PAGE_SLIDE_MS))) togetherWith
                        (slideOutHorizontally(tween(PAGE_SLIDE_MS)) { it } + fadeOut(tween(PAGE_SLIDE_MS)))
                }
            },
            label = "route",
        ) { current ->
            when (current) {
                is Route.CatDetail -> {
                    // The cat is looked up in allCats first, then in cats. If the id is in neither
                    // list, a Cat built from the id alone is used so the detail page can still
                    // render.
                    val cat = appViewModel.allCats.firstOrNull { it.id == current.catId }
                        ?: appViewModel.cats.firstOrNull { it.id == current.catId }
                        ?: Cat(current.catId)
                    // Back returns to the tab stored in current.from, or to Map when it is null. A
                    // login request switches to the Profile tab. Reporting a photo only sets
                    // reportTarget, which opens the overlay above this page.
                    CatDetailPage(
                        cat = cat,
                        onBack = {
                            route = current.from?.let { Route.Tab(it) } ?: Route.Tab(Destination.Map)
                        },
                        onRename = { name -> appViewModel.renameCat(current.catId, name) },
                        onLike = likeCat(appViewModel, current),
                        location = location,
                        registered = session.isRegistered(),
                        onRequestLogin = { route = Route.Tab(Destination.Profile) },
                        onReportPhoto = { photo, reportingCat ->
                            reportTarget = photo to reportingCat
                        },
                    )
                }
                is Route.Tab -> when (current.destination) {
                    // The map can only switch tabs. It never opens a detail route itself.
                    Destination.Map -> MapScreen(
                        session = session,
                        appViewModel = appViewModel,
                        location = location,
                        onNavigate = { dest -> route = Route.Tab(dest) },
                    )
                    // When a capture finishes, the session and all data are refreshed before
                    // jumping to the Gallery, where the new result is listed.
                    Destination.Capture -> CaptureScreen(
                        session = session,
                        appViewModel = appViewModel,
                        location = location,
                        onFinished = {
                            session.refresh()
                            appViewModel.refreshAll()
                            route = Route.Tab(Destination.Gallery)
                        },
                    )
                    // Opening a cat records Gallery as its origin, so back on the detail page
                    // returns here with the scroll position kept by galleryGrid.
                    Destination.Gallery -> GalleryScreen(
                        session = session,
                        viewModel = appViewModel,
                        gridState = galleryGrid,
                        onOpenCat = { id -> route = Route.CatDetail(id, Destination.Gallery) },
                        onRequestLogin = { route = Route.Tab(Destination.Profile) },
                        onOpenMap = { route = Route.Tab(Destination.Map) },
                    )
                    Destination.Review -> ReviewScreen(appViewModel = appViewModel)
                    Destination.Profile -> ProfileScreen(
                        session = session,
                        appViewModel = appViewModel,
                        basemap = basemap,
                        updater = updater,
                        onSignedOut = { route = Route.Tab(Destination.Map) },
                    )
                }
            }
        }

        // Photo report panel overlay
        reportTarget?.let { (photo, cat) ->
            ReportPhotoScreen(
                photo = photo,
                cat = cat,
                onBack = { reportTarget = null },
                modifier = Modifier.fillMaxSize(),
            )
        }

        // Update prompt floats above the bottom bar.
        UpdatePrompt(
            updater = updater,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(horizontal = 16.dp)
                .padding(bottom = bottomBarHeight + 12.dp),
        )

        // Bottom bar, drawn over the photo report.
        val tab = route.tab
        // The badge count falls back to 0 while reviewStats is null, which hides the badge.
        // Selecting a tab always closes the report overlay and sets a fresh Tab route, even if
        // that tab is already shown. Selecting Review first refreshes the stats. The bar is drawn
        // last in the Box, so it sits above the overlay.
        BottomBar(
            destination = tab,
            reviewOpen = appViewModel.reviewStats?.open ?: 0,
            onSelect = { dest ->
                if (dest == Destination.Review) appViewModel.refreshReviewStats()
                reportTarget = null
                route = Route.Tab(dest)
            },
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * Renders one equal-width button per Destination entry. The selected tab gets the filled icon and
 * pink tint; the others get the outlined icon and muted tint.
 */
@Composable
private fun BottomBar(
    destination: Destination,
    reviewOpen: Int,
    onSelect: (Destination) -> Unit,
    modifier: Modifier = Modifier,
) {
    // navigationBarsPadding comes after background, so the card colour fills the area behind the
    // system navigation bar while the buttons sit above it.
    Column(
        modifier
            .fillMaxWidth()
            .background(FennoRoColors.card)
            .navigationBarsPadding()
    ) {
        // This is a 1dp hairline divider in the border colour at 60% opacity.
        Box(Modifier.fillMaxWidth().height(1.dp).background(FennoRoColors.border.copy(alpha = 0.6f)))
        Row(
            Modifier.fillMaxWidth().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tabs follow the declaration order of Destination, so adding an entry adds a tab.
            Destination.entries.forEach { dest ->
                val selected = dest == destination
                // The resolved label serves as both the visible text and the icon's content
                // description.
                val label = stringResource(dest.label)
                // The test tag is "tab_" plus the lowercased entry name, for example "tab_review".
                // clip comes before clickable so the press ripple is confined to the small shape.
                Column(
                    Modifier.weight(1f).testTag("tab_${dest.name.lowercase()}")
                        .clip(MaterialTheme.shapes.small)
                        .clickable { onSelect(dest) }
                        .padding(vertical = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The box is wider than the 23dp icon, which leaves room for the badge
                    // anchored at its top end.
                    Box(Modifier.width(38.dp).height(23.dp), contentAlignment = Alignment.Center) {
                        Icon(
                            imageVector = if (selected) dest.filled else dest.outlined,
                            contentDescription = label,
                            modifier = Modifier.size(23.dp),
                            tint = if (selected) FennoRoColors.pink else FennoRoColors.textMuted,
                        )
                        // Only the Review tab shows a badge, and only for a positive count.
                        if (dest == Destination.Review && reviewOpen > 0) {
                            PendingBadge(reviewOpen, Modifier.align(Alignment.TopEnd))
                        }
                    }
                    Text(
                        label,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                        color = if (selected) FennoRoColors.pink else FennoRoColors.textMuted,
                        modifier = Modifier.padding(top = 3.dp),
                    )
                }
            }
        }
    }
}

/** Small outlined count badge for the review tab. */
@Composable
private fun PendingBadge(count: Int, modifier: Modifier = Modifier) {
    // offset is applied first, so the whole badge, background and border included, shifts 1dp
    // right and 3dp up from the corner.
    Box(
        modifier
            .offset(x = 1.dp, y = (-3).dp)
            .background(FennoRoColors.pinkDeep)
            .border(1.dp, FennoRoColors.border)
            .padding(horizontal = 3.dp, vertical = 1.dp)
    ) {
        // Counts are capped for width. 150 shows as "99+" and 7 shows as "7".
        Text(
            text = if (count > 99) "99+" else "$count",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp),
        )
    }
}
