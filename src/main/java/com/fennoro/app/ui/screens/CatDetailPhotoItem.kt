package com.fennoro.app.ui.screens

import com.fennoro.app.data.Photo

// Row content for one photo of the lazy photo list.
class CatDetailPhotoItem(
    private val items: kotlin.collections.List<*>,
    private val onReportPhoto: Function2<com.fennoro.app.data.Photo, com.fennoro.app.data.Cat, kotlin.Unit>?,
    private val full: com.fennoro.app.data.Cat?,
    private val cat: com.fennoro.app.data.Cat
) {
    
    @androidx.compose.runtime.Composable
    operator fun invoke(
        scope: androidx.compose.foundation.lazy.LazyItemScope,
        index: Int
    ) {
        // Throws ClassCastException if the item at index is not a Photo.
        val photo = (items[index] as Photo);
        // The report action exists only when onReportPhoto is set, and it targets the loaded full
        // cat if present, else cat.
        PhotoThumb(
            photo,
            if ((onReportPhoto != null)) ({ -> onReportPhoto.invoke(photo, if ((full != null)) (full) else cat) }) else (null)
        );
    }
}
