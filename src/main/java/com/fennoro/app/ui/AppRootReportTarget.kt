package com.fennoro.app.ui

import androidx.compose.runtime.MutableState
import com.fennoro.app.data.Cat
import com.fennoro.app.data.Photo

/**
 * Makes a setter that replaces the stored report pair with the given photo and cat.
 */
val setReportTarget: (MutableState<Pair<Photo, Cat>>) -> (Photo, Cat) -> Unit = { reportTarget ->
    { photo, source ->
        reportTarget.value = photo to source
    }
}
