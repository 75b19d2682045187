/*
 * Sets up the app's only activity. It creates the location provider, asks for camera and location
 * permissions, initializes MapLibre, builds the session, basemap and updater objects and hands
 * them to the Compose root. Location updates follow the visible lifecycle: they start in onStart,
 * stop in onStop, and start again when a location permission is granted.
 */
package com.fennoro.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fennoro.app.data.Basemap
import com.fennoro.app.data.LocationProvider
import com.fennoro.app.data.Session
import com.fennoro.app.data.Updater
import com.fennoro.app.ui.AppRoot
import com.fennoro.app.ui.AppViewModel
import com.fennoro.app.ui.theme.FennoRoTheme
import org.maplibre.android.MapLibre

class MainActivity : ComponentActivity() {

    /**
     * Assigned in onCreate and readable from outside but settable only here; reading it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var locationProvider: LocationProvider
        private set

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grants ->
        val fineLoc = grants[Manifest.permission.ACCESS_FINE_LOCATION] == true
        // Either location grant is enough to start updates; the camera result is not looked at
        // here.
        val coarseLoc = grants[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        if (fineLoc || coarseLoc) locationProvider.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Must come before requestNeededPermissions and onStart, since both the permission
        // callback and onStart read locationProvider.
        locationProvider = LocationProvider(applicationContext)
        requestNeededPermissions()

        // Initialized before setContent so that map composables find MapLibre ready.
        MapLibre.getInstance(applicationContext)

        // These objects are rebuilt whenever the activity is recreated, unlike appVm, which
        // viewModel() keeps across configuration changes.
        val session = Session(applicationContext)
        val basemap = Basemap(applicationContext)
        val updater = Updater.shared(applicationContext)

        setContent {
            FennoRoTheme {
                val appVm: AppViewModel = viewModel()
                AppRoot(
                    session = remember { session },
                    appViewModel = appVm,
                    locationProvider = locationProvider,
                    basemap = basemap,
                    updater = updater,
                )
            }
        }
    }

    /**
     * Asks only for permissions not yet granted, all in one system request. For example, if the
     * camera is granted and both location permissions are denied, two permissions are launched; if
     * nothing is missing, no dialog is shown.
     */
    private fun requestNeededPermissions() {
        val needed = mutableListOf<String>()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) needed += Manifest.permission.CAMERA

        val loc = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        )
        for (p in loc) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                needed += p
            }
        }
        if (needed.isNotEmpty()) permissionLauncher.launch(needed.toTypedArray())
    }

    override fun onStart() {
        super.onStart()
        locationProvider.start()
    }

    override fun onStop() {
        super.onStop()
        locationProvider.stop()
    }
}
