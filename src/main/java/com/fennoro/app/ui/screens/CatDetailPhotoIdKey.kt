/*
 * Key function that returns the photo's id as the item key.
 */
package com.fennoro.app.ui.screens

import com.fennoro.app.data.Photo

internal object CatDetailPhotoIdKey : Function1<Photo, Any?> {
    override fun invoke(photo: Photo): Any? = photo.id
}
