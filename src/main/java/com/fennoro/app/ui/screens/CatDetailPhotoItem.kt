/*
 * Draws a thumbnail for the item at a list index. It casts the item to Photo and passes a report
 * action only when a report callback was supplied.
 */
package com.fennoro.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fennoro.app.data.Cat
import com.fennoro.app.data.Photo

// Row content for one photo of the lazy photo list.
class CatDetailPhotoItem(
    private val items: List<*>,
    private val onReportPhoto: ((Photo, Cat) -> Unit)?,
    private val full: Cat?,
    private val cat: Cat
) {
    
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws ClassCastException if the item at this index is not a Photo.
        val photo = items[index] as Photo
        // The report action passes the fully loaded cat when there is one, and otherwise the basic
        // cat.
        PhotoThumb(
            photo,
            if (onReportPhoto != null) ({ onReportPhoto(photo, full ?: cat) }) else null
        )
    }
}
